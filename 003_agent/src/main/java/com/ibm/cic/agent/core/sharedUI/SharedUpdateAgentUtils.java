/*
 * Helpers for the agent self-update flow. They load and unload service repositories for the agent
 * offering and ask the agent for an update offering under a progress monitor. They also turn a
 * connection status into a warning multi-status whose message lists repository problems.
 * getConnectionAndRepositoryMessageStatus gets that text from getRepositoryMessages. That method
 * walks nested statuses into a location map and adds information from each repository in the
 * agent's group. The remaining child statuses are then folded in without repeating a message
 * already present.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.core.repository.RepositoryStatus;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;

public class SharedUpdateAgentUtils {

	public static final int USER_CANCEL = -50;
	public static final int AGENT_UPDATE_NOT_REQUIRED = -51;

	/**
	 * When no offering is passed, the agent's own offering is used; if the agent has none either,
	 * an empty offering array is passed to the loader.
	 */
	public static IStatus loadAgentServiceRepositories(IOffering agentOffering, Map repLocationMsgMap, IProgressMonitor monitor) {
		IOffering[] offerings = null;
		Agent agent = Agent.getInstance();
		if (agentOffering == null) {
			agentOffering = agent.getAgentOffering();
			offerings = agentOffering == null ? new IOffering[0] : new IOffering[] { agentOffering };
		} else {
			offerings = new IOffering[] { agentOffering };
		}
		return ServiceRepositoryUtils.loadServiceRepositoriesIfPrefIsSet(repLocationMsgMap, agent.getRepositoryGroup(), offerings, monitor);
	}

	/**
	 * Meant to pair with areOtherServiceRepositoriesLoaded called before loading: when that
	 * returned true, the repository group is left as it is.
	 */
	public static void unloadServiceRepositories(boolean otherServiceRepositoriesLoaded) {
		if (!otherServiceRepositoriesLoaded)
			ServiceRepositoryUtils.unloadServiceRepositories(Agent.getInstance().getRepositoryGroup());
	}

	/**
	 * The one-unit task goes to a SubProgressMonitor so the agent's check reports inside it; done
	 * runs in finally so the monitor closes even if the check throws.
	 */
	public static IOffering getAgentUpdateOffering(IProgressMonitor monitor, CicMultiStatus status) {
		String msg = Messages.ProgressDialog_Checking_Agent_Update;
		monitor.beginTask(msg, 1);
		monitor.setTaskName(msg);

		try {
			Agent agent = Agent.getInstance();
			return agent.checkForAgentUpdate(status, new SubProgressMonitor(monitor, 1));
		} finally {
			monitor.done();
		}
	}

	/**
	 * Unlike getAgentUpdateOffering, this passes the caller's monitor itself to the agent rather
	 * than a sub-monitor.
	 */
	public static IOffering getAgentUpdateOfferingForSelectedAgentOffering(IOffering selectedAgent, IProgressMonitor monitor, CicMultiStatus status) {
		String msg = Messages.ProgressDialog_Checking_Agent_Update;
		monitor.setTaskName(msg);
		monitor.beginTask(msg, 1);

		IOffering agentUpdate = null;
		Agent agent = Agent.getInstance();

		try {
			agentUpdate = agent.getUpdateForSelectedAgent(selectedAgent, monitor, status);
		} finally {
			monitor.done();
		}
		return agentUpdate;
	}

	/**
	 * A plain status is always added. A multi-status with an empty message is flattened, and each
	 * child is added unless multiStatus already has a child with the same message text. A
	 * multi-status with a message is added whole, under the same duplicate-message rule.
	 */
	private static void addToMultiStatus(CicMultiStatus multiStatus, IStatus status) {
		if (!status.isMultiStatus()) {
			multiStatus.add(status);
		} else if (status.getMessage().isEmpty()) {
			for (IStatus element : status.getChildren()) {
				if (!hasSameMessage(multiStatus, element))
					multiStatus.add(element);
			}
		} else if (!hasSameMessage(multiStatus, status))
			multiStatus.add(status);
	}

	/**
	 * Compares message text only against the direct children of multiStatus, not deeper levels; a
	 * null children array counts as no match.
	 */
	private static boolean hasSameMessage(CicMultiStatus multiStatus, IStatus element) {
		boolean hasSameMsg = false;
		IStatus[] children = multiStatus.getChildren();
		if (children != null) {
			for (IStatus child : children) {
				if (child.getMessage().equals(element.getMessage())) {
					hasSameMsg = true;
					break;
				}
			}
		}
		return hasSameMsg;
	}

	/**
	 * Code ERROR_CANT_CREATE_REPOSITORY marks a repository status; only those with a non-blank
	 * message and location are stored, one per location, so a later status for the same location
	 * replaces the earlier one.
	 */
	@SuppressWarnings("unchecked")
	private static void collectionChildrenStatus(IStatus status, Map map) {
		if (status != null && status.getCode() == IStatusCodes.ERROR_CANT_CREATE_REPOSITORY) {
			// A status with the repository error code that is not a RepositoryStatus is dropped,
			// and it is not searched further.
			if (status instanceof RepositoryStatus) {
				RepositoryStatus repStatus = (RepositoryStatus) status;
				String repMsg = repStatus.getMessage();
				String repLocation = repStatus.getLocation();
				if (repMsg != null && repMsg.trim().length() > 0) {
					if (repLocation != null && repLocation.trim().length() > 0) {
						List repStatusList = new ArrayList();
						repStatusList.add(repStatus);
						map.put(repLocation, repStatusList);
					}
				}
			}
		} else if (status != null && status.isMultiStatus()) {
			// Any other multi-status is searched recursively, so repository errors nested at any
			// depth reach the map.
			for (IStatus element : status.getChildren()) {
				collectionChildrenStatus(element, map);
			}
		}
	}

	/**
	 * Nested repository errors are collected only when status is a failed multi-status. Each
	 * repository in the agent's group still adds its own information, so an OK status can still
	 * produce text. isWarning is a one-element out-parameter set from the map contents, and
	 * callers test the returned text by its length.
	 */
	private static String getRepositoryMessages(IStatus status, Boolean[] isWarning) {
		Map repLocationMsgList = new HashMap();
		if (!status.isOK() && status.isMultiStatus())
			collectionChildrenStatus(status, repLocationMsgList);

		IRepositoryGroup repGroup = Agent.getInstance().getRepositoryGroup();
		for (Object element : repGroup) {
			IRepository rep = (IRepository) element;
			IRepositoryInfo repInfo = rep.getRepositoryInfo();
			CommonSharedUIUtils.generateRepositoryStatusList(repInfo, repLocationMsgList);
		}
		isWarning[0] = CommonSharedUIUtils.repositoryMessageContainWarning(repLocationMsgList);
		return CommonSharedUIUtils.constructRepositoryMessages(repLocationMsgList, false);
	}

	/**
	 * On failure, the message is the not-connected text, a blank line and the original message,
	 * plus the repository messages after another blank line when there are any. The result has
	 * WARNING severity and keeps the original plugin, code and exception. On success, the result
	 * is a WARNING multi-status holding only the repository messages, or an empty multi-status
	 * when there are none. isWarning is filled in on both paths.
	 */
	public static CicMultiStatus getConnectionAndRepositoryMessageStatus(IStatus status, Boolean[] isWarning) {
		if (!status.isOK()) {
			String msg = com.ibm.cic.common.core.sharedUI.Messages.TestConnectionResultDlg_notConnected + "\n\n" + status.getMessage(); //$NON-NLS-1$
			String repMessages = getRepositoryMessages(status, isWarning);
			if (repMessages.length() > 0) {
				msg += "\n\n"; //$NON-NLS-1$
				msg += repMessages;
			}
			CicMultiStatus multiStatus = Statuses.ST.createMultiStatus(status.getPlugin(), IStatus.WARNING, status.getCode(), null,
					status.getException(), msg);

			if (status.isMultiStatus()) {
				for (IStatus element : status.getChildren()) {
					// ERROR_CANT_CREATE_REPOSITORY children are skipped here because their text is
					// already part of msg through the repository messages.
					if (element.getCode() != IStatusCodes.ERROR_CANT_CREATE_REPOSITORY) {
						// Each remaining child is converted using the combined msg, and
						// addToMultiStatus then drops any whose message repeats an existing child.
						IStatus displayStatus = RepositoryStatus.getDisplayStatusForCanAddExisting(msg, element);
						addToMultiStatus(multiStatus, displayStatus);
					}
				}
			}
			return multiStatus;
		}

		String repMessages = getRepositoryMessages(status, isWarning);
		if (repMessages.length() > 0) {
			CicMultiStatus multiStatus = Statuses.ST.createMultiStatus(Agent.PI_AGENT, IStatus.WARNING, 0, null, null, repMessages);
			return multiStatus;
		}

		return Statuses.ST.createMultiStatus();
	}

	public static boolean areOtherServiceRepositoriesLoaded() {
		return ServiceRepositoryUtils.areServiceRepositoriesLoaded(Agent.getInstance().getRepositoryGroup());
	}

}
