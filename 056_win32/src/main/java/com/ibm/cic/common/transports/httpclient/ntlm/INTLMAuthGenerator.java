package com.ibm.cic.common.transports.httpclient.ntlm;

/**
 * Generates the client's NTLM messages of one handshake: the Negotiate (Type 1) message, then the
 * Authenticate (Type 3) message answering the server's Challenge (Type 2).
 */
public interface INTLMAuthGenerator {

	/**
	 * @return the Negotiate (Type 1) message to send to the server.
	 */
	public byte[] genType1Message() throws NTLMAuthGeneratorException;

	/**
	 * @param challengeMessage the Challenge (Type 2) message received from the server
	 * @return the Authenticate (Type 3) message to send to the server.
	 */
	public byte[] genType3Message(byte[] challengeMessage) throws NTLMAuthGeneratorException;

	/**
	 * @return <code>true</code> if the details of this authentication should be logged.
	 */
	public boolean isLoggingDetails();
}
