/*
 * Tracks whether the user has touched the UI and reports the result to the licensing code every
 * two minutes. startTrackingUIActivity installs display-wide filters for key presses, mouse clicks
 * and mouse moves that set a shared flag. When PolicyManager.isFlexEnabled is true, it also
 * schedules a TimerTask on the licensing timer. Each tick fires an unblock event and clears the
 * flag if activity was seen since the previous tick, and a block event otherwise.
 * isTrackerScheduled stops scheduleUITracker from scheduling twice; cancelUItrackingActivity and
 * resumeUItrackingActivity stop and restart the schedule.
 */
package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.util.LicUserActivityEvent;
import com.ibm.cic.licensing.common.util.LicUserActivityEventManager;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.Logger;
import com.ibm.cic.licensing.common.util.PolicyManager;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class UiActivityTracker {

	private static final int timerDelay = 0; 
	/**
	 * 2 * 60 * 1000 = 120000 ms, so each tick covers two minutes of input; with timerDelay 0 the
	 * first tick runs at once.
	 */
	private static final int timerInterval = 2 * 60 * 1000; 

	private static final UserActivityListener uiListener = new UserActivityListener();
	private static boolean isTrackerScheduled = false;

	static class UserActivityListener implements Listener {

		/**
		 * Starts true, so the first tick, which runs immediately, reports the UI as active before
		 * any input arrives.
		 */
		private boolean uiActive = true; 

		public UserActivityListener() {
			super();
		}

		public void handleEvent(Event event) {
			uiActive = true; 
		}

		public boolean isUiActive() {
			return uiActive;
		}
		
		public void setUiActive(boolean uiActive) {
			this.uiActive = uiActive;
		}

	}

	/* hooks UI activity listener so we can track user UI activity
	 * queues thread to monitor this activity
	 */
	public static void startTrackingUIActivity() {
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.trace("UiActivityTracker - startTrackingUIActivity entered");
		}
		// getCurrent returns a display only on a UI thread; UIEarlyStartup reaches this method
		// through asyncExec on the workbench display.
		Display display = Display.getCurrent();
		if (display != null) {
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				Logger.trace("UiActivityTracker - got display: " + display);
			}
			// Display filters see these events for every widget, so input anywhere in the
			// application counts as activity.
			display.addFilter(SWT.KeyDown, uiListener);
			display.addFilter(SWT.MouseDown, uiListener);
			display.addFilter(SWT.MouseMove, uiListener);
		}
		else {
			Logger.logNtrace(Logger.WARNING, "UiActivityTracker - get display returned NULL (headless), NO UI LISTENER");
		}
		if (PolicyManager.isFlexEnabled()) {
	  		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
	  			Logger.trace("UiActivityTracker - Flexlm is enabled, schedule UI tracking.");
	  		}
	  		scheduleUITracker();
		}
		else {
	  		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
	  			Logger.trace("UiActivityTracker - PolicyManager.isFlexEnabled() returned false, NO UIactivityTracking!");
	  		}
		}
	}

	/*
	 * thread to monitor UI activity
	 */
	private static void scheduleUITracker() {
		if (isTrackerScheduled){
	  		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
	  			Logger.trace("UiActivityTracker() - tracker already scheduled.");
	  		}
			return;
		}
		TimerTask worker = new TimerTask() {

			public void run() {
				// This runs on the timer's thread and reads a flag that the listener writes on the
				// UI thread.
				if (uiListener.isUiActive()) {
					if (Logger.isTracing(Logger.DEBUG_METHODS)) {
						Logger.trace("UiActivityTracker() - User activity captured, UI is alive");
					}
					LicUserActivityEvent unblockEvent = new LicUserActivityEvent(this, false);
					LicUserActivityEventManager.getInstance().fireAfterUserActivityChange(unblockEvent);
					// Clearing the flag starts a new window. For example, input at 30 s makes the
					// 120 s tick send unblock; with no further input before 240 s, that tick sends
					// block.
					uiListener.setUiActive(false);
				}
				else {
					if (Logger.isTracing(Logger.DEBUG_METHODS)) {
						Logger.trace("UiActivityTracker() - No user activity, UI is idle");
					}
					LicUserActivityEvent blockEvent= new LicUserActivityEvent(this, true);
					LicUserActivityEventManager.getInstance().fireAfterUserActivityChange(blockEvent);
				}
			}
		};
		Timer tracker = LicUserUtils.getTimer();
		// schedule with a period uses fixed-delay repetition, so the first run happens after
		// timerDelay and each later run about timerInterval after the previous one.
		tracker.schedule(worker, timerDelay, timerInterval);
  		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
  			Logger.trace("UiActivityTracker - tracker scheduled");
  		}
		isTrackerScheduled = true;
	}

	/* cancels thread monitoring UI activity
	 */
	public static void cancelUItrackingActivity() {
  		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
  			Logger.trace("UiActivityTracker - cancelling tracker schedule.");
  		}
		if (!isTrackerScheduled) {
	  		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
	  			Logger.trace("UiActivityTracker - tracker not scheduled.");
	  		}
			return;
		}
		// Cancels through LicUserUtils rather than through the task, then clears the flag so that
		// resumeUItrackingActivity can schedule again.
		LicUserUtils.cancelTimer();
		isTrackerScheduled = false;
	}

	/* restart UI activity tracking timer
	 */
	public static void resumeUItrackingActivity() {
  		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
  			Logger.trace("UiActivityTracker - resuming tracker schedule");
  		}
		// Goes through the same guard, so resuming while a task is already scheduled does nothing.
		scheduleUITracker();
	}

}
