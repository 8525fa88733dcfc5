/*
 * Drives a FlexLM Heartbeat so that keep-alive and reconnect work only go ahead while the user is
 * active or the program runs headless. initHeartbeat must be called first: it stores the
 * heartbeat, registers this object with both the heartbeat and the user-activity manager, and
 * applies the interval settings. Until then every other method would hit a null heartbeat. All
 * three reconnect callbacks go through performReconnect, while user-activity events switch the
 * heartbeat between blocked and unblocked.
 */
package com.ibm.cic.licensing.flexlm;

import com.ibm.cic.licensing.common.util.ILicUserActivityEventListener;
import com.ibm.cic.licensing.common.util.LicUserActivityEvent;
import com.ibm.cic.licensing.common.util.LicUserActivityEventManager;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.Logger;
import com.macrovision.flexlm.ConnectionDataAdapter;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.Heartbeat;
import com.macrovision.flexlm.HeartbeatEvent;
import com.macrovision.flexlm.HeartbeatListener;

/*
 * Worker class that listens to Heartbeat events and makes the Heartbeat to do the reconnect
 * and makes the reconnect conditional
 */
public class HeartbeatWorker extends ConnectionDataAdapter implements HeartbeatListener, ILicUserActivityEventListener {
	
	private Heartbeat heartbeat;
	/**
	 * These values are only read in initHeartbeat, so changing them later has no effect on an
	 * already configured heartbeat.
	 */
	private int interval, retryInterval, retryLimit;

	private HeartbeatWorker (int interval, int retryInterval, int retryLimit) {
		this.interval = interval;
		this.retryInterval = retryInterval;
		this.retryLimit = retryLimit;
	}
		
	public HeartbeatWorker() {
		// Uses 120, 120 and -1, which are passed unchanged to the Heartbeat setters.
		this (120, 120, -1);
	}
	
	private void setHearbeatBlocked(boolean heartbeatBlocked) {
		heartbeat.setHeartbeatBlocked(heartbeatBlocked);
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.trace("HeartbeatWorker - HeartbeatBolck set to " + heartbeatBlocked);
		}
	}	
	
	public void initHeartbeat(Heartbeat hrtbt) {
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.trace("HeartbeatWorker - initHeartbeat entered");
		}
		
		heartbeat = hrtbt;		
		
		heartbeat.addHeartbeatListener(this);	
		
		LicUserActivityEventManager.getInstance().addLicUserActivityListener(this);	

		try {
			heartbeat.setHeartbeatInterval(interval);
			heartbeat.setRetryInterval(retryInterval);
			heartbeat.setRetryLimit(retryLimit);
		} catch (FlexlmException e) {
			// A rejected setting surfaces unchecked with only the message text; the
			// FlexlmException is not attached as cause.
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public void reconnectAttempted(HeartbeatEvent event) {
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.trace("reconnectAttempted for License of feature"
				+ event.getFeature().getName());
		}	
		performReconnect();
	}
	
	public void reconnectSucceeded(HeartbeatEvent event) {
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.trace("reconnectSucceeded for License of feature"
				+ event.getFeature().getName());
		}
		performReconnect();	
	}

	public void reconnectFailed(HeartbeatEvent event) {
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.trace("reconnectFailed for License of feature"
				+ event.getFeature().getName());
		}
		performReconnect();
	}

	private void performReconnect() {
		// Proceeds when headless, whatever the UI state. With a UI, it proceeds only if that UI is
		// active; otherwise it returns and leaves the blocked flag as it was.
		if (!LicUserUtils.isRunningHeadless() && !LicUserUtils.isUiActive()) {
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				Logger.trace("performReconnect(): doHeartbeat NOT called as UI is idle");
			}
			return;
		}
		
		// Clears any block set by an earlier idle event before requesting the heartbeat.
		setHearbeatBlocked(false);
		
		heartbeat.doHeartbeat();
		
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.trace("performReconnect(): doHeartbeat called as UI is active");
		}		
	}
	
	public void handleLicUserActivityEvent(LicUserActivityEvent event) {
		// A non-block event unblocks and beats at once. A block event only sets the block and does
		// not call doHeartbeat.
		if (!event.isBlock()) {
			setHearbeatBlocked(false);

			heartbeat.doHeartbeat();

			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				Logger.trace("handleLicUserActivityEvent(): doHeartbeat called as UI is active");
			}
		} else {
			setHearbeatBlocked(true);
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				Logger.trace("handleLicUserActivityEvent(): setHeartbeatBlocked as UI is idle");
			}
		}
	}

}
