/*
 * Builds Eclipse status objects tagged with the agent plug-in id, mostly through the shared
 * instance ST; -1 is the code wherever the caller gives none.
 */
package com.ibm.cic.agent.core.utils;

import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.common.core.utils.StatusUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class AgentStatusUtil extends StatusUtil implements IAgentStatusCode {
	public static final String agentPluginId = AgentActivator.getPluginId();
	/**
	 * Must stay below agentPluginId: static fields initialize in textual order, so moving this up
	 * would hand the constructor a null id.
	 */
	public static final AgentStatusUtil ST = new AgentStatusUtil(agentPluginId);
	protected AgentStatusUtil(String a_pluginId) {
		super(a_pluginId);
	}

	public static IStatus getError(String msg, Throwable exception) {
		return ST.error(-1, msg, exception);
	}

	public static IStatus getError(String msg) {
		return getError(msg, null);
	}
	
	public static MultiStatus getMultiStatus(String msg) {
		return new MultiStatus(agentPluginId, -1, msg, null);
	}
	
	public static MultiStatus getMultiStatus(int code, String msg, IStatus[] children) {
		// Each child is added, so the result's severity is the most severe child's.
		return new MultiStatus(agentPluginId, code, children, msg, null);
	}
	
	public static MultiStatus getMultiStatus(String msg, IStatus[] children) {
		return getMultiStatus(-1, msg, children);
	}

}
