package com.ibm.cic.common.transports.httpclient.internal.win32;

/**
 * Thrown when a call to native Windows libraries failed, usually reported by a LastErrorCode.
 * 
 *
 */
public class WindowsCallFailedException extends Exception {

	/**
	 * Base of the Windows failure hierarchy; carries only a message, with no error code or cause.
	 */
	public WindowsCallFailedException(String msg) {
		
		super(msg);
		
	}

}
