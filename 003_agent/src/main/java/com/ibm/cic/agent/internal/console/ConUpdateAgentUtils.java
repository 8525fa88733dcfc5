/*
 * Drives the console check for a newer agent version and its update. Both entry points load the
 * agent service repositories, show a dialog about their connection status, look up an update
 * offering, and then ask the user through checkAgentRequirementInteraction before anything
 * changes. Whether other service repositories were already loaded is recorded first, so that the
 * later unload call can take it into account. The update itself runs in updateAgent, and
 * performPostAgentUpdate then either announces the restart and flags a relaunch or shows the
 * errors.
 */
package com.ibm.cic.agent.internal.console;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentRelaunch;
import com.ibm.cic.agent.core.sharedUI.SharedUpdateAgentUtils;
import com.ibm.cic.common.core.console.dialogs.ConMessageDialog;
import com.ibm.cic.common.core.console.dialogs.ConStatusMessageDialog;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ConUpdateAgentUtils {
	/**
	 * Negative codes are set on returned statuses so callers can tell a declined prompt apart from
	 * the case where no agent update was found.
	 */
	public static final int USER_CANCEL = -50;
	public static final int AGENT_UPDATE_NOT_REQUIRED = -51;

	
	/**
	 * Fills updateOffering[0] as an out-parameter and returns the confirmation outcome without
	 * updating anything. The monitor has two ticks, one for loading the repositories and one for
	 * the lookup. Repositories are unloaded when no update is found or the user does not proceed,
	 * but stay loaded when the result is OK so the caller can go on with the update.
	 */
	public static CicMultiStatus checkForNewerVersionAgent(IConManager conManager, IOffering selectedOffering,
			IOffering[] updateOffering, IProgressMonitor monitor) {		
		SubProgressMonitor subMonitor = null;		
		CicMultiStatus status = Statuses.ST.createMultiStatus(com.ibm.cic.agent.core.sharedUI.Messages.AvailableOfferingPage_newerIMMsg2);

		monitor.beginTask(com.ibm.cic.agent.core.sharedUI.Messages.ProgressDialog_Checking_Agent_Update, 2);
		boolean areOtherServiceRepositoriesLoaded = SharedUpdateAgentUtils.areOtherServiceRepositoriesLoaded();
		try {
			// open all the agent service repositories
			subMonitor = new SubProgressMonitor(monitor, 1);
			// get the status for the service repositories and populate repLocationMsgMap hash map.
			Map repLocationMsgMap = new HashMap();

			IStatus loadStatus = SharedUpdateAgentUtils.loadAgentServiceRepositories(selectedOffering, repLocationMsgMap, subMonitor);
			reportRepositoryConnectionMsg(conManager, loadStatus, repLocationMsgMap);

			// determine the newer version if possible
			subMonitor = new SubProgressMonitor(monitor, 1);
			updateOffering[0] = SharedUpdateAgentUtils.getAgentUpdateOfferingForSelectedAgentOffering(selectedOffering, subMonitor, status);
			if (updateOffering[0] == null) {
				//unload the service repositories that are loaded.
				SharedUpdateAgentUtils.unloadServiceRepositories(areOtherServiceRepositoriesLoaded);
				// An empty multi-status carrying the AGENT_UPDATE_NOT_REQUIRED code replaces the
				// collected status, so callers check the code rather than any messages.
				CicMultiStatus st = Statuses.ST.createMultiStatus(AGENT_UPDATE_NOT_REQUIRED, "", new Object[0]);
				return st;
			}
			// abort or continue, checking separately requirement for the agent update
			status = checkAgentRequirementInteraction(conManager, updateOffering[0], status, false);
			if (!status.isOK())
				SharedUpdateAgentUtils.unloadServiceRepositories(areOtherServiceRepositoriesLoaded);
		} finally {
			monitor.done();
		}
		return status;
	}

    /**
     * Unlike checkForNewerVersionAgent, this performs the update. It loads the agent service
     * repositories with a null offering, looks up any update and passes it to updateAgent,
     * checking for cancellation after each phase. The finally block unloads the repositories on
     * every path, including the early returns. Post-update dialogs run only after that, and only
     * when an offering was found and the monitor was not cancelled.
     */
    public static IStatus checkForAgentUpdateNDisplayServiceRepStatus(final IConManager conManager, final IProgressMonitor monitor) {
		SubProgressMonitor subMonitor;
		IOffering updateOffering = null;
		CicMultiStatus ms = Statuses.ST.createMultiStatus(com.ibm.cic.agent.core.sharedUI.Messages.AgentUIAction_agentUpdateAvailable);
		monitor.beginTask(com.ibm.cic.agent.core.sharedUI.Messages.ProgressDialog_Checking_Agent_Update, 2);
		boolean areOtherServiceRepositoriesLoaded = SharedUpdateAgentUtils.areOtherServiceRepositoriesLoaded();
		try {
			// open all the agent service repositories
			subMonitor = new SubProgressMonitor(monitor, 1);
			// Get the status for the service repositories and populate repLocationMsgMap hash map.
			Map repLocationMsgMap = new HashMap();

			IStatus loadStatus = SharedUpdateAgentUtils.loadAgentServiceRepositories(null, repLocationMsgMap, subMonitor);
			if(monitor.isCanceled())
				return Status.CANCEL_STATUS;

			reportRepositoryConnectionMsg(conManager, loadStatus, repLocationMsgMap);
			subMonitor = new SubProgressMonitor(monitor, 1);
			updateOffering = SharedUpdateAgentUtils.getAgentUpdateOffering(subMonitor, ms);
			if(monitor.isCanceled())
				return Status.CANCEL_STATUS;
			ms = updateAgent(conManager, updateOffering, ms);
			// A declined prompt or a failed requirement check yields a cancel status, which is
			// returned as is without any post-update dialogs.
			if (ms.matches(IStatus.CANCEL))
				return ms;

		} finally {
			SharedUpdateAgentUtils.unloadServiceRepositories(areOtherServiceRepositoriesLoaded);
			monitor.done();
		}
		if (updateOffering != null && !monitor.isCanceled())
			performPostAgentUpdate(conManager, ms, updateOffering);

		return ms;
	}

	/*
	 * Calls IAgent.updateAgent to update the Agent. After that result is returned.
	 */
	public static CicMultiStatus updateAgent(final IConManager conManager, final IOffering updateOffering, CicMultiStatus ms) {
		if (updateOffering == null) {
			return Statuses.ST.createMultiStatus(AGENT_UPDATE_NOT_REQUIRED, "", new Object[0]); //$NON-NLS-1$
		}
		// interaction with user is required
		ms = checkAgentRequirementInteraction(conManager, updateOffering, ms);
		if (!ms.isOK())
			return ms;
		IProgressMonitor progressMonitor = ConsoleProgressMonitor.createMonitor();
		try {
			progressMonitor.beginTask(com.ibm.cic.agent.core.sharedUI.Messages.ProgressDialog_Updating_Agent, 1);
			IStatus status = Agent.getInstance().updateAgent(updateOffering, new SubProgressMonitor(progressMonitor, 1));
			// A plain status from the update becomes the only child of a new multi-status, so the
			// caller always gets a CicMultiStatus back.
			return (status.isMultiStatus()) ? (CicMultiStatus) status : Statuses.ST.createMultiStatusWithChild(status, "", new Object[0]);
		} finally {
			progressMonitor.done();
		}
	}

	/**
	 * Only an OK result counts as success: it shows an information dialog with the new version and
	 * flags that the agent must relaunch. A cancelled result shows nothing, and any other result
	 * shows the problems dialog.
	 */
	public static void performPostAgentUpdate(IConManager conManager, IStatus result, IOffering updateOffering) {
		if (result.isOK()) {
			String title = com.ibm.cic.agent.core.sharedUI.Messages.WorkbenchRestartDlg_Title;
			String message = NLS.bind(com.ibm.cic.agent.core.sharedUI.Messages.WorkbenchRestartDlg_Msg, updateOffering.getInformation().getVersion());
			ConMessageDialog.openInformation(conManager, title, message);
			AgentRelaunch.getInstance().setNeedsRelaunch(true);
		} else if (!result.matches(IStatus.CANCEL)) {
			ConStatusMessageDialog.openError(conManager, Messages.PageUpdate_CompletionPage_Problems, null, result);
		}
	}

	private static CicMultiStatus checkAgentRequirementInteraction(IConManager conManager, IOffering updateOffering, CicMultiStatus st) {
		return checkAgentRequirementInteraction(conManager, updateOffering, st, true);
	}

	/**
	 * Returns a cancel status coded USER_CANCEL when the user declines. If the user agrees but the
	 * agent requirement check fails, an error dialog lists that failure plus a not-possible child,
	 * and the cancel status returned has no USER_CANCEL code, so callers can tell the two cases
	 * apart. Otherwise an empty multi-status is returned.
	 */
	private static CicMultiStatus checkAgentRequirementInteraction(IConManager conManager, IOffering updateOffering, CicMultiStatus st, boolean showConfirmDlg) {
		boolean proceed;
		if (showConfirmDlg) {
			proceed = ConStatusMessageDialog.openQuestion(conManager, Messages.ConUpdateAgentUtils_updateInstallationManager, null, st, 2);
		} else {
			proceed = ConStatusMessageDialog.openConfirm(conManager, Messages.ConUpdateAgentUtils_updateInstallationManager, null, st, 2);
		}
		if (!proceed) {
			CicMultiStatus result = Statuses.ST.createMultiStatusWithChild(Status.CANCEL_STATUS, null, new Object[0]);
			result.setCode(USER_CANCEL);
			return result;
		}
		IStatus needsInternet = Agent.getInstance().checkAgentRequirement(updateOffering,
				CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key()));
		if (!needsInternet.isOK()) {
			CicMultiStatus needsInternetAndInternet = Statuses.ST.createMultiStatus(needsInternet.getPlugin(), needsInternet.getSeverity(), needsInternet.getCode(), null, null,
					needsInternet.getMessage(), new Object[0]);
			needsInternetAndInternet.add(new Status(IStatus.ERROR, Agent.PI_AGENT, 0, com.ibm.cic.agent.core.sharedUI.Messages.AgentUIAction_agentUpdateNotPossible, null));
			ConStatusMessageDialog.openError(conManager, Messages.ConUpdateAgentUtils_updateInstallationManager, null, needsInternetAndInternet, IStatus.ERROR);
			CicMultiStatus result = Statuses.ST.createMultiStatusWithChild(Status.CANCEL_STATUS, "", new Object[0]);
			return result;
		}
		return Statuses.ST.createMultiStatus();
	}

	/**
	 * Gets the message string for the repositories locations and report the repository connection status
	 */
	private static void reportRepositoryConnectionMsg(IConManager conManager, IStatus status, Map repLocationMsgMap) {
		// Nothing is shown when no repository produced a message. Otherwise the dialog follows the
		// load status and the map contents: an error when loading failed, a warning when any
		// message holds a warning, and information otherwise.
		String repLocationMsg = CommonSharedUIUtils.constructRepositoryMessages(repLocationMsgMap, true);

		if (repLocationMsg.length() > 0) {
			if (!status.isOK()) {
				// The error text is laid out as the not-connected notice, a blank line, the load
				// status message, a blank line, then the per-repository messages.
				StringBuffer buffer = new StringBuffer();
				buffer.append(com.ibm.cic.common.core.sharedUI.Messages.TestConnectionResultDlg_notConnected);
				buffer.append("\n\n"); //$NON-NLS-1$
				buffer.append(status.getMessage());
				buffer.append("\n\n"); //$NON-NLS-1$
				buffer.append(repLocationMsg);
				ConMessageDialog.openError(conManager, com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepInfo, buffer.toString());
			} else if (CommonSharedUIUtils.repositoryMessageContainWarning(repLocationMsgMap)) {
				ConMessageDialog.openWarning(conManager, com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepWarning, repLocationMsg);
			} else {
				ConMessageDialog.openInformation(conManager, com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepInfo, repLocationMsg);
			}
		}
	}

}
