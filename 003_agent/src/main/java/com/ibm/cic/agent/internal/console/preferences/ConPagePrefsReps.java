/*
 * Builds the console preference page for repositories. It lists each stored location, and offers
 * options to add a location, clear saved credentials and, when editable, turn the service
 * repository setting on or off. init creates the views once. present rebuilds their entries from
 * the shared ConDataCtxtPrefsReps on each display, so the page follows the current data. Adding
 * runs through an enter-path page whose handler rejects duplicates and blocked locations, then
 * probes the location. It adds the location on success, or shows the error, or pushes a prompt
 * page asking whether to add it anyway.
 */
package com.ibm.cic.agent.internal.console.preferences;

import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.actions.ConActionPrefsRepClearCredential;
import com.ibm.cic.agent.internal.console.actions.ConActionPrefsRepEdit;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsBase;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsReps;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.downloads.RememberDownloadUserPrompts;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryStatus;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.downloads.CredentialStore;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class ConPagePrefsReps extends ConPagePrefsBase{
	/**
	 * Numbered list with one entry per stored repository location, rebuilt in present.
	 */
	ConViewListNumbered mainList;
	ConDataCtxtPrefsReps m_repContext;
	ConViewList options;
	/**
	 * Stays null when the service repository preference is not editable; present tests for null to
	 * skip it.
	 */
	ConViewList m_serviceRepOption;

	public ConPagePrefsReps(IConManager controller) {
		super(controller);
	}

	@Override
	protected ConDataCtxtPrefsBase initializeDataContext() {
		m_repContext = conManager().getDataContext(ConDataCtxtPrefsReps.class);
		return m_repContext;
	}

	@Override
	public void init() {
		setHeaderView(Messages.PagePreference_Rep_Header);

		mainList = new ConViewListNumbered(Messages.PagePreference_Rep_Reps, true, 1);
		addView(mainList);

		options = new ConViewList(Messages.General_OtherOptions, true);
		addView(options);

		// The service option view exists only for an editable preference, so its entry can never
		// be offered otherwise.
		if (SharedUIUtils.isPreferenceEditable(ConDataCtxtPrefsReps.serviceRepTag)) {
			m_serviceRepOption = new ConViewList(null, true, true, 0);
			addView(m_serviceRepOption);
		}

		super.init();
	}

	@Override
	public void present(OutputFormatter a_output) {
		// Clearing first keeps repeated calls to present from duplicating entries.
		mainList.clearList();
		List<ConDataCtxtPrefsReps.RepositoryData> data = m_repContext.getList();
		for (ConDataCtxtPrefsReps.RepositoryData d : data) {
			// Each location gets its own edit action; d.open is passed with the entry as the
			// context reports it.
			mainList.addEntry(d.location, new ConActionPrefsRepEdit(), d.open);
		}

		options.clearList();
		// The add entry under key D appears only when the repository list preference is editable,
		// and opens a path page handled by ConActionEnterRepository.
		if (SharedUIUtils.isPreferenceEditable(ConDataCtxtPrefsReps.repTag))
			options.addEntry(Messages.PagePreference_Rep_Add, "D", //$NON-NLS-1$
					ConPageEnterPath.getEnterPathPageAction(Messages.PagePreference_RepAdd_Header, Messages.PagePreference_RepAdd_Location, new ConActionEnterRepository()));

		// This is checked on every present, so the clear entry disappears once no credential
		// remains saved.
		if (CredentialStore.INSTANCE.isAnyCredentialSaved())
			options.addEntry(Messages.PagePreference_Rep_ClearCredential, "C", new ConActionPrefsRepClearCredential()); //$NON-NLS-1$

		if (m_serviceRepOption != null) {
			m_serviceRepOption.clearList();
			// The entry's selection mirrors the context flag, so it shows the value the flip
			// action last set.
			m_serviceRepOption.addEntry(Messages.PagePreference_Rep_ServiceRep, "S", new ConActFlipUseServiceRep()).setSelected(m_repContext.getIfUseServiceRep()); //$NON-NLS-1$
		}

		super.present(a_output);
	}

	private class ConActionEnterRepository extends ConPageEnterPath.ConActionEnterPath {
		@Override
		protected IStatus processInput() {
			// The duplicate check runs first, so a listed location reports the duplicate error
			// even if it would also be blocked.
			String repLocation = getInput();
			if (ConPagePrefsReps.this.m_repContext.isRepositoryInList(repLocation))
				return Statuses.ERROR.get(com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_error);
			if (ConPagePrefsReps.this.m_repContext.isPassportAdvantageRep(repLocation)) {
				return Statuses.ERROR.get(com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_passportAdvantagedRepositoryUsedMsg);
			}
			return Status.OK_STATUS;
		}

		@Override
		public void run(IConManager manager) {
			// Empty input adds nothing and goes back one page, acting as a cancel.
			if (getInput().length() > 0) {
				IStatus result = processInput();
				// Stops here when remainOnThisPage keeps the user on the page for the validation
				// status.
				if (remainOnThisPage(manager, result))
					return;

				String repLocation = getInput();
				// A one-element array acts as an out parameter, so the probe can report whether
				// the add-anyway prompt is allowed.
				boolean[] askIfAddToList = new boolean[1];
				IStatus repConnectionStatus = checkRepositoryAccessible(repLocation, askIfAddToList);
				// On success the location is stored and the page returns one step. On failure the
				// user either stays with the error, when prompting is not allowed, or is asked
				// through a prompt page.
				if (repConnectionStatus.isOK()) {
					m_repContext.addRepository(repLocation);
					manager.returnToPreviousPage(1);
				} else if (!askIfAddToList[0]) {
					if (remainOnThisPage(manager, repConnectionStatus))
						return;
				} else {
					ConPagePromptAddRepToList promptPage = new ConPagePromptAddRepToList(manager, repLocation, repConnectionStatus);
					// The prompt defaults to N, so accepting the default does not add an
					// unreachable location.
					promptPage.setSuggestedInput("N"); //$NON-NLS-1$
					manager.addPage(promptPage);
				}
			} else {
				manager.returnToPreviousPage(1);
			}

		}

		/**
		 * Returns OK when the repository can be added; otherwise returns a display status and sets
		 * askAddToList[0]. A badly formatted location (ERROR_CANT_CREATE_REPOSITORY) or any status
		 * not marked a known invalid location allows prompting; other known invalid locations do not.
		 */
		private IStatus checkRepositoryAccessible(String repLocation, boolean[] askAddToList) {
			RepositoryGroup repGroup = RepositoryGroup.getDefault();
			IRepositoryInfo repInfo = RepositoryUtils.createRepInfoForExistingRepository(repGroup, repLocation, null, null, repLocation, null);
			// The file cache path tree for the location is reset before canAddExistingRepository
			// runs.
			repGroup.getFileCacheManager().resetPathTree(repInfo.getLocation());
			// Remembered download prompts live only for this check; forget() in the finally block
			// drops them.
			RememberDownloadUserPrompts rememberPrompts = new RememberDownloadUserPrompts();
			IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
			monitor.beginTask(com.ibm.cic.common.core.sharedUI.Messages.ProgressDialog_Checking_Repositories, IProgressMonitor.UNKNOWN);
			try {
				// The child monitor takes 0 ticks because the parent task has unknown total work.
				IStatus status = RepositoryGroup.getDefault().canAddExistingRepository(repInfo, new SubProgressMonitor(monitor, 0));
				if (status.isOK())
					return status;
				// The message is the failure text plus a blank line, then any non-blank ERROR
				// message the repository reported plus another blank line, for example
				// "failed...\n\nNot found\n\n".
				String msg = NLS.bind(com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_addRepFailed_msg, repLocation);
				msg += "\n\n"; //$NON-NLS-1$
				IStatus repStatus = repInfo.getRepositoryReportedStatus();
				if (repStatus != null && repStatus.getSeverity() == IStatus.ERROR && repStatus.getMessage().trim().length() > 0) {
					msg += repStatus.getMessage();
					msg += "\n\n";//$NON-NLS-1$
				}
				RepositoryStatus.StatusAndErrorType displayStatusAndType = RepositoryStatus.getDisplayStatusForCanAddExisting(msg, status);
				if (displayStatusAndType.isKnownInvalidLocation()) {
					// the repository is incorrectly formatted
					if (displayStatusAndType.getCode() == IStatusCodes.ERROR_CANT_CREATE_REPOSITORY) {
						// for incorrectly formatted, by default, the user would
						// like to view a list. Pass the status back to the
						// caller, but indicate they can proceed
						IStatus newDisplayStatus = new Status(displayStatusAndType.getSeverity(), displayStatusAndType.getPlugin(), displayStatusAndType.getMessage() + "\n\n"); //$NON-NLS-1$
						askAddToList[0] = true;
						return newDisplayStatus;
					}
					// otherwise, don't even give the option of proceeding
					askAddToList[0] = false;
				} else {
					askAddToList[0] = true;
				}
				// StatusAndErrorType is returned directly as the display status, with askAddToList
				// already set.
				return displayStatusAndType;
			} finally {
				// Runs on every exit, including the early OK return and exceptions, so the monitor
				// always ends and the prompts are forgotten.
				monitor.done();
				rememberPrompts.forget();
			}
		}

	}

	/**
	 * Being static, it looks the context up through the manager. It flips the flag only while the
	 * preference is editable, then lets the base run() continue.
	 */
	static class ConActFlipUseServiceRep extends AConActionEntry<ConViewListEntry> {
		@Override
		public void run(IConManager a_conManager) {
			ConDataCtxtPrefsReps context = a_conManager.getDataContext(ConDataCtxtPrefsReps.class);
			if (SharedUIUtils.isPreferenceEditable(ConDataCtxtPrefsReps.serviceRepTag))
				context.setIfUseServiceRep(!context.getIfUseServiceRep());
			super.run(a_conManager);
		}
	}

}
