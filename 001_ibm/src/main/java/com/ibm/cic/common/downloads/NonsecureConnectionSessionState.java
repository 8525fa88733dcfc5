package com.ibm.cic.common.downloads;

/**
 * Whether nonsecure (untrusted SSL) connections are allowed for the rest of this session only,
 * without storing the permanent preference.
 */
public class NonsecureConnectionSessionState {

	public static final NonsecureConnectionSessionState INSTANCE = new NonsecureConnectionSessionState();

	private boolean nonsecureMode = false;

	private NonsecureConnectionSessionState() {
	}

	public synchronized boolean isNonsecureMode() {
		return nonsecureMode;
	}

	public synchronized void setNonsecureMode(boolean nonsecureMode) {
		this.nonsecureMode = nonsecureMode;
	}

	/**
	 * Back to the state of a new session: nonsecure mode off.
	 */
	public synchronized void clear() {
		nonsecureMode = false;
	}
}
