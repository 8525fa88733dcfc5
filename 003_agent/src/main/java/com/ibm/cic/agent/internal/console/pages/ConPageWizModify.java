/*
 * Runs the console modify wizard. It sets up a modify context, adds the pages from package choice
 * to the summary, and on finish modifies the selected packages and shows a completion page with
 * modify messages and the reboot label. While the current page is ConPageModify, the next action
 * first asks that page canFlipToNext and advances only on an OK status.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.console.ConCommandKeys;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.actions.ConActionSetRestoreReboot;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtModify;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;

import org.eclipse.core.runtime.IStatus;

public class ConPageWizModify extends AConPageAgentWizard
{
	/**
	 * performAction stores the modify status, and createNewPage hands that same status to the
	 * completion page.
	 */
	class ConActionDoModifyPackages extends ConActionSetRestoreReboot
	{
		IStatus		install_result;

		@Override
		protected void performAction()
		{
			install_result = getContext().modifySelectedPackages();
		}

		protected AConPage createNewPage(IConManager a_manager)
		{
			return new ConPageCompletion(a_manager, install_result, Messages.PageModify_CompletionPage_Success,
					Messages.PageModify_CompletionPage_Problems, com.ibm.cic.agent.core.sharedUI.Messages.RebootCompletionPage_rebootModifyLabel);
		}

	}

	/**
	 * Holds the ConPageModify it was built for. On a non-OK status it does not advance and runs
	 * the base action instead.
	 */
	class ModifyFlipToNextAction extends AConActionEntry
	{

		ConPageModify	m_page;

		ModifyFlipToNextAction(ConPageModify page)
		{
			m_page = page;
		}

		@Override
		public void run(IConManager a_conManager)
		{
			IStatus pageFlipToNextStatus = m_page.canFlipToNext();
			if (pageFlipToNextStatus.isOK())
			{
				flipToNext();
			}
			else
			{
				super.run(a_conManager);
			}
		}

	}

	public ConPageWizModify(IConManager manager)
	{
		super(manager);
		// The finish keys come from ConCommandKeys rather than a literal key.
		setFinishButtonKeyName(ConCommandKeys.keys_WizardModify_Finish, Messages.WizardModify_ModifyBtn);
	}

	protected ConDataCtxtModify getContext()
	{
		return (ConDataCtxtModify) super.getContext();
	}

	@Override
	public void init()
	{
		// The context is created and registered with the manager before the pages are added, and
		// super.init runs last.
		setContext(new ConDataCtxtModify(conManager()));
		conManager().setDataContext(getContext());

		AgentInput agentInput = AgentInput.getInstance();
		agentInput.getMode();

		addPage(new ConPageModify(conManager()));
		addPage(new ConPageLocaleLangs(conManager()));
		addPage(new ConPageFeatures(conManager()));
		addPage(new ConPageCustomPanels(conManager(), WizardType.MODIFY));
		addPage(new ConPageModifySummary(conManager()));

		super.init();
	}

	protected AConActionEntry getFinishAction()
	{
		return new ConActionDoModifyPackages();
	}


	@Override
	protected AConActionEntry getFlipToNextAction()
	{
		// Only ConPageModify gets the checked flip action. Every other page uses the base action.
		AConPage currentPage = getCurrentPage();
		if (currentPage instanceof ConPageModify)
		{
			return (new ModifyFlipToNextAction((ConPageModify) currentPage));
		}
		return super.getFlipToNextAction();
	}
}
