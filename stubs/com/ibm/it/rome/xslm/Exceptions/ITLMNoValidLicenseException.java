/*
 * Stand-in for the licence metering toolkit com.ibm.it.rome.xslm (the client of the local metering
 * agent that reports licence use to a metering server). Only the members the program calls. No
 * metering agent runs here: every request is answered with the status "agent not running" and no
 * licence is ever granted.
 */
package com.ibm.it.rome.xslm.Exceptions;

public class ITLMNoValidLicenseException extends ITLMException {

	private static final long serialVersionUID = 1L;

	public ITLMNoValidLicenseException(String message) {
		super(message);
	}
}
