/*
 * Wraps an IStatus to expose its message and its severity as strings, with the severity formatted
 * by OpUtils.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.p2.internal.OpUtils;

import org.eclipse.core.runtime.IStatus;

public class StatusT {
	private IStatus fStatus;
	public StatusT(IStatus s) {
		fStatus = s;
	}
	
	public String getMessage() {
		return fStatus.getMessage();
	}
	
	public String getSeverity() {
		return OpUtils.getSeverityString(fStatus);
	}
}
