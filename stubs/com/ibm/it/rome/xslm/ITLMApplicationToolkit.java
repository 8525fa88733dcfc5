/*
 * Stand-in for the licence metering toolkit com.ibm.it.rome.xslm (the client of the local metering
 * agent that reports licence use to a metering server). Only the members the program calls. No
 * metering agent runs here: every request is answered with the status "agent not running" and no
 * licence is ever granted.
 */
package com.ibm.it.rome.xslm;

import com.ibm.it.rome.xslm.Exceptions.ITLMException;
import com.ibm.it.rome.xslm.Exceptions.ITLMInternalError;
import com.ibm.it.rome.xslm.Exceptions.ITLMInvalidParameterException;

public class ITLMApplicationToolkit {

	private ITLMApplicationToolkit() {
	}

	public static ITLMApplicationToolkit getInstance(String traceLogFile, String traceMessageFile,
			int traceLevel) throws ITLMInternalError, ITLMInvalidParameterException {
		if (traceLogFile == null || traceMessageFile == null) {
			throw new ITLMInvalidParameterException("No trace file given"); //$NON-NLS-1$
		}
		return new ITLMApplicationToolkit();
	}

	/** Requests the basic licence of a product: the agent is not running, so it is not granted. */
	public ITLMApplicationLicense requestBasicLicense(byte[] publisherId, byte[] productId,
			byte[] versionId, byte[] featureId, String userData) throws ITLMException {
		if (publisherId == null || productId == null || versionId == null) {
			throw new ITLMInvalidParameterException("Missing product identification"); //$NON-NLS-1$
		}
		return new ITLMApplicationLicense(ITLMConstants.ITLM_AGENT_NOT_RUNNING);
	}
}
