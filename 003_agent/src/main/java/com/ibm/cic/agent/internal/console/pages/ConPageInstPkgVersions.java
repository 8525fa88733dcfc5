/*
 * Lets the user pick which version of a package's install job to use, working through a
 * ConDataCtxtInstPackageVersionSelector fetched in init. present throws away all views and
 * rebuilds them every time. It shows the package name, the job status, and a numbered list of
 * matching versions with the selected job's version marked. Choosing a version calls selectJob
 * with that version string. OK saves the choice and Cancel discards it, and both pass -2 to the
 * parent return action.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInstPackageVersionSelector;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.AConActionList;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class ConPageInstPkgVersions extends AConPage {

	/**
	 * Saves the pending choice before returning, so the page shown next sees it.
	 */
	class ConActInstallPgkVersionSave extends ConActionReturnToPreviousPage {
		public ConActInstallPgkVersionSave() {
			super(-2);
		}

		public void run(IConManager a_conManager) {
			m_context.save();
			super.run(a_conManager);
		}
	}

	class ConActInstallPgkVersionBack extends ConActionReturnToPreviousPage {
		public void run(IConManager a_conManager) {
			m_context.cancel();
			super.run(a_conManager);
		}
	}

	/**
	 * Discards the pending choice before returning, using the same -2 as the save action.
	 */
	class ConActInstallPgkVersionCancel extends ConActionReturnToPreviousPage {
		public ConActInstallPgkVersionCancel() {
			super(-2);
		}

		public void run(IConManager a_conManager) {
			m_context.cancel();
			super.run(a_conManager);
		}
	}

	class ConActInstallPgkVersionSelect extends AConActionList {

		public void run(IConManager a_conManager) {
			m_context.selectJob(getContextEntry().getName());
			super.run(a_conManager);
		}
	}

	/**
	 * Fetched in init; present and every inner action use it, so init must run before either.
	 */
	ConDataCtxtInstPackageVersionSelector m_context;

	boolean m_hasSelected = false;

	public ConPageInstPkgVersions(IConManager controller) {
		super(controller);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.console.pages.AConPage#init()
	 */
	public void init() {
		setHeaderView(Messages.PageInstall_Edit_Package_Version_Header);
		m_context = conManager().getDataContext(
				ConDataCtxtInstPackageVersionSelector.class);

		// Runs once in init, not on each present, so the version list shown later already reflects
		// it.
		if (AgentInput.getInstance().getMode() == 1) {
			m_context.showAllVersions();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.console.pages.AConPage#present(com.ibm.cic.common.core.utils.OutputFormatter)
	 */
	public void present(OutputFormatter a_output) {

		// Removes the views added by the previous present; without this each redraw would stack
		// duplicates.
		clear();

		InstallJob job = m_context.getSelectedJob();
		IOfferingOrFix sp = job.getOfferingOrFix();

		IStatus status = m_context.getJobStatus();

		ConViewText packageInfo = new ConViewText(new StringBuilder(String.valueOf(sp.getName())).append('\n').toString());
		addView(packageInfo);

		ConViewStatus statusView = new ConViewStatus(status);
		addView(statusView);

		ConViewListNumbered mainList = new ConViewListNumbered(Messages.PageInstall_Edit_Package_Version_Versions, true, 1);
		List<String> versions = m_context.getMatchingJobsVersions(job);
		for (String ver : versions) {
			// The entry name is the version string, which the select action passes back to
			// selectJob. An entry is marked when its string equals the selected job's version, for
			// example "1.2.0" against sp.getVersion().toString() being "1.2.0".
			mainList.addEntry(ver, new ConActInstallPgkVersionSelect(), ver.equals(sp.getVersion().toString()));
		}

		addView(mainList);
		ConViewList options = new ConViewList(Messages.General_Options, false);
		// OK appears only when the status is neither error nor cancel and a selection was changed
		// or made, while Cancel is added in every case.
		if (!StatusUtil.isErrorOrCancel(status)) {
			if (m_context.selectionChangedOrMade()) {
				options.addEntry(Messages.General_OK, ConCommonCommandKeys.keys_OK, new ConActInstallPgkVersionSave());
			}
		}

		options.addEntry(Messages.General_Cancel, ConCommandKeys.keys_Cancel, new ConActInstallPgkVersionCancel());
		addView(options);
		super.present(a_output);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.console.pages.AConPage#isPageComplete()
	 */
	public boolean isPageComplete() {
		return m_hasSelected;
	}

}
