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

/**
 * Handles the FLEXnet heartbeat events that require an action. Heartbeats are
 * blocked when the UI is idle.
 */
public class HeartbeatWorker extends ConnectionDataAdapter implements HeartbeatListener,
                ILicUserActivityEventListener {

    private Heartbeat heartbeat;

    private int retryLimit;

    private int retryInterval;

    private int interval;

    private HeartbeatWorker(int interval, int retryInterval, int retryLimit) {
        this.interval = interval;
        this.retryInterval = retryInterval;
        this.retryLimit = retryLimit;
    }

    /**
     * Constructor
     */
    public HeartbeatWorker() {
        // Defaults: interval 0, retry every 2 * 60 = 120 time units between reconnect attempts,
        // and a retry limit of -1; these values are passed to the Heartbeat unchanged in
        // initHeartbeat.
        this(0, 2 * 60, -1);
    }

    /**
     * Sets the heartbeat to blocked when the UI is idle or resets the block
     * when the UI is active.
     * 
     * @param blocked
     *            True if heartbeat is block
     */
    private void setHearbeatBlocked(boolean blocked) {
        heartbeat.setHeartbeatBlocked(blocked);
        if (Logger.isTracing(Logger.DEBUG_METHODS)) {
            Logger.trace("setHearbeatBlocked() - heartbeat blocked: " + blocked); //$NON-NLS-1$
        }

    }

    /**
     * Registers this worker as heartbeat and user activity listener and applies
     * the heartbeat settings.
     * 
     * @param hb
     *            The Heartbeat instance to set the data to.
     */
    public void initHeartbeat(Heartbeat hb) {

        if (Logger.isTracing(Logger.DEBUG_METHODS)) {
            Logger.trace("HeartbeatWorker - initHeartbeat called (" + interval + ", " + retryInterval + ", " + retryLimit + ")"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        }

        // Must be called before any listener callback or performReconnect, since every other
        // method dereferences heartbeat and would throw NullPointerException while it is still
        // null.
        this.heartbeat = hb;

        heartbeat.addHeartbeatListener(this);

        // Registered after the heartbeat field is set, so an activity event arriving right away
        // already finds a heartbeat to block or unblock.
        LicUserActivityEventManager.getInstance().addLicUserActivityListener(this);
        if (Logger.isTracing(Logger.DEBUG_METHODS)) {
            Logger.trace("HeartbeatWorker - addLicUserActivityListener() called"); //$NON-NLS-1$
        }

        // The settings are applied after both listeners are registered; if a setter fails, the
        // listeners stay registered and callbacks may still arrive.
        try {
            heartbeat.setHeartbeatInterval(interval);
            heartbeat.setRetryInterval(retryInterval);
            heartbeat.setRetryLimit(retryLimit);
        } catch (FlexlmException e) {
            // Only the message is kept; the FlexlmException cause and its stack trace are dropped.
            throw new RuntimeException(e.getMessage());
        }

    }

    /**
     * Called when a reconnect is attempted
     * 
     * @param event
     *            The event that is fired
     */
    public void reconnectAttempted(HeartbeatEvent event) {
        if (Logger.isTracing(Logger.DEBUG_METHODS)) {
            Logger.trace("reconnectAttempted for License of feature " + event.getFeature().getName()); //$NON-NLS-1$
        }
        // Attempted, succeeded and failed reconnects are all handled the same way, by sending a
        // heartbeat only if the UI is active.
        performReconnect();
    }

    /**
     * Called when a reconnect succeeded
     * 
     * @param event
     *            The event that is fired
     */
    public void reconnectSucceeded(HeartbeatEvent event) {
        if (Logger.isTracing(Logger.DEBUG_METHODS)) {
            Logger.trace("reconnectSucceeded for License of feature " + event.getFeature().getName()); //$NON-NLS-1$
        }
        performReconnect();
    }

    /**
     * Called when a reconnect failed
     * 
     * @param event
     *            The event that is fired
     */
    public void reconnectFailed(HeartbeatEvent event) {
        if (Logger.isTracing(Logger.DEBUG_METHODS)) {
            Logger.trace("reconnectFailed for License of feature " + event.getFeature().getName()); //$NON-NLS-1$
        }
        performReconnect();
    }

    /**
     * Helper method for reconnect
     */
    private void performReconnect() {
        // When the UI is idle, the blocked state is left as it is and no heartbeat is sent.
        if (LicUserUtils.isUiActive()) {
            // The block is lifted before doHeartbeat so the heartbeat is not suppressed by an
            // earlier idle block.
            setHearbeatBlocked(false);
            heartbeat.doHeartbeat();
            if (Logger.isTracing(Logger.DEBUG_METHODS)) {
                Logger.trace("performReconnect(): heartbeat sent to server as UI is active"); //$NON-NLS-1$
            }
        } else {
            if (Logger.isTracing(Logger.DEBUG_METHODS)) {
                Logger.trace("performReconnect(): no heartbeat sent as UI is idle"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Handles the event for idle UI. Blocks the heartbeat when the UI is idle
     * and resets the block when the UI becomes active again.
     */
    public void handleLicUserActivityEvent(LicUserActivityEvent event) {
        // A non-blocking event means the UI became active, so a heartbeat is sent right away
        // instead of waiting for the next interval.
        if (!event.isBlock()) {
            setHearbeatBlocked(false);
            heartbeat.doHeartbeat();
            if (Logger.isTracing(Logger.DEBUG_METHODS)) {
                Logger.trace("handleLicUserActivityEvent(): heartbeat sent to server as UI is active"); //$NON-NLS-1$
            }
        } else {
            setHearbeatBlocked(true);
            if (Logger.isTracing(Logger.DEBUG_METHODS)) {
                Logger.trace("handleLicUserActivityEvent(): no heartbeat sent as UI is idle"); //$NON-NLS-1$
            }
        }
    }
}
