package com.ibm.cic.common.transports.httpclient.internal.win32;

/**
 * Thrown when a call to native Windows libraries failed, usually reported by a LastErrorCode.
 * 
 *
 */
public class WindowsCallFailedWithCodeException extends WindowsCallFailedException {

	/**
	 * Raw Windows code as a long; the subclasses format it into their messages, either decimal or
	 * hex.
	 */
	private long errorCode;
	
	public WindowsCallFailedWithCodeException(long code, String msg) {
		
		super(msg);
		
		this.errorCode = code;
		
	}
	
	public long getErrorCode() {
		
		return errorCode;
		
	}

}
