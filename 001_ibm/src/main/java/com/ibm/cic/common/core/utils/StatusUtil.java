package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class StatusUtil {

	/**
	 * The plugin's symbolic name is read once at class load, so loading this class requires the
	 * plugin to be active.
	 */
	public static final String pluginId = ComIbmCicCommonCorePlugin.getDefault().getBundle().getSymbolicName();

	public static IStatus getError(String msg)
	{
		return getError(0, msg, null);
	}

	public static IStatus getError(int code, String msg, Throwable exception)
	{
		return new Status(IStatus.ERROR, pluginId, code, msg, exception);
	}

	public static IStatus getStatus(int severity, int code, String msg, Throwable exception)
	{
		return new Status(severity, pluginId, code, msg, exception);
	}

	public static IStatus getInfo(int code, String msg, Throwable exception)
	{
		return new Status(IStatus.INFO, pluginId, code, msg, exception);
	}

	public static IStatus getWarning(int code, String msg, Throwable exception)
	{
		return new Status(IStatus.WARNING, pluginId, code, msg, exception);
	}

	public static MultiStatus getMultiStatus(int code, String msg, IStatus[] children )
	{
		return new MultiStatus(pluginId, code, children, msg, null);
	}
	public static MultiStatus getMultiStatus(int code, String msg )
	{
		return new MultiStatus(pluginId, code, msg, null);
	}

	public static MultiStatus getMultiStatus(int code, String msg, IStatus childStatus)
	{
		return new MultiStatus(pluginId, code, new IStatus[]{childStatus}, msg, null);
	}

	/**
	 * Return true if status is error or cancel indicating an abnormal end
	 * @param status
	 * @return
	 */
	public static boolean isErrorOrCancel(IStatus status) {
		// True when the severity is ERROR or CANCEL; a WARNING or INFO status is not an abnormal
		// end.
		return status.matches(IStatus.CANCEL | IStatus.ERROR);
	}

	/**
	 * Create new status with old status combined with new. The new
	 * status's children are a combination of old and new in that order.
	 * @param oldStatus
	 * @param newStatus
	 * @return
	 */
	public static IStatus newStatusKeepOldChildren(IStatus oldStatus, IStatus newStatus) {
		IStatus [] priorChildren = oldStatus.getChildren();
		IStatus [] children = null;
		// With no old children the old status adds nothing and the new status is returned
		// unchanged, even if it is not a MultiStatus.
		if (priorChildren.length == 0)
		{
			return newStatus;
		}
		IStatus [] newChildren = newStatus.getChildren();
		if (newChildren.length == 0)
		{
			children = priorChildren;
		}
		else
		{
			// Old children come first, then new ones; for 2 old and 3 new the result holds 5 in
			// that order.
			ArrayList all = new ArrayList(priorChildren.length + newChildren.length);
			all.addAll(Arrays.asList(priorChildren));
			all.addAll(Arrays.asList(newChildren));
			children = (IStatus[]) all.toArray(new IStatus[all.size()]);

		}
		// The result takes plugin, code, message and exception from the new status; only the old
		// status's children survive, not its own message or code.
		MultiStatus ms = new MultiStatus(newStatus.getPlugin(), newStatus.getCode(), children, newStatus.getMessage(), newStatus.getException());
		return ms;
	}
}
