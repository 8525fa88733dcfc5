package com.ibm.cic.common.transports.httpclient.ntlm;

/**
 * Creates the {@link INTLMAuthGenerator} for a user's NTLM credentials.
 */
public interface INTLMAuthGeneratorFactory {

	public INTLMAuthGenerator createAuthGenerator(NTLMUserCredentials userCredentials) throws NTLMAuthGeneratorException;
}
