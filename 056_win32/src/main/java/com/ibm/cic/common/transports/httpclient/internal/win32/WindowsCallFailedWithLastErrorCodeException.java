/*
 * Builds the message for a failed Windows call that reports a last-error code, then hands the code
 * and that text to WindowsCallFailedWithCodeException, which keeps the code for getErrorCode.
 */
package com.ibm.cic.common.transports.httpclient.internal.win32;

import com.ibm.cic.common.core.utils.NLS;

/**
 * Thrown when a call to native Windows libraries failed, usually reported by a LastErrorCode.
 * 
 *
 */
public class WindowsCallFailedWithLastErrorCodeException extends WindowsCallFailedWithCodeException {

	public WindowsCallFailedWithLastErrorCodeException(long code, String windowsMessage, String callName, String additionalInfo) {
		

		// A null windowsMessage selects the code-only template; otherwise the text is trimmed and
		// bound as a fourth argument, and the code is passed as a plain long.
		super(code, windowsMessage != null ? 
				
					NLS.bind(Messages.WindowsCallFailedWithLastErrorCodeException_winCallFailedWithMessage, new Object[]{callName, additionalInfo, code, windowsMessage.trim()}) : 
					
					NLS.bind(Messages.WindowsCallFailedWithLastErrorCodeException_winCallFailedWithCodeOnly, new Object[]{callName, additionalInfo, code}));
		
	}
	
}
