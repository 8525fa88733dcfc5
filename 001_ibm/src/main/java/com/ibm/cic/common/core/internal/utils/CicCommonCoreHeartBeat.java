package com.ibm.cic.common.core.internal.utils;

/**
 * A heart beat tracer reports at given intervals. To be interesting the
 * interval should be long enough, when testing longer tasks lengthen this
 * interval.
 */
public class CicCommonCoreHeartBeat {
	/** The last time we beat. */
	private long lastTimeStamp;
	/** The interval a beat should take. */
	private long interval;

	public CicCommonCoreHeartBeat(long interval) {
		super();
		// The first interval is measured from construction, not from the first call to beaten().
		this.lastTimeStamp = System.currentTimeMillis();
		this.interval = interval;
	}

	/**
	 * Checks if <code>interval</code> has expired.
	 * 
	 * @return <code>0</code> if it hasn't expired otherwise the number of
	 *         milliseconds that has expired since the last attempt.
	 */
	public long beaten() {
		long currentTimeStamp = System.currentTimeMillis();
		long elapsed = currentTimeStamp - lastTimeStamp;
		// Strictly greater: an elapsed time equal to the interval still returns 0.
		if (elapsed > interval) {
			lastTimeStamp = currentTimeStamp;
			return elapsed;
		} else {
			return 0;
		}
	}
}
