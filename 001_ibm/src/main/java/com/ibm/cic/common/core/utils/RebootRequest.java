package com.ibm.cic.common.core.utils;

/**
 * Records that an operation needs a reboot, and whether the reboot is to be done at the end of
 * the session (now) or left to the user (later). Now is the default.
 */
public class RebootRequest {

	private static boolean set;
	private static boolean rebootNow = true;

	/** A reboot is needed. */
	public static synchronized void set() {
		set = true;
	}

	public static synchronized boolean isSet() {
		return set;
	}

	public static synchronized void setRebootNow() {
		rebootNow = true;
	}

	public static synchronized void setRebootLater() {
		rebootNow = false;
	}

	public static synchronized boolean getRebootNow() {
		return rebootNow;
	}

	/** A reboot is needed and is to be done now. */
	public static synchronized boolean shouldRebootNow() {
		return set && rebootNow;
	}
}
