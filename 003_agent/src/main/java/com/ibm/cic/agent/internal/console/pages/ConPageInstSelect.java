/*
 * Shows one install job's package with its status and numbered options: select or unselect the
 * package, browse other versions, or cancel back to the previous page. The install data context is
 * fetched in init, which must precede present. Toggling flips the job's selection in that shared
 * context and returns to the previous page.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInst;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.actions.ConActionReturnToPreviousPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;

public class ConPageInstSelect extends AConPage {

	/**
	 * Flips the processed job's selection in the shared context, then returns to the previous
	 * page.
	 */
	class ConActOnOffPackage extends ConActionReturnToPreviousPage {
		public void run(IConManager a_conManager) {
			context.flipInstallJobSelection();
			super.run(a_conManager);
		}
	}

	ConDataCtxtInst context;

	/**
	 * Created once and reused; present refreshes its status from the current job each time.
	 */
	ConViewStatus m_statusView = new ConViewStatus();

	boolean m_hasSelected = false;

	public ConPageInstSelect(IConManager controller) {
		super(controller);
	}

	@Override
	public void init() {
		setHeaderView(Messages.PageInstall_Edit_Header);
		context = conManager().getDataContext(ConDataCtxtInst.class);
		super.init();
	}

	@Override
	public void present(OutputFormatter a_output) {
		clear();

		InstallJob job = context.getProcessedJob();
		IOfferingOrFix oof = job.getOfferingOrFix();

		ConViewText selectedPackage = new ConViewText(
				AConViewContentProvider.getLabelOfferingOrFix(oof), true);
		selectedPackage.setTrailingNewLineNr(2);
		addView(selectedPackage);

		m_statusView.setStatus(context.getJobStatus(job));

		ConViewListNumbered mainList = new ConViewListNumbered(
				Messages.General_Options);
		String Ver = AConViewContentProvider.getLabelOfferingOrFixVersionsA(oof);
		// The select/unselect entry is left out when the job status is an error or cancel, and
		// also in agent wizard mode.
		if (!StatusUtil.isErrorOrCancel(m_statusView.getStatus())) {
			if (!isAgentWizardMode(job)) {
				if (context.isProcessedJobSelected()) {
					mainList.addEntry(NLS.bind(Messages.PageInstall_Edit_Unselect, Ver),
							new ConActOnOffPackage()).setContext(
							context.getProcessedJob());
				} else {
					mainList.addEntry(NLS.bind(Messages.PageInstall_Edit_Select, Ver),
							new ConActOnOffPackage()).setContext(
							context.getProcessedJob());

				}
			}
		}

		// Offered regardless of the job status, so another version can still be picked when this
		// one has errors.
		mainList.addEntry(Messages.PageInstall_Edit_OtherVersions, new ConActionAddPage() {
			protected AConPage createNewPage(IConManager a_manager) {
				return new ConPageInstSelectVersions(a_manager);
			}
		});

		addView(mainList);

		addView(m_statusView);

		ConViewList otherOptions = new ConViewList(null, false);
		otherOptions.addEntry(Messages.General_Cancel, ConCommandKeys.keys_Cancel, ConActionReturnToPreviousPage.INSTANCE_PREVIOUS);
		
		addView(otherOptions);

		// Suggests entry 1, which is the select/unselect toggle when it is shown and otherwise the
		// other-versions entry.
		setSuggestedInput("1"); //$NON-NLS-1$

		super.present(a_output);

	}

	public boolean isPageComplete() {

		// page is complete when version has been selected
		return this.m_hasSelected;

	}
	
	private static boolean isAgentWizardMode(InstallJob job) {
		// True only for the agent's own offering when the headless input mode equals 1.
		return Agent.getInstance().isAgentOffering(job.getOffering()) && AgentInput.getInstance().getMode() == 1;
	}

	public void setVisible(boolean a_visible) {
		if(a_visible){
			// The wizard page is cast to ConPageWizInstall, and the agent tolerance check runs
			// every time this page becomes visible.
			ConPageWizInstall wizard = (ConPageWizInstall) conManager().getWizardPage();
			wizard.checkJobsToleranceForAgent(context.getProcessedJob());
		}
	}
}
