/*
 * Holds the console preference state for the Passport Advantage enabled flag, starting from the
 * stored preference value. Enabling the flag runs a connection attempt against the entitled
 * repository, and the resulting status decides whether the page is valid and whether the change
 * counts as a preference change. Disabling the flag resets the agent's PPA repository without
 * connecting. A refresh flag lets callers decide when to rerun the connection with the current
 * flag through refreshPPAConnection. Saving writes the flag and tells the agent to add or remove
 * the repository.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.common.core.definitions.CommonDef;
import com.ibm.cic.common.core.downloads.RememberDownloadUserPrompts;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ConDataCtxtPrefsPassportAdvantage extends ConDataCtxtPrefsBase {
	private final ICicPreferenceConstants.PreferenceTag m_ppaTag = ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED;

	/**
	 * Read once at construction from the global preference manager, not from the main context's
	 * current or default handler.
	 */
	private boolean m_enablePPA = CicPreferenceManager.getInstance().getBoolean(m_ppaTag.key());

	/**
	 * Starts true so a caller checking getForceRefreshPPAConnection runs one connection attempt,
	 * after which refreshPPAConnection clears it.
	 */
	private boolean m_forceRefreshPPAConnection = true;

	private IStatus m_connectionStatus = Status.OK_STATUS;

	ConDataCtxtPrefsPassportAdvantage(ConDataCtxtPrefsMain a_mainPreferenceDataContext) {
		super(a_mainPreferenceDataContext);
	}

	/**
	 * Returns the current enabled state of the PPA.
	 * 
	 * @return true is the PPA is enabled.
	 */
	public boolean getEnablePPA() {
		return m_enablePPA;
	}

	public void connectPPA(boolean enablePPA) {
		if (enablePPA) {
			m_connectionStatus = connectPPA();
			if (m_connectionStatus.getSeverity() == IStatus.CANCEL) {
				// On cancel the flag stays false even though enabling was requested, so a later
				// save stores false; on an error the flag becomes true but the page is marked
				// invalid.
				m_enablePPA = false; // forces user to click the box again
			} else {
				m_enablePPA = enablePPA;
			}
		} else {
			Agent.getInstance().resetPassportAdvantageRepository();
			m_enablePPA = enablePPA;
			m_connectionStatus = Status.OK_STATUS;
		}
		// Only error or cancel severities invalidate the page; an OK or warning status leaves it
		// valid.
		setValid(!StatusUtil.isErrorOrCancel(m_connectionStatus));
	}

	/**
	 * Sets the PPA enabled state.
	 * 
	 * @param enablePPA
	 */
	public void setEnablePPA(boolean enablePPA) {
		connectPPA(enablePPA);
		if (!StatusUtil.isErrorOrCancel(m_connectionStatus)) {
			// A failed or cancelled attempt leaves m_preferencesChanged unchanged, so nothing is
			// flagged for saving.
			m_preferencesChanged = true;
		}
	}

	public IStatus getStatus() {
		return m_connectionStatus;
	}

	/**
	 * Determines if the PPA connection status is stale and needs to be reevaluated.
	 * 
	 * @param forceRefresh
	 *            The stalled state
	 */
	public void setRefreshPPAConnection(boolean forceRefresh) {
		m_forceRefreshPPAConnection = forceRefresh;
	}

	public boolean getForceRefreshPPAConnection() {
		return m_forceRefreshPPAConnection;
	}

	/**
	 * Attempt to actually connect the PPA repository based on the current enabled status.
	 */
	public void refreshPPAConnection() {
		connectPPA(m_enablePPA);
		// Cleared whatever the outcome of the attempt, so a failed connection is not retried until
		// a caller sets the flag again.
		m_forceRefreshPPAConnection = false;
	}

	private IStatus connectPPA() {
		IStatus return_result = Status.OK_STATUS;
		IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();

		monitor.beginTask(Messages.PreferencePage_PPA_ProgressInfo, IProgressMonitor.UNKNOWN);
		RememberDownloadUserPrompts rememberPrompts = new RememberDownloadUserPrompts();
		try {
			RepositoryGroup repGroup = RepositoryGroup.getDefault();
			IRepositoryInfo repInfo = RepositoryUtils.createRepInfoForExistingRepository(repGroup, CommonDef.Urls.EntitledRepositoryUrl, null,
					"0.0.0.1", CommonDef.Urls.EntitledRepositoryUrl, "");//$NON-NLS-1$ //$NON-NLS-2$

			repGroup.getFileCacheManager().resetPathTree(repInfo.getLocation());

			// The sub-monitor takes 0 ticks because the parent task was begun with unknown work.
			IStatus status = RepositoryUtils.addRepositoryOrRefreshStatus(repInfo, new SubProgressMonitor(monitor, 0));
			if (status.getSeverity() == IStatus.ERROR) {
				return_result = Statuses.ERROR.get(Messages.PreferencePage_PPA_connectionFailedMsg);
			} else if (status.getSeverity() == IStatus.CANCEL) {
				// prompts were presumably canceled, so propagate cancel
				// status
				return_result = new Status(IStatus.CANCEL, Agent.getBundleId(),
						com.ibm.cic.agent.internal.console.Messages.PagePreference_PPA_Connect_Cancel);

			} else {
				IRepository repository = repGroup.findRepository(repInfo);
				if (repository == null) {
					return_result = Statuses.ERROR.get(Messages.PreferencePage_PPA_connectionFailedMsg);
				} else {
					List offerings = repository.getAllOfferings(new NullProgressMonitor());
					// A reachable repository with no offerings still counts as a failure and
					// yields the no-offerings error.
					if (offerings.size() == 0) {
						return_result = Statuses.ERROR.get(com.ibm.cic.agent.internal.console.Messages.PreferencePage_PPA_noOfferingsMsg);
					}
				}
			}
		} finally {
			monitor.done();
			// Runs even if a repository call throws, so the monitor is always finished and
			// remembered download prompts are discarded.
			rememberPrompts.forget();
		}
		// Cancellation on the monitor overrides any earlier result, including an error or the
		// no-offerings status.
		if (monitor.isCanceled()) {
			return_result = new Status(IStatus.CANCEL, Agent.getBundleId(),
					com.ibm.cic.agent.internal.console.Messages.PagePreference_PPA_Connect_Cancel);
		}
		return return_result;
	}

	@Override
	public boolean isPreferenceEditable() {
		return SharedUIUtils.isPreferenceEditable(m_ppaTag);
	}

	@Override
	public void savePreferences() {
		m_mainPrefDataContext.getCurrentPrefHandler().setValue(m_ppaTag.key(), m_enablePPA);
		// The preference is written first, then the agent adds or removes the repository, then the
		// base class saves.
		Agent.getInstance().addOrRemovePPA(m_enablePPA);
		super.savePreferences();
	}

	@Override
	public void restoreDefaults() {
		// Going through setEnablePPA means a default of true triggers a live connection attempt,
		// and the change is only flagged if it succeeds.
		setEnablePPA(m_mainPrefDataContext.getDefaultPrefHandler().getBoolean(m_ppaTag));
	}

}
