/*
 * Combines a multi-status's children with the uid, explanation and user action of ICicStatus, and
 * widens setSeverity and setCode to public so factories can adjust them after construction.
 */
package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;

/**
 * A multi-status with the extra uid, explanation and user action of {@link ICicStatus}.
 */
public class CicMultiStatus extends MultiStatus implements ICicStatus {

	private final String uid;
	private final String explanation;
	private final String userAction;

	public CicMultiStatus(String pluginId, int code, String uid, String explanation, String userAction,
			String message) {
		this(pluginId, code, uid, explanation, userAction, message, null);
	}

	public CicMultiStatus(String pluginId, int code, String uid, String explanation, String userAction,
			String message, Throwable exception) {
		// A null message becomes empty, so reports that split getMessage() never see null.
		super(pluginId, code, message == null ? "" : message, exception); //$NON-NLS-1$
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

	/**
	 * Adding a more severe child later may still raise the severity set here.
	 */
	public void setSeverity(int severity) {
		super.setSeverity(severity);
	}

	public void setCode(int code) {
		super.setCode(code);
	}
}
