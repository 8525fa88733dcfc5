/*
 * Runs the console uninstall wizard. It registers an uninstall context with the manager and adds
 * pages for the uninstall choice, the packages, custom panels and a summary. Finish uninstalls the
 * selected packages and opens a completion page with uninstall messages and the uninstall reboot
 * label.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.actions.ConActionSetRestoreReboot;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtUninstall;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class ConPageWizUninstall extends AConPageAgentWizard
{
	/**
	 * performAction stores the uninstall status, and createNewPage hands it to the completion
	 * page.
	 */
	class ConActionDoUninstallPkgs extends ConActionSetRestoreReboot
	{
		IStatus install_result;

		protected void performAction()
		{
			install_result = getContext().uninstallSelected();
		}

		protected AConPage createNewPage(IConManager a_manager)
		{
			return new ConPageCompletion(a_manager, install_result, Messages.PageUninstall_CompletionPage_Success, Messages.PageUninstall_CompletionPage_Problems, com.ibm.cic.agent.core.sharedUI.Messages.RebootCompletionPage_rebootUninstallLabel);
		}
	}

	public ConPageWizUninstall(IConManager manager)
	{
		super(manager);
		// Finish is bound to the key "U".
		setFinishButtonKeyName(new String[] { "U" }, Messages.WizardUninstall_UninstallBtn); //$NON-NLS-1$
	}

	protected ConDataCtxtUninstall getContext()
	{
		return (ConDataCtxtUninstall) super.getContext();
	}

	public void init()
	{
		// The context is created and registered before the pages are added. getContext casts it to
		// ConDataCtxtUninstall.
		setContext(new ConDataCtxtUninstall(conManager()));
		conManager().setDataContext(getContext());

		addPage(new ConPageUninstall(conManager()));

		addPage(new ConPageUninstallPkgs(conManager()));
		addPage(new ConPageCustomPanels(conManager(), WizardType.UNINSTALL));
		addPage(new ConPageUninstallSummary(conManager()));
		// super.init runs after the pages have been added in display order.
		super.init();
	}

	protected AConActionEntry getFinishAction()
	{
		return new ConActionDoUninstallPkgs();
	}

	/**
	 * Delegates to the base class unchanged, so uninstall uses the inherited update check.
	 */
	protected IStatus checkForAgentUpdate(boolean[] installNewerIM, IProgressMonitor monitor)
	{
		return super.checkForAgentUpdate(installNewerIM, monitor);
	}
}
