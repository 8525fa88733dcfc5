/*
 * Works like the last-error variant but for security status codes: the message template is chosen
 * by whether Windows supplied text, and the superclass keeps the raw code.
 */
package com.ibm.cic.common.transports.httpclient.internal.win32;

import com.ibm.cic.common.core.utils.NLS;

/**
 * Thrown when a call to native Windows libraries failed, usually reported by a Security Status.
 * 
 *
 */
public class WindowsCallFailedWithSecurityStatusCodeException extends WindowsCallFailedWithCodeException {

	public WindowsCallFailedWithSecurityStatusCodeException(long code, String windowsMessage, String callName, String additionalInfo) {
		

		// Here the code is written into the message with Long.toHexString, which gives unsigned
		// hex, so 255 appears as ff and -1 as sixteen f digits; a null windowsMessage selects the
		// template without text.
		super(code, windowsMessage != null ? 
				
					NLS.bind(Messages.WindowsCallFailedWithSecurityStatusCodeException_winSecCallFailedWithMessage, new Object[]{callName, additionalInfo, Long.toHexString(code), windowsMessage.trim()}) : 
					
					NLS.bind(Messages.WindowsCallFailedWithSecurityStatusCodeException_winSecCallFailedWithCodeOnly, new Object[]{callName, additionalInfo, Long.toHexString(code)}));
		
	}

}
