package com.ibm.cic.agent.internal.console.actions;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.core.sharedUI.SharedUpdateAgentUtils;
import com.ibm.cic.agent.internal.console.ConUpdateAgentUtils;
import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.dialogs.ConMessageDialog;
import com.ibm.cic.common.core.console.dialogs.ConStatusMessageDialog;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Base for console actions that only open their page after the repository check and the agent
 * update check have both passed; subclasses supply the page through doCreateNewPage.
 */
public abstract class ConActionCheckAgentUpdate extends ConActionAddPage {

	abstract protected AConPage doCreateNewPage(IConManager a_manager);

	@Override
	protected AConPage createNewPage(IConManager a_manager) {
		return runChecksForRepositoriesAndAgentUpdate(a_manager);
	}

	/**
	 * Two work units are declared and one is handed to the repository group query. Returns CANCEL
	 * when the query or the monitor was cancelled, otherwise OK after showing any messages, even
	 * if the repository status itself was not OK.
	 */
	private IStatus checkRepositories(IConManager manager, IProgressMonitor monitor) {
		try {
			monitor.beginTask(Messages.ProgressDialog_Checking_Repositories, 2); 
			IStatus status = Agent.getInstance().getRepositoryGroupStatus(true, new SubProgressMonitor(monitor, 1));
			if (status.matches(IStatus.CANCEL))
				return status;
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			displayMessages(manager, status);
			return Status.OK_STATUS;
		} finally {
			monitor.done();
		}
	}

	/**
	 * With agent update search turned off, this returns a multi-status with code
	 * AGENT_UPDATE_NOT_REQUIRED and no children. That is the same code the caller treats as "no
	 * update pending, go on".
	 */
	private IStatus checkForUpdates(IConManager manager, IProgressMonitor monitor) {
		if (!Agent.getInstance().searchForAgentUpdate())
			return Statuses.ST.createMultiStatus(ConUpdateAgentUtils.AGENT_UPDATE_NOT_REQUIRED, "", new Object[0]);//$NON-NLS-1$
		IStatus status = ConUpdateAgentUtils.checkForAgentUpdateNDisplayServiceRepStatus(manager, monitor);
		return status;
	}

	/**
	 * Display the error/warning
	 * @param status
	 */
	private void displayMessages(IConManager manager, IStatus status) {
		// One-element array so the shared utility can report back whether the collected messages
		// are warnings.
		Boolean[] isWarning = { false };
		CicMultiStatus crStatus = SharedUpdateAgentUtils.getConnectionAndRepositoryMessageStatus(status, isWarning);
		// A non-OK status always opens the error dialog, even when the collected message text is
		// empty.
		if (!status.isOK()) {
			ConStatusMessageDialog.openError(manager, com.ibm.cic.common.core.sharedUI.Messages.DialogTitle_Warning, null, crStatus, 0xf);
		} else {
			String repMessages = crStatus.getMessage();
			// only display non empty warning/information
			if (repMessages.length() > 0) {
				if (isWarning[0]) {
					ConMessageDialog.openWarning(manager, com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepWarning, repMessages);
				} else {
					ConMessageDialog.openInformation(manager, com.ibm.cic.common.core.sharedUI.Messages.AddRepositoryDialog_RepInfo,
							repMessages);
				}
			}
		}
	}

	/**
	 * Returns null, so no page is added, when the repository check was cancelled or the update
	 * check gives anything other than an OK status with code AGENT_UPDATE_NOT_REQUIRED. Each check
	 * gets its own unknown-work monitor.
	 */
	private AConPage runChecksForRepositoriesAndAgentUpdate(IConManager manager) {
		IStatus return_value = checkRepositories(manager, ConsoleProgressMonitor.createMonitorWithUnknownWork());
		if (!return_value.isOK())
			return null;
		return_value = checkForUpdates(manager, ConsoleProgressMonitor.createMonitorWithUnknownWork());
		// Only an OK status carrying AGENT_UPDATE_NOT_REQUIRED lets the page open; an OK status with
		// another code still stops here.
		if (return_value.isOK() && return_value.getCode() == ConUpdateAgentUtils.AGENT_UPDATE_NOT_REQUIRED)
			return doCreateNewPage(manager);
		return null;
	}
}
