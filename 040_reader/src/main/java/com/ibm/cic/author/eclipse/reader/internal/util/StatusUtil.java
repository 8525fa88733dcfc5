/*
 * Builds Eclipse IStatus objects that all carry the same plug-in identifier and a zero code, with
 * shortcuts for plain messages, OK and cancel results.
 */
package com.ibm.cic.author.eclipse.reader.internal.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class StatusUtil {

	/**
	 * Delegates with a null exception, so the status carries only severity and message.
	 */
	public static IStatus getStatus(int severity, String message) {
		return getStatus(severity, message, null);
	}
	
	public static IStatus getStatus(int severity, String message, Throwable exception) {
		return new Status(severity, "com.ibm.cic.author.eclipse.reader", 0, message, exception); //$NON-NLS-1$
	}
	
	public static IStatus OKStatus() {
		return new Status(IStatus.OK, "com.ibm.cic.author.eclipse.reader", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public static IStatus CancelStatus() {
		return new Status(IStatus.CANCEL, "com.ibm.cic.author.eclipse.reader", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
