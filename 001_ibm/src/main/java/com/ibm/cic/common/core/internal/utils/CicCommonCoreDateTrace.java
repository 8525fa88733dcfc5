package com.ibm.cic.common.core.internal.utils;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.Plugin;

/**
 * A <code>CicCommonCorePluginTrace</code> that displays the date and/or time.
 * Useful if you wish to heart beat your application and/or create a poor man's
 * profiler.
 */
public class CicCommonCoreDateTrace extends CicCommonCoreTrace {
	/** A heart beat object to display. */
	private CicCommonCoreHeartBeat heartBeat;

	/**
	 * Creates a new <code>CicCommonCorePluginTrace</code> that displays the
	 * date/time as well as the heart beat.
	 * 
	 * @param plugin
	 *            <code>Plugin</code> object of the plugin requesting tracing
	 *            (non-<code>null</code>)
	 * @param heartBeat
	 *            the object to use for the heart beat (non-<code>null</code>)
	 * 
	 */
	public CicCommonCoreDateTrace(Plugin plugin, CicCommonCoreHeartBeat heartBeat) {
		super(plugin);
		this.heartBeat = heartBeat;
	}

	/**
	 * Creates a new <code>CicCommonCorePluginTrace</code> that displays the
	 * date/time as well as the heart beat.
	 * 
	 * @param plugin
	 *            <code>Plugin</code> object of the plugin requesting tracing
	 *            (non-<code>null</code>)
	 * @param heartBeat
	 *            the object to use for the heart beat
	 * @param option
	 *            used to decide whether tracing should be enabled or not
	 *            (non-<code>null</code>)
	 * 
	 */
	public CicCommonCoreDateTrace(Plugin plugin, CicCommonCoreHeartBeat heartBeat, String option) {
		super(plugin, option);
		this.heartBeat = heartBeat;
	}

	/** @return returns "hours:minutes:seconds.thousandths" */
	protected String getTimeStamp() {
		try {
			// A new formatter per call because SimpleDateFormat is not thread-safe; any failure
			// falls back to raw epoch milliseconds.
			DateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
			return formatter.format(new Date());
		} catch (Exception e) {
			return Long.toString(System.currentTimeMillis());
		}
	}

	/** Similar to <code>println</code> but doesn't require a user message. */
	public void heartbeat() {
		// An empty message prints no user line, so this emits only the heartbeat line, and only
		// once the interval has passed.
		if (enabled)
			println("");
	}

	/**
	 * If successful prints:
	 * <p>
	 * 
	 * <pre>
	 * HEARTBEAT elapsed [seconds]: [current time stamp]
	 * </pre>
	 * 
	 * </p>
	 * <p>
	 * followed by
	 * </p>
	 * <p>
	 * 
	 * <pre>
	 * [current time stamp]:[user message]
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param userMsg
	 *            the message to print.
	 */
	public void println(String userMsg) {
		if (enabled) {
			if (heartBeat != null) {
				// beaten() resets the heart beat's timestamp when it reports, so each expired
				// interval is printed once.
				long beaten = heartBeat.beaten();
				if (beaten > 0) {
					// beaten is in milliseconds; integer division truncates, so 2999 ms prints as
					// elapsed 2.
					String msg = MessageFormat.format("HEARTBEAT elapsed {0}: {1}", Long.toString(beaten / 1000), getTimeStamp()); //$NON-NLS-1$
					super.println(msg);
				}
			}

			// Skipping empty messages is what lets heartbeat() pass "" without printing a bare
			// timestamp; a null message throws here.
			if (userMsg.length() > 0) {
				String msg = MessageFormat.format("{0}:{1}", getTimeStamp(), userMsg); //$NON-NLS-1$
				super.println(msg);
			}
		}
	}
}
