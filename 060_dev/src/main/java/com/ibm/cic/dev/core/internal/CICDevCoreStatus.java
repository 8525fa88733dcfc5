package com.ibm.cic.dev.core.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Status of the com.ibm.cic.dev.core plug-in
 *  
 */
public class CICDevCoreStatus extends Status {

	public CICDevCoreStatus(int severity, String s, Throwable throwable) {
		// Every status from this plug-in uses its id and code 0; the throwable may be null.
		super(severity, "com.ibm.cic.dev.core", 0, s, throwable);
	}

	public CICDevCoreStatus(int severity, String s) {
		// This uses the same plug-in id as the other constructor, so keep the two in step.
		super(severity, "com.ibm.cic.dev.core", s);
	}
	
	/**
	 * Create an error status with the given message
	 * @param message 
	 * @return an error IStatus
	 */
	public static IStatus error(String message) {
		return new CICDevCoreStatus(IStatus.ERROR, message);
	}
	
	/**
	 * Create an error status with the given message and throwable
	 * @param message 
	 * @param e an optional throwable
	 * @return an error IStatus
	 */
	public static IStatus error(String message, Throwable e) {
		return new CICDevCoreStatus(IStatus.ERROR, message, e);
	}
	
}
