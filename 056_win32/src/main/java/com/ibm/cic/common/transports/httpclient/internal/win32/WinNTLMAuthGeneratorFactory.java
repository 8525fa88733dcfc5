package com.ibm.cic.common.transports.httpclient.internal.win32;

import com.ibm.cic.common.transports.httpclient.ntlm.INTLMAuthGenerator;
import com.ibm.cic.common.transports.httpclient.ntlm.INTLMAuthGeneratorFactory;
import com.ibm.cic.common.transports.httpclient.ntlm.NTLMAuthGeneratorException;
import com.ibm.cic.common.transports.httpclient.ntlm.NTLMUserCredentials;

/**
 * Creates {@link WinNTLMAuthGenerator} instances, which use the native Windows DLL to generate Type 1 (Negotiate) and Type 3 (Authenticate) NTLM messages.
 *
 */
public class WinNTLMAuthGeneratorFactory implements INTLMAuthGeneratorFactory {
	
    /**
     * Constructor.  This will also ensure initialization of the winNTLMSSP native library, which is loaded in a static block
     * and could fail, so we must test for failure.
     * @throws WindowsCallFailedWithLastErrorCodeException If the winNTLMSSP native library could not be initialized. 
     */
    public WinNTLMAuthGeneratorFactory() throws WindowsCallFailedWithLastErrorCodeException {

    	// Loading here makes a broken native library fail when the factory is built, not at the
    	// first authentication.
    	WinNTLMSSP.loadWindowsDLL();
    	
    }

    /* (non-Javadoc)
	 * @see com.ibm.cic.common.transports.httpclient.ntlm.INTLMAuthGeneratorFactory#createAuthGenerator(com.ibm.cic.common.transports.httpclient.ntlm.NTLMUserCredentials)
	 */
	public INTLMAuthGenerator createAuthGenerator(NTLMUserCredentials userCredentials) throws NTLMAuthGeneratorException {
		
		try {
			
			return new WinNTLMAuthGenerator(userCredentials);
		
		} catch (WindowsCallFailedException e) {
			
			// Wraps the native failure in the interface's exception type; the constructor's only
			// failure is loading the library.
			throw new NTLMAuthGeneratorException(e);
		}
	}
}
