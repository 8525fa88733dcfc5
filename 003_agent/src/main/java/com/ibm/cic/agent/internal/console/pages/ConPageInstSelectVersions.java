/*
 * Console page for choosing which version of one package to install, from the install jobs that
 * match the currently selected job. init must run before present, because it looks up the shared
 * ConDataCtxtInstPackageVersionSelector that every action and view here reads through m_context.
 * present rebuilds the page from that context on each display: the package name, the job status, a
 * numbered list of matching versions, and the options. Picking a version calls selectJob on the
 * context and the page is shown again. OK saves the context and Cancel cancels it, and each then
 * returns to a previous page.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInstPackageVersionSelector;
import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class ConPageInstSelectVersions extends AConPage {

	class ConActInstallPgkVersionSave extends ConActionReturnToPreviousPage {

		public ConActInstallPgkVersionSave() {
			super(-2);
		}

		public void run(IConManager a_conManager) {
			// The context is saved before the parent action navigates back; the Cancel action
			// calls cancel at the same point instead.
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

	class ConActInstallPgkVersionCancel extends ConActionReturnToPreviousPage {

		public ConActInstallPgkVersionCancel() {
			super(-2);
		}

		public void run(IConManager a_conManager) {
			m_context.cancel();
			super.run(a_conManager);
		}
	}

	class ConActInstallPgkVersionSelect extends AConActionEntry<ConViewListEntry> {
		public void run(IConManager a_conManager) {
			// The entry's context is the InstallJob attached in present, so picking an entry makes
			// that job the selected one. On the next display it is marked and may enable OK.
			m_context.selectJob((InstallJob) getEntry().getContext());
			super.run(a_conManager);
		}
	}

	ConDataCtxtInstPackageVersionSelector m_context;
	boolean m_hasSelected = false;

	public ConPageInstSelectVersions(final IConManager controller) {
		super(controller);
	}

	@Override
	public void init() {
		setHeaderView(Messages.PageInstall_Edit_Package_Version_Header);
		m_context = conManager().getDataContext(ConDataCtxtInstPackageVersionSelector.class);
		// The context is switched to showing all versions only when AgentInput reports mode 1.
		if (AgentInput.getInstance().getMode() == 1)
			m_context.showAllVersions();
	}

	@Override
	public void present(OutputFormatter a_output) {
		// Views are cleared and rebuilt on every display, because the selected job and its status
		// change as entries are picked.
		clear();

		InstallJob job = m_context.getSelectedJob();
		IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
		IStatus status = m_context.getJobStatus();

		ConViewText packageInfo = new ConViewText((offeringOrFix.getName() + '\n'));
		addView(packageInfo);

		ConViewStatus statusView = new ConViewStatus(status);
		addView(statusView);

		// Numbering starts at 1. ConPageLocaleLangs passes a higher start here to continue a
		// previous list.
		ConViewListNumbered mainList = new ConViewListNumbered(Messages.PageInstall_Edit_Package_Version_Versions, true, 1);
		List<InstallJob> jobs = m_context.getMatchingJobs(job);
		for (InstallJob j : jobs) {
			// The reference comparison marks only the entry for the currently selected job.
			// setContext stores the job for ConActInstallPgkVersionSelect to read back.
			mainList.addEntry(AConViewContentProvider.getLabelOfferingOrFixVersions(j.getOfferingOrFix()), new ConActInstallPgkVersionSelect(), (j == job)).setContext(j);
		}
		addView(mainList);

		ConViewList options = new ConViewList(Messages.General_Options, false);
		// OK is offered only when the status is neither error nor cancel and the selection was
		// changed or made, and its first key becomes the suggested input. Otherwise Cancel's first
		// key is suggested. Cancel is added in both cases.
		if (!StatusUtil.isErrorOrCancel(status) && m_context.selectionChangedOrMade()) {
			options.addEntry(Messages.General_OK, ConCommonCommandKeys.keys_OK, new ConActInstallPgkVersionSave());
			setSuggestedInput(ConCommonCommandKeys.keys_OK[0]);
		} else {
			setSuggestedInput(ConCommandKeys.keys_Cancel[0]);
		}

		options.addEntry(Messages.General_Cancel, ConCommandKeys.keys_Cancel, new ConActInstallPgkVersionCancel());
		addView(options);

		super.present(a_output);
	}

	public boolean isPageComplete() {
		return m_hasSelected;
	}
}
