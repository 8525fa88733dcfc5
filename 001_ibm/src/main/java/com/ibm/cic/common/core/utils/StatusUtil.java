package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class StatusUtil {

	/**
	 * The plugin's symbolic name is read once at class load, so loading this class requires the
	 * plugin to be active.
	 */
	public static final String pluginId = ComIbmCicCommonCorePlugin.getDefault().getBundle().getSymbolicName();

	private String ownPluginId;

	public StatusUtil() {
		this(pluginId);
	}

	/**
	 * For subclasses whose statuses carry another plugin's id.
	 */
	protected StatusUtil(String a_pluginId) {
		ownPluginId = a_pluginId;
	}

	public IStatus error(int code, String msg, Throwable exception) {
		return new Status(IStatus.ERROR, ownPluginId, code, msg, exception);
	}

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

	public static boolean isError(IStatus status) {
		return status.matches(IStatus.ERROR);
	}

	public static boolean isCancel(IStatus status) {
		return status.matches(IStatus.CANCEL);
	}

	public static boolean isWarning(IStatus status) {
		return status.getSeverity() == IStatus.WARNING;
	}

	public static boolean isErrorOrWarning(IStatus status) {
		return status.matches(IStatus.ERROR | IStatus.WARNING);
	}

	/**
	 * Throws a CoreException carrying status when it is an error or a cancel.
	 */
	public static void throwIfError(IStatus status) throws CoreException {
		if (isErrorOrCancel(status))
			throw new CoreException(status);
	}

	/**
	 * Folds a multi-status with no message of its own and a single child into that child,
	 * repeatedly; any other status is returned as it is.
	 */
	public static IStatus toSingleStatus(IStatus status) {
		while (status.isMultiStatus() && isEmpty(status.getMessage()) && status.getChildren().length == 1)
			status = status.getChildren()[0];
		return status;
	}

	/**
	 * A multi-status without a message would show as blank: it takes the message of its most
	 * severe child, itself fixed the same way when it is such a multi-status. Other statuses are
	 * returned as they are.
	 */
	public static IStatus fixMultiStatusNoMsgProblem(IStatus status) {
		if (!status.isMultiStatus() || !isEmpty(status.getMessage()))
			return status;
		IStatus[] children = status.getChildren();
		if (children.length == 0)
			return status;
		IStatus worst = children[0];
		for (int i = 1; i < children.length; i++)
			if (children[i].getSeverity() > worst.getSeverity())
				worst = children[i];
		worst = fixMultiStatusNoMsgProblem(worst);
		if (children.length == 1)
			return worst;
		return new MultiStatus(status.getPlugin(), status.getCode(), children, worst.getMessage(), status.getException());
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static final Pattern ANCHOR = Pattern.compile("<a\\s+href\\s*=\\s*[\"']([^\"']*)[\"']\\s*>(.*?)</a>", //$NON-NLS-1$
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Turns each HTML anchor of a message into plain text: its text, then its link in
	 * parentheses when the two differ.
	 */
	public static String combineAnchors(String message) {
		if (message == null)
			return null;
		Matcher m = ANCHOR.matcher(message);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String href = m.group(1);
			String text = m.group(2);
			String plain = text.equals(href) || href.length() == 0 ? text : text + " (" + href + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			m.appendReplacement(sb, Matcher.quoteReplacement(plain));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
