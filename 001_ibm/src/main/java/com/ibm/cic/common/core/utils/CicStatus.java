package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A plain status with the extra uid, explanation and user action of {@link ICicStatus}.
 */
public class CicStatus extends Status implements ICicStatus {

	private final String uid;
	private final String explanation;
	private final String userAction;

	public CicStatus(int severity, String pluginId, int code, String uid, String explanation,
			String userAction, String message, Throwable exception) {
		super(severity, pluginId, code, message == null ? "" : message, exception); //$NON-NLS-1$
		this.uid = uid;
		this.explanation = explanation;
		this.userAction = userAction;
	}

	public String getUid() {
		return uid;
	}

	public String getExplanation() {
		return explanation;
	}

	public String getUserAction() {
		return userAction;
	}

	public boolean isErrorOrCancel() {
		return matches(IStatus.ERROR | IStatus.CANCEL);
	}

	/**
	 * Returns the status tree as text: one line per status, children indented under their parent.
	 */
	public static String getStatusReport(IStatus status) {
		StringBuffer sb = new StringBuffer();
		appendReport(sb, status, 0);
		return sb.toString();
	}

	/**
	 * Writes the status to formatter, each line of its message indented at the formatter's
	 * level, and returns the text: with showUid the uid of a {@link ICicStatus} precedes the
	 * message, with showException the exception follows it, and with showChildren the children
	 * follow one level deeper.
	 */
	public static String getStatusReport(OutputFormatter formatter, IStatus status, boolean showUid,
			boolean showChildren, boolean showException) {
		appendReport(formatter, status, showUid, showChildren, showException);
		return formatter.toString().trim();
	}

	private static void appendReport(OutputFormatter formatter, IStatus status, boolean showUid,
			boolean showChildren, boolean showException) {
		String message = status.getMessage();
		if (showUid && status instanceof ICicStatus && ((ICicStatus) status).getUid() != null)
			message = ((ICicStatus) status).getUid() + ": " + message; //$NON-NLS-1$
		String[] lines = message.split("\\r?\\n"); //$NON-NLS-1$
		for (int i = 0; i < lines.length; i++)
			formatter.appendTnl(lines[i]);
		if (showException && status.getException() != null)
			formatter.appendTnl(String.valueOf(status.getException()));
		if (showChildren) {
			IStatus[] children = status.getChildren();
			formatter.incTab();
			for (int i = 0; i < children.length; i++)
				appendReport(formatter, children[i], showUid, showChildren, showException);
			formatter.decTab();
		}
	}

	private static void appendReport(StringBuffer sb, IStatus status, int depth) {
		for (int i = 0; i < depth; i++)
			sb.append("  "); //$NON-NLS-1$
		sb.append(severityName(status.getSeverity())).append(": ").append(status.getMessage()); //$NON-NLS-1$
		Throwable e = status.getException();
		if (e != null)
			sb.append(" (").append(e).append(')'); //$NON-NLS-1$
		sb.append('\n');
		IStatus[] children = status.getChildren();
		for (int i = 0; i < children.length; i++)
			appendReport(sb, children[i], depth + 1);
	}

	static String severityName(int severity) {
		switch (severity) {
		case IStatus.OK: return "OK"; //$NON-NLS-1$
		case IStatus.INFO: return "INFO"; //$NON-NLS-1$
		case IStatus.WARNING: return "WARNING"; //$NON-NLS-1$
		case IStatus.ERROR: return "ERROR"; //$NON-NLS-1$
		case IStatus.CANCEL: return "CANCEL"; //$NON-NLS-1$
		default: return String.valueOf(severity);
		}
	}
}
