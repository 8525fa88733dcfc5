/*
 * Stand-in for the licence metering toolkit com.ibm.it.rome.xslm (the client of the local metering
 * agent that reports licence use to a metering server). Only the members the program calls. No
 * metering agent runs here: every request is answered with the status "agent not running" and no
 * licence is ever granted.
 */
package com.ibm.it.rome.xslm;

/** The answer to a licence request: its status, and the licence to release when done. */
public class ITLMApplicationLicense {

	private final int status;

	ITLMApplicationLicense(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void release() {
	}
}
