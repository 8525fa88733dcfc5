package com.ibm.cic.common.transports.httpclient.internal.win32;

import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.transports.httpclient.ntlm.INTLMAuthGenerator;
import com.ibm.cic.common.transports.httpclient.ntlm.NTLMAuthGeneratorException;
import com.ibm.cic.common.transports.httpclient.ntlm.NTLMUserCredentials;

/**
 * The class responsible for generating NTLM Authorization string using built-in
 * Microsoft Windows SSPI (Security Support Provider Interface) functions.
 *  
 */
public class WinNTLMAuthGenerator implements INTLMAuthGenerator {

	/**
	 * Holds the native credential and context handles for one NTLM handshake, so a generator
	 * serves one user's exchange at a time.
	 */
	private WinNTLMSSP winssp;
	private NTLMUserCredentials userCredentials;
	
	
	
	/**
	 * Constructor.  
	 * This object prepares the native Windows SSP wrapper with the user's credentials. 
	 * 
	 * @param <code>userCredentials</code> The NTLM user credentials to be used by this object.
	 * @throws WindowsCallFailedException If the native Windows library could not be initialized.
	 */
	public WinNTLMAuthGenerator(NTLMUserCredentials userCredentials) throws WindowsCallFailedException {
		
		// Kept only for toString; the native wrapper holds its own copy, with empty strings turned
		// into null.
		this.userCredentials = userCredentials;
		
		// The credentials handle itself is acquired later, when the Negotiate message is generated.
		winssp = new WinNTLMSSP(userCredentials.getUsername(), userCredentials.getPassword(), userCredentials.getDomain());
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.transports.httpclient.ntlm.INTLMAuthGenerator#genType1Message()
	 */
	public byte[] genType1Message() throws NTLMAuthGeneratorException {

		// The credentials handle is acquired and the context is reset here, so this must run
		// before genType3Message on the same generator.
		try {
			
			// Calls WinNTLMSSP's initializeSecurityContext() natively, to generate a Type 1 (Negotiate) NTLM message, using the credentials specified to WinNTLMSSP.
			return winssp.generateNegotiateMessage();

		} catch (WindowsCallFailedException e) {
			
			// The native failure text is carried into the localized message and the cause is kept
			// for the stack trace.
			String msg = NLS.bind(Messages.WinNTLMAuthGenerator_ntlmNegotiateMessageGenFailed, e.getMessage());
			
			throw new NTLMAuthGeneratorException(msg, e);

		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.transports.httpclient.ntlm.INTLMAuthGenerator#genType3Message()
	 */
	public byte[] genType3Message(byte[] challengeMessage) throws NTLMAuthGeneratorException {

		// Reuses the credentials handle acquired by genType1Message; calling this first passes a
		// zero handle to the native side.
		try {

			// Calls WinNTLMSSP's initializeSecurityContext() with the Type 2 (Challenge) response from the server, to generate a Type 3 (Authenticate) NTLM message using the previously acquired credential handle.
			return winssp.generateAuthenticateMessage(challengeMessage);

		} catch (WindowsCallFailedWithSecurityStatusCodeException e) {
			
			// Only security-status failures are caught here, since the native
			// InitializeSecurityContext call declares no other checked exception.
			String msg = NLS.bind(Messages.WinNTLMAuthGenerator_ntlmAuthenticateMessageGenFailed, e.getMessage());
			
			throw new NTLMAuthGeneratorException(msg, e);

		}
	}	

	/**
	 * Returns <code>true</code> if the details of this authentication
	 * should be logged; always <code>false</code> here.
	 */
	public boolean isLoggingDetails() {
		
		return false;
		
	}

	/**
	 * Returns a somewhat user-friendly string listing the identity of this object
	 */
	@Override
	public String toString() {
		
		return "NTLM auth generator for " + userCredentials; //$NON-NLS-1$
		
	}
}
