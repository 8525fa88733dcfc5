/*
 * Shows the install wizard's console page listing the proposed install jobs as numbered,
 * selectable entries, plus an option to search service repositories for other versions. All job
 * data is read from and written to the shared ConDataCtxtInst context held by the console manager.
 * setVisible(true) computes the agent applicability status of the selected offering jobs, and
 * present later reads that stored status. present combines it with an extra error when only
 * extension offerings are selected on a system with no installed offerings. The page counts as
 * complete only when offering jobs are selected and that status is not an error or cancel.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInst;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.pages.ConPageStatus;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class ConPageInst extends AConPage {
	/**
	 * Handles the "O" option. If the wizard's agent-update check returns true, no page is added.
	 * Otherwise it searches the service repositories and shows the result on a status page.
	 */
	private class ConActionCheckOtherVersion extends ConActionAddPage {
		@Override
		protected AConPage createNewPage(IConManager a_manager) {
			ConPageWizInstall wizard = (ConPageWizInstall) ConPageInst.this.getParent();
			if (wizard.checkForAgentUpdateInWizardModeIfPrefSet()) {
				return null;
			}

			// The fix page passes true to this same call; this page passes false.
			IStatus searchStatus = m_context.searchServiceRepositories(false);
			ConPageStatus page = ConPageStatus.getStatusPage(a_manager, com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingSection_updateTitle_new, searchStatus, 5);
			// Pre-fills "O" as the suggested input on the status page.
			page.setSuggestedInput("O"); //$NON-NLS-1$
			return page;
		}
	}

	/**
	 * Runs when a numbered entry is chosen; the entry's context is the InstallJob attached to it
	 * in present.
	 */
	private class ConActionSelectPackage extends ConActionAddPage {
		@Override
		protected AConPage createNewPage(IConManager a_manager) {
			InstallJob job = (InstallJob) getEntry().getContext();
			m_context.setProcessedJob(job);
			// When the processed job does not end up selected, the wizard's tolerance check on
			// that job decides the outcome; a true result adds no page, so the user stays here.
			if (!m_context.isProcessedJobSelected()) {
				ConPageWizInstall wizard = (ConPageWizInstall) ConPageInst.this.getParent();
				if (wizard.checkJobsToleranceForAgent(job)) {
					return null;// stay on the same page
				}
			}
			return new ConPageInstSelect(a_manager);
		}
	}

	private ConDataCtxtInst m_context;
	private ConViewGroup offeringGroup;
	private ConViewGroup noOfferingMsgGroup;
	private ConViewListNumbered mainList;
	private ConViewList otherOptions;
	private ConViewStatus m_statusView = new ConViewStatus();
	/**
	 * Makes the input-mode tolerance check in setVisible run only on the first showing.
	 */
	private boolean firstTimeVisible = true;
	
	/**
	 * Set by setVisible each time the page is shown with proposed jobs, and read by present.
	 */
	private IStatus agentOfferingApplicabilityStatus;

	public ConPageInst(IConManager controller) {
		super(controller);
	}

	@Override
	public void init() {
		setHeaderView(Messages.PageInstall_Header);
		m_context = conManager().getDataContext(ConDataCtxtInst.class);
				
		offeringGroup = new ConViewGroup();
		addView(offeringGroup);
		
		noOfferingMsgGroup = new ConViewGroup();
		addView(noOfferingMsgGroup);
		
		super.init();
	}

	@Override
	public void present(OutputFormatter a_output) {
		
		// Check with context for packages to install
		List<InstallJob> packageList = m_context.getProposedJobs();
			
		// Both groups are cleared on every present, so only one of them holds content and the
		// entries follow the current proposed jobs.
		if (!packageList.isEmpty()) {
			// Display packages available
			noOfferingMsgGroup.clear();
			offeringGroup.clear();
			
			mainList = new ConViewListNumbered(Messages.AvailableOfferingPage_description, true, 1);		
			offeringGroup.addView(mainList);
			offeringGroup.addView(m_statusView);	
			
			otherOptions = new ConViewList(null, true);			
			offeringGroup.addView(otherOptions);
			
			for (InstallJob job : packageList) {
					IOfferingOrFix o = job.getOfferingOrFix();
					// Each entry's checked state comes from the current selection, and its context
					// is set to the job so ConActionSelectPackage can read it back.
					mainList.addEntry(AConViewContentProvider.getLabelOfferingOrFix(o), new ConActionSelectPackage(), m_context.getSelectedJobs().contains(job)).setContext(job);
			}
			
			if (m_context.displaySearchForOtherVersions()) {
				otherOptions.addEntry(Messages.AvailableOfferingSection_checkForLatest_new, "O", new ConActionCheckOtherVersion()); //$NON-NLS-1$
			}
			
			// check offering applicability
			List<InstallJob> selectedOfferingJobs = m_context.getSelectedJobs().getSelectedOfferingJobs();
			// Runs only with no installed offerings and at least one selected offering job; the
			// loop stops at the first non-extension offering.
			if (!SharedUIUtils.haveInstalledOfferings() && !selectedOfferingJobs.isEmpty()) {
				boolean allExtensions = true;
				for (InstallJob job : selectedOfferingJobs) {
					IOffering offering = job.getOffering();
					if (!Agent.isExtensionOffering(offering)) {
						allExtensions = false;
						break;
					}
				}
				if (allExtensions) {
					// The error is built from the first selected offering only; for example, with
					// two selected extension offerings the message names the first one.
					IStatus allExtensionErrorStatus = Statuses.ERROR.get(AgentUtil.makeUnresolvedRequirementsError(selectedOfferingJobs.get(0).getOffering()));
					// If the applicability status is also an error or cancel, both go into one
					// multi-status so neither is lost.
					if (agentOfferingApplicabilityStatus != null && StatusUtil.isErrorOrCancel(agentOfferingApplicabilityStatus)) {
						CicMultiStatus parentStatus = Statuses.ERROR.getMultiStatus();
						parentStatus.add(agentOfferingApplicabilityStatus);
						parentStatus.add(allExtensionErrorStatus);
						m_statusView.setStatus(parentStatus);
					} else {
						m_statusView.setStatus(allExtensionErrorStatus);
					}
				} else {
					m_statusView.setStatus(agentOfferingApplicabilityStatus);
				}
			} else {
				m_statusView.setStatus(agentOfferingApplicabilityStatus);
			}
			
		} else {
			offeringGroup.clear();
			noOfferingMsgGroup.clear();
			noOfferingMsgGroup.addView(new ConViewText(com.ibm.cic.agent.core.sharedUI.Messages.NoOfferingAvailablePage_label1));
			// The empty text adds a blank line after the message.
			noOfferingMsgGroup.addView(new ConViewText("")); //$NON-NLS-1$
		}

		super.present(a_output);
	}

	@Override
	public boolean isPageComplete() {
		// For example, selecting only extension offerings with nothing installed sets an error
		// status, which keeps the page incomplete.
		if (m_context.getSelectedJobs().containOfferingJobs() && !StatusUtil.isErrorOrCancel(m_statusView.getStatus()))
			return true;
		else
			return false;
	}
	
	@Override
	public void setVisible(boolean a_visible) {
		if (a_visible) {
			// Check with context for packages to install
			List<InstallJob> packageList = m_context.getProposedJobs();
				
			if (!packageList.isEmpty()) {
				List<InstallJob> jobs = m_context.getSelectedJobs().getSelectedOfferingJobs();
				// If there are no proposed jobs, the previous applicability status is kept.
				agentOfferingApplicabilityStatus = AgentUtil.checkAgentOfferingApplicability(jobs);
			}
			
			if (firstTimeVisible) {
				firstTimeVisible = false;
				// check tolerance of the proposed jobs in input mode 1;
				// do it only once
				if (AgentInput.getInstance().getMode() == 1) {
					ConPageWizInstall wizard = (ConPageWizInstall) getParent();
					wizard.checkJobsToleranceForAgent(m_context.getProposedJobs());
				}
			}
		}
		super.setVisible(a_visible);
	}

}
