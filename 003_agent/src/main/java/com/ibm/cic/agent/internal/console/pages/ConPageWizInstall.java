/*
 * Runs the console install wizard. init creates an install data context, registers it with the
 * manager, seeds it with jobs from AgentInput when the mode is 1, and adds the pages in order from
 * package selection to the summary. Finish runs ConActionDoInstallPackages, which installs the
 * selected packages and opens a completion page with the resulting status. checkForAgentUpdate
 * looks for a newer agent for the selected agent offering. When one is found with an OK status, it
 * replaces every selected job with a single install job for that update.
 */
package com.ibm.cic.agent.internal.console.pages;

import com.ibm.cic.agent.core.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentInstall;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.console.manager.licensePanel.AgentLicensePageData;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.sharedUI.WizardType;
import com.ibm.cic.agent.internal.console.ConUpdateAgentUtils;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.actions.ConActionSetRestoreReboot;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtInst;
import com.ibm.cic.agent.internal.console.manager.JobListManager;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.shared.pages.licensePanel.ConLicensePage;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.Statuses;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConPageWizInstall extends AConPageAgentWizard
{
	/**
	 * createNewPage passes the install_result that performAction stored, so the completion page
	 * reports that status.
	 */
	class ConActionDoInstallPackages extends ConActionSetRestoreReboot
	{
		IStatus install_result;

		protected void performAction()
		{
			install_result = getContext().installSelectedPackages();
		}

		protected AConPage createNewPage(IConManager a_manager)
		{
			return new ConPageInstCompletion(a_manager, install_result);
		}
	}

	public ConPageWizInstall(IConManager manager)
	{
		super(manager);
		// Finish is bound to the key "I".
		setFinishButtonKeyName(new String[] { "I" }, Messages.WizardInstall_InstallBtn); //$NON-NLS-1$
	}

	protected ConDataCtxtInst getContext()
	{
		return (ConDataCtxtInst) super.getContext();
	}

	public void init()
	{
		// The context is created and registered before any page is added. getContext casts it, so
		// it must stay a ConDataCtxtInst.
		setContext(new ConDataCtxtInst(conManager()));
		conManager().setDataContext(getContext());

		AgentInput agentInput = AgentInput.getInstance();
		if (agentInput.getMode() == 1)
		{
			// if in wizard mode, pass in the jobs to the context for processing
			getContext().setAvailableJobs(agentInput.getWizardJobs());
		}

		// The pages are shown in the order they are added here. super.init runs only after all of
		// them are in place.
		addPage(new ConPageInst(conManager()));
		addPage(new ConPageInstFix(conManager()));
		
		addPage(new ConLicensePage(conManager(), new ConLicensePage.Parameters(getCancelAction(), AgentLicensePageData.getDeclinedMessage())));
		addPage(new ConPageInstSharedResourceLocation(conManager()));
		addPage(new ConPageInstInstallLocation(conManager()));
		addPage(new ConPageLocaleLangs(conManager()));
		addPage(new ConPageFeatures(conManager()));
		addPage(new ConPageCustomPanelList(conManager(), this, WizardType.INSTALL));
		addPage(new ConPageCustomPanels(conManager(), WizardType.INSTALL));
		addPage(new ConPageInstSummary(conManager()));
		super.init();
	}

	protected AConActionEntry getFinishAction()
	{
		return new ConActionDoInstallPackages();
	}

	/**
	 * Check for agent update
	 * 
	 * @param installNewerIM
	 *            set to true if need to install newer IM
	 * @param monitor
	 */
	protected IStatus checkForAgentUpdate(boolean[] installNewerIM, IProgressMonitor monitor)
	{
		IOffering selectedAgentOffering = getSelectedAgentOffering();
		// With no agent offering to check, the base class's update check is used unchanged.
		if (selectedAgentOffering == null)
		{
			return super.checkForAgentUpdate(installNewerIM, monitor);
		}

		// Reset before the check so the flag stays false on every path except the one that
		// replaces the jobs.
		installNewerIM[0] = false;

		// A one-element array that checkForNewerVersionAgent fills as an out value. It stays null
		// when no update is found.
		IOffering[] updateAgentOffering = new IOffering[1];
		IStatus status = ConUpdateAgentUtils.checkForNewerVersionAgent(conManager(), selectedAgentOffering, updateAgentOffering, monitor);
		// An update found with a non-OK status does not change the jobs; a USER_CANCEL code is turned
		// into a cancel status so it reads as a cancel.
		if (updateAgentOffering[0] != null)
		{
			if (status.isOK())
			{
				// replace the selected jobs with a single job installing the agent update
				installNewerIM[0] = true;
				IOffering agentUpdate = updateAgentOffering[0];
				AbstractJob job = new InstallJob(agentUpdate);
				job.setProfile(Agent.getInstance().getAgentProfile());

				// The old selections are cleared before the update job becomes the only available
				// job.
				getContext().removeAllSelectedJobs();
				getContext().setAvailableJobs(new AbstractJob[] { job });
			}
			else if (status.getCode() == ConUpdateAgentUtils.USER_CANCEL)
			{
				status = Statuses.ST.createMultiStatusWithChild(Status.CANCEL_STATUS, null, new Object[0]);
			}
		}
		return status;
	}

	/**
	 * Get the selected agent offering, or the running agent's offering when the agent installer runs in wizard mode
	 * 
	 * @return agent offering
	 */
	private IOffering getSelectedAgentOffering()
	{
		// Looks in the selected job list first. Only when that has no agent offering does it fall
		// back to the running agent's offering, which needs mode 1 and a running agent installer.
		// Otherwise it returns null.
		JobListManager<InstallJob> jobs = getContext().getSelectedJobs();

		IOffering selectedAgentOffering = jobs.getSelectedAgentOffering();
		if (selectedAgentOffering != null)
		{
			return selectedAgentOffering;
		}

		AgentInput agentInput = AgentInput.getInstance();
		if (agentInput.getMode() == 1 && AgentInstall.getInstance().isAgentInstallerRunning())
		{
			return Agent.getInstance().getAgentOffering();
		}

		return null;
	}

	public boolean checkForAgentUpdateInWizardModeIfPrefSet()
	{
		AgentInput agentInput = AgentInput.getInstance();
		// Returns false without checking unless the mode is 1 and the agent preference to search
		// for updates is on. Otherwise it returns the result of the no-argument
		// checkForAgentUpdate.
		if (agentInput.getMode() == 1 && Agent.getInstance().searchForAgentUpdate())
		{
			return checkForAgentUpdate();
		}
		return false;
	}
}
