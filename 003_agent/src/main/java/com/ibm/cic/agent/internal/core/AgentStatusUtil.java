/*
 * Builds Eclipse IStatus and MultiStatus objects stamped with the agent plug-in id, so callers
 * choose only severity, code, message and cause; overloads without a code pass -1 and those
 * without an exception pass null.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.AgentActivator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public abstract class AgentStatusUtil {

	
	
	/**
	 * Read once at class initialization; every status built here carries this id.
	 */
	public static final String pluginId = AgentActivator.getPluginId();

	

	
	public static IStatus getError(String msg) {
		
		return getError(-1, msg, null);
	}
	
	public static IStatus getError(String msg, Throwable exception) {
		return new Status(IStatus.ERROR, pluginId, -1, msg, exception);
	}
	public static IStatus getError(int code, String msg, Throwable exception) {
		
		return new Status(IStatus.ERROR, pluginId, code, msg, exception);
	}
	
	public static IStatus getStatus(int severity, int code, String msg, Throwable exception) {

		return new Status(severity, pluginId, code, msg, exception);
	}

	public static IStatus getInfo(int code, String msg, Throwable exception) {

		return new Status(IStatus.INFO, pluginId, code, msg, exception);
	}

	public static IStatus getWarning(int code, String msg, Throwable exception) {

		return new Status(IStatus.WARNING, pluginId, code, msg, exception);
	}

	public static IStatus getWarning(String msg) {

		return getWarning(-1, msg, null);
	}
	/**
	 * Starts with no children, so its severity begins at OK and rises only as children are added.
	 */
	public static MultiStatus getMultiStatus(String msg) {
		return new MultiStatus(pluginId, -1, msg, null);
	}
	/**
	 * Overall severity becomes the highest severity among the given children.
	 */
	public static MultiStatus getMultiStatus(String msg, IStatus[] children) {
		return new MultiStatus(pluginId, -1, children, msg, null);
	}

	public static MultiStatus getMultiStatus(int code, String msg, IStatus[] children) {
		return new MultiStatus(pluginId, code, children, msg, null);
	}

}
