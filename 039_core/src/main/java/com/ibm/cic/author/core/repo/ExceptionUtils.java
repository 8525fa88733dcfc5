/*
 * Wraps an exception in a CoreException whose error status carries the author core plug-in id and
 * keeps the exception as its cause.
 */
package com.ibm.cic.author.core.repo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ExceptionUtils {

	public static CoreException wrapException(Exception ex) {
		// The exception's own message becomes the status text and may be null.
		IStatus stat = new Status(IStatus.ERROR, "com.ibm.cic.author.core", ex.getMessage(), ex); //$NON-NLS-1$
		return new CoreException(stat);
	}
	public static CoreException wrapException(String msg, Exception ex) {
		IStatus stat = new Status(IStatus.ERROR, "com.ibm.cic.author.core", msg, ex); //$NON-NLS-1$
		return new CoreException(stat);
	}
}
