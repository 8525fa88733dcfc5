package com.ibm.cic.licensing.flexlm;

import com.ibm.cic.licensing.common.util.ILicUserActivityEventListener;
import com.ibm.cic.licensing.common.util.LicUserActivityEvent;
import com.ibm.cic.licensing.common.util.LicUserActivityEventManager;
import com.ibm.cic.licensing.common.util.Logger;
import com.ibm.rcl.ibmratl.LicenseControl;

/**
 * Listens to UI activity while products are checked out and calls the license
 * control's doHeartbeat method on each non-blocked activity event.
 */
public class TLHeartbeatListener implements ILicUserActivityEventListener {

	/**
	 * Count of checked-out products sharing the one listener; it is 0 exactly when the listener is
	 * not attached to the event manager.
	 */
	private static int _noOfCheckedOutProducts = 0;
	// although the class supposed to be used as singleton, we shall have a static instance
	// reference to ensure, we have a singleton
	private static TLHeartbeatListener _instance = null;

	/* Singleton class */
	private TLHeartbeatListener() {
	}

	/* Attach ourself with UI activity listener */
	public static void registerToUserActivityListener() {
		if (null == _instance) {
			_instance = new TLHeartbeatListener();
		}
		// Only the first checkout (count going 0 to 1) adds the listener, so later checkouts never
		// add the same instance twice.
		if (_noOfCheckedOutProducts == 0) {
			LicUserActivityEventManager.getInstance().addLicUserActivityListener(_instance);
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				Logger.logNtrace("Registered hearbeatListener to UI activity."); //$NON-NLS-1$
			}
		}
		_noOfCheckedOutProducts++;
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.logNtrace("Incremented active CO products=" + _noOfCheckedOutProducts); //$NON-NLS-1$
		}
	}

	/* Detach ourselves from UI activity listener */
	public static void deRegisterToUserActivityListener() {
		if (null == _instance) {
			_instance = new TLHeartbeatListener();
		}
		// Each deregister undoes one register; calls must pair up, or the listener is removed
		// while products are still checked out.
		_noOfCheckedOutProducts--;
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.logNtrace("Decremented active CO products=" + _noOfCheckedOutProducts); //$NON-NLS-1$
		}

		//only remove listener when there is no product to be checked in. 
		if (_noOfCheckedOutProducts <= 0) {
			// Clamps the count so a deregister with nothing checked out cannot leave it negative,
			// which would make the next register skip adding the listener.
			_noOfCheckedOutProducts = 0;
			LicUserActivityEventManager.getInstance().removeLicUserActivityListener(_instance);
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				Logger.logNtrace("De-registered hearbeatListener to UI activity."); //$NON-NLS-1$
			}
		}
	}

	/**
	 * do heart beat based on UI receives user event
	 */
	@Override
	public void handleLicUserActivityEvent(LicUserActivityEvent evt) {
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.logNtrace("Flex Hear beat listener received UI activity event"); //$NON-NLS-1$
		}

		// Blocked events send no heartbeat at all; only non-blocked activity reaches doHeartbeat.
		if (evt.isBlock()) {
			/*
			 * do not perform heart beat while the event is blocked
			 */
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				Logger.trace("handleLicUserActivityEvent(): setHeartbeatBlocked as UI is idle"); //$NON-NLS-1$
			}
		} else {
			// do heart beat 
			LicenseControl licControl = FlexCheck.getLicenseControl();
			// With no license control, the event is logged as an error and otherwise ignored.
			if (null != licControl) {
				int ret = licControl.doHeartbeat();
				Logger.trace("handleLicUserActivityEvent(): doHeartbeat returned " + ret); //$NON-NLS-1$
			} else {
				Logger.logNtrace(Logger.ERROR, "handleLicUserActivityEvent(): unable to get license control"); //$NON-NLS-1$
			}
		}
	}
}
