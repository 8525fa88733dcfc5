/*
 * Stand-in for the licence metering toolkit com.ibm.it.rome.xslm (the client of the local metering
 * agent that reports licence use to a metering server). Only the members the program calls. No
 * metering agent runs here: every request is answered with the status "agent not running" and no
 * licence is ever granted.
 */
package com.ibm.it.rome.xslm;

public interface ITLMConstants {

	/** Feature id of a request that names no feature (8 zero bytes). */
	public static final byte[] ITLM_ID_NO_FEATURE = new byte[8];

	/** Status: the metering agent is not running on this machine. */
	public static final int ITLM_AGENT_NOT_RUNNING = 0x10001;
}
