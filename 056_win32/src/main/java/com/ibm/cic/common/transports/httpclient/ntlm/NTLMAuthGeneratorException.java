package com.ibm.cic.common.transports.httpclient.ntlm;

/**
 * Thrown when an NTLM message or generator could not be created.
 */
public class NTLMAuthGeneratorException extends Exception {

	private static final long serialVersionUID = 1L;

	public NTLMAuthGeneratorException(Throwable cause) {
		super(cause);
	}

	public NTLMAuthGeneratorException(String message, Throwable cause) {
		super(message, cause);
	}
}
