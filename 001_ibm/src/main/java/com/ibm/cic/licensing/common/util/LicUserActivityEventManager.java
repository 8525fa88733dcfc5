/*
 * Keeps one shared manager that records the latest UI activity state and passes each activity
 * event to the registered listeners; callers reach it through getInstance.
 */
package com.ibm.cic.licensing.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the UI activity changes to the registered listeners and remembers whether the UI is
 * active.
 */
public class LicUserActivityEventManager {

	private static LicUserActivityEventManager instance = null;

	private final List listeners = new ArrayList();

	/**
	 * Starts true, so the UI counts as active until a blocking event arrives.
	 */
	private boolean uiActive = true;

	public static synchronized LicUserActivityEventManager getInstance() {
		if (instance == null) {
			instance = new LicUserActivityEventManager();
		}
		return instance;
	}

	public synchronized void addLicUserActivityListener(ILicUserActivityEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeLicUserActivityListener(ILicUserActivityEventListener listener) {
		listeners.remove(listener);
	}

	public void fireAfterUserActivityChange(LicUserActivityEvent event) {
		ILicUserActivityEventListener[] current;
		// The state and a copy of the listeners are taken under the lock, but the listeners run
		// outside it, so one may add or remove listeners without changing this round.
		synchronized (this) {
			uiActive = !event.isBlock();
			current = (ILicUserActivityEventListener[]) listeners
					.toArray(new ILicUserActivityEventListener[listeners.size()]);
		}
		for (int i = 0; i < current.length; i++) {
			current[i].handleLicUserActivityEvent(event);
		}
	}

	public synchronized boolean isUiActive() {
		return uiActive;
	}
}
