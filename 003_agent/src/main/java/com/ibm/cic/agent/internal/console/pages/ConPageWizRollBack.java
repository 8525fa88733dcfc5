/*
 * Runs the console rollback wizard. It makes a rollback context the manager's data context and
 * adds pages for choosing the rollback and its packages, then custom panels and a summary. Finish
 * rolls back the selected packages and opens a completion page with the rollback messages and the
 * rollback reboot label.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.actions.ConActionSetRestoreReboot;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtRollBack;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;

import org.eclipse.core.runtime.IStatus;

public class ConPageWizRollBack extends AConPageAgentWizard
{
	/**
	 * performAction stores the rollback status in install_result, and createNewPage passes it to
	 * the completion page.
	 */
	class ConActionDoRollBackPackages extends ConActionSetRestoreReboot
	{
		IStatus install_result;

		protected void performAction()
		{
			install_result = getContext().rollbackSelectedPackages();
		}

		protected AConPage createNewPage(IConManager a_manager)
		{
			return new ConPageCompletion(a_manager, install_result, Messages.PageRollBack_CompletionPage_Success, Messages.PageRollBack_CompletionPage_Problems, com.ibm.cic.agent.core.sharedUI.Messages.RebootCompletionPage_rebootRollbackLabel);
		}
	}

	public ConPageWizRollBack(IConManager manager)
	{
		super(manager);
		// The finish keys come from ConCommandKeys.
		setFinishButtonKeyName(ConCommandKeys.keys_WizardRollBack_Finish, Messages.WizardRollBack_RollBackBtn);
	}

	protected ConDataCtxtRollBack getContext()
	{
		return (ConDataCtxtRollBack) super.getContext();
	}

	public void init()
	{
		// The context is set and registered before the pages are added. getContext casts it to
		// ConDataCtxtRollBack.
		setContext(new ConDataCtxtRollBack(conManager()));
		conManager().setDataContext(getContext());

		AgentInput agentInput = AgentInput.getInstance();
		agentInput.getMode();

		addPage(new ConPageRollBack(conManager()));
		addPage(new ConPageRollBackPkgs(conManager()));
		addPage(new ConPageCustomPanels(conManager(), WizardType.ROLLBACK));
		addPage(new ConPageRollBackSummary(conManager()));
		// super.init runs after all four pages have been added in display order.
		super.init();
	}

	protected AConActionEntry getFinishAction()
	{
		return new ConActionDoRollBackPackages();
	}

}
