/*
 * Runs the console update wizard. init creates one update data context, registers it with the
 * console manager, adds the update pages in order and then hands over to the base wizard. Leaving
 * the first page uses a special next action: when update-all was requested, it prepares the
 * offerings, checks their update status and selects the recommended updates, and an error or
 * cancel opens an error dialog instead of advancing. Finish updates the selected packages and
 * opens a completion page built from the returned status.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.console.manager.licensePanel.AgentLicensePageData;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.actions.ConActionSetRestoreReboot;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUpdate;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUpdateVersionSelector;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.dialogs.ConStatusMessageDialog;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.shared.pages.licensePanel.ConLicensePage;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class ConPageWizUpdate extends AConPageAgentWizard {
	/**
	 * Finish action: performAction keeps the update status in install_result, and createNewPage
	 * passes it to the completion page, so the field is null until performAction has run.
	 */
	class ConActionDoUpdatePackages extends ConActionSetRestoreReboot {
		IStatus install_result;

		@Override
		protected void performAction() {
			install_result = getContext().updateSelectedPackages();
		}

		protected AConPage createNewPage(IConManager a_manager) {
			return new ConPageCompletion(a_manager, install_result, Messages.PageUpdate_CompletionPage_Success, Messages.PageUpdate_CompletionPage_Problems, com.ibm.cic.agent.core.sharedUI.Messages.RebootCompletionPage_rebootUpdateLabel);
		}
	}

	class UpdateFlipToNextAction extends AConActionEntry {
		@Override
		public void run(IConManager a_conManager) {
			ConDataCtxtUpdate context = getContext();
			ConDataCtxtUpdateVersionSelector jobSelectionContext = a_conManager.getDataContext(ConDataCtxtUpdateVersionSelector.class);
			// Only an update-all request needs the preparation chain; otherwise the wizard moves
			// straight to the next page.
			if (context.isUpdateAllRequested()) {
				IStatus status = jobSelectionContext.prepareInstalledOfferingsInSelectedProfiles();
				// Each step runs only if the previous status is neither error nor cancel, so the
				// dialog shows the status of the first step that failed.
				if (!StatusUtil.isErrorOrCancel(status)) {
					status = jobSelectionContext.checkUpdateStatusOfAllProfile();
				}

				if (!StatusUtil.isErrorOrCancel(status)) {
					status = jobSelectionContext.selectAllRecommended();
				}

				if (StatusUtil.isErrorOrCancel(status)) {
					ConStatusMessageDialog.openError(a_conManager, com.ibm.cic.agent.core.sharedUI.Messages.UpdateValidationErrorDlg_title, com.ibm.cic.agent.core.sharedUI.Messages.UpdateValidationErrorDlg_msg, status);
					// After a failure the wizard stays on this page; all currently selected jobs
					// are still passed to checkJobsToleranceForAgent.
					checkJobsToleranceForAgent((List) context.getAllSelectedJobs());
				} else {
					flipToNext();
				}
			} else {
				flipToNext();
			}
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param manager
	 * 
	 */
	public ConPageWizUpdate(IConManager manager) {
		super(manager);
		// Replaces the default finish command key and label with the update-specific ones.
		setFinishButtonKeyName(ConCommandKeys.keys_WizardUpdate_Finish, Messages.WizardUpdate_UpdateBtn);
	}

	/**
	 * 
	 * @see com.ibm.cic.agent.internal.console.pages.AConPageAgentWizard#getContext()
	 */
	@Override
	protected ConDataCtxtUpdate getContext() {
		return (ConDataCtxtUpdate) super.getContext();
	}

	/**
	 * 
	 * @see com.ibm.cic.common.core.console.pages.AConPage#init()
	 */
	@Override
	public void init() {

		// The context is registered with the manager before any page is created, so every page
		// sees the same instance through the manager.
		setContext(new ConDataCtxtUpdate(conManager()));
		conManager().setDataContext(getContext());
		addPage(new ConPageUpdate(conManager()));
		addPage(new ConPageUpdatePkgs(conManager()));
		addPage(new ConPageUpdateFix(conManager()));
		addPage(new ConPagePreChecks(conManager()));
		addPage(new ConLicensePage(conManager(), new ConLicensePage.Parameters(getCancelAction(), AgentLicensePageData.getDeclinedMessage())));
		addPage(new ConPageFeatures(conManager()));
		addPage(new ConPageCustomPanelList(conManager(), this, WizardType.UPDATE));
		addPage(new ConPageCustomPanels(conManager(), WizardType.UPDATE));
		addPage(new ConPageUpdateSummary(conManager()));

		// Base initialization runs last, once the full page list is in place.
		super.init();
	}

	/**
	 * 
	 * @see com.ibm.cic.agent.internal.console.pages.AConPageAgentWizard#getFinishAction()
	 */
	protected AConActionEntry getFinishAction() {
		return new ConActionDoUpdatePackages();
	}

	/**
	 * 
	 * @see com.ibm.cic.agent.internal.console.pages.AConPageAgentWizard#getFlipToNextAction()
	 */
	@Override
	protected AConActionEntry getFlipToNextAction() {
		AConPage currentPage = getCurrentPage();
		// Only the first page gets the update-all preparation; all later pages use the inherited
		// next action.
		if (currentPage instanceof ConPageUpdate) {
			return new UpdateFlipToNextAction();
		}
		return super.getFlipToNextAction();
	}
}
