/*
 * Runs a suspend, interrupted-countdown and retry state machine for nested download work, in which
 * every state change takes effect at once. begin and end count nesting levels; only the outermost
 * pair enters the normal and done states, and setState drops changes while no level is open.
 * Worker threads call checkWait, which holds this object's monitor and hands off to the current
 * state. The normal state returns at once, the suspended state waits until a state change calls
 * notifyAll, and the interrupted state waits in 800 ms steps until its deadline. UI actions run a
 * Runnable that passes control to the current state's callback, which picks the next state through
 * setState.
 */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class SuspendMultiResume extends SuspendResume {

	/**
	 * Nesting depth of open begin calls; setState and checkWait do nothing while it is 0.
	 */
	private int level = 0;
	
	abstract static class BasicState extends State {
		boolean active = false; 
		public void enter() {
			active = true;
		}
		public void checkWait() {
		}
		
		public void leave() {
			active = false;
		}

		protected boolean isActive() {
			return active;
		}


		public void onSuspendResumeCallback() {
		}
		
		/**
		 * Drops the package and the outer class:
		 * com.ibm.cic.common.downloads.SuspendMultiResume$SuspendState gives SuspendState.
		 */
		public String toString() {
			String clsName = getClass().getName();
			int i = clsName.lastIndexOf('.');
			String simpleName = i == -1 ? clsName : clsName.substring(i + 1);
			int j = simpleName.lastIndexOf('$');
			simpleName = j==-1 ? simpleName : simpleName.substring(j+1);
			return simpleName;
		}
	}
	/**
	 * Starting state, and the state setState uses when given null; its enter and leave only flip
	 * its own active flag.
	 */
	private static final State NULL_STATE = new BasicState() { };
	private State state = NULL_STATE;
	
	private long retryCount = 0;
	
	/**
	 * Set by the outermost begin and cleared by the outermost end; sleeping states poll it so that
	 * canceled work stops waiting.
	 */
	private IHasIsCanceled canceledMonitor;

	private static final Logger log = Logger.getLogger(SuspendMultiResume.class, ComIbmCicCommonCorePlugin.getDefault());
	

	private static void setUiState(int state, String text) {
		getLog().debug("SuspendResumeUI: setState({0},{1})", getStateName(state), text); //$NON-NLS-1$
		getUI().setState(state, text);
	}

	private void setUiAction(int action, Runnable callback) {
		getLog().debug("SuspendResumeUI: setAction({0},{1})", getActionName(action), callback); //$NON-NLS-1$
		getUI().setAction(action, callback);
	}

	private static void disableUiAction() {
		getLog().debug("SuspendResumeUI: disableAction()"); //$NON-NLS-1$
		getUI().disableAction();
	}

	SuspendMultiResume() {
		
	}

	
	class NormalState extends BasicState {
		public void enter() {
			super.enter();
			retryCount = 0;
			setUiState(1, null);
			setUiAction(1, getSuspendResumeCallback());
		}
		public void onSuspendResumeCallback() {
			setState(getSuspendState());
		}
	}
	
	/**
	 * States that block the worker. They wait on the outer object's monitor, which checkWait
	 * holds, so waiting releases it and lets UI callbacks call setState; leave wakes every waiter.
	 */
	class SleepState extends BasicState {
		public void checkWait() {
			if(canceledMonitor.isCanceled()) {
				getLog().debug("Returning immediately because canceled was requested"); //$NON-NLS-1$
				return;
			}

			try {
				sleep();
			}
			catch (InterruptedException e) {
				ComIbmCicCommonCorePlugin.getTrace().catching(e);
			}
		}
		
		protected void sleep() throws InterruptedException {
			SuspendMultiResume.this.wait();
		}

		public void leave() {
			super.leave();
			// threads may be waiting for us to be leaving the state
			// to give up and check
			SuspendMultiResume.this.notifyAll();
		}	
	}
	
	/**
	 * Shows suspended with a resume action; workers wait with no timeout until a state change
	 * wakes them, and resume enters a fresh NormalState.
	 */
	class SuspendState extends SleepState {
		public void enter() {
			super.enter();
			setUiState(4, null);
			setUiAction(2, getSuspendResumeCallback());
		}
		
		public void onSuspendResumeCallback() {
			setState(getNormalState());
		}
	}
	
	class InterruptedState extends SleepState {
		final long endTime;
		long lastReportedRemainingSeconds;
		
		
		InterruptedState(long retryTimeout) {
			endTime = System.currentTimeMillis() + retryTimeout;
		}
		
		private synchronized void reportRemainingSeconds() {
			// Rounds down to whole seconds: 125400 ms left gives 125, shown as 2 minutes 5
			// seconds; 60 or less uses the seconds-only message. An unchanged value is not resent.
			long remainingSeconds = getRemaining() / 1000L;
			if (remainingSeconds == lastReportedRemainingSeconds) {
				return;
			}

			String msg;
			if (remainingSeconds > 60) {
				msg = NLS
						.bind(Messages.SuspendResume_remaining_mm_secs,
								new Long(remainingSeconds / 60), new Long(remainingSeconds % 60));
			}
			else {
				msg = NLS
						.bind(Messages.SuspendResume_remaining_seconds, new Long(remainingSeconds));
			}
			setUiState(3, msg);
			lastReportedRemainingSeconds = remainingSeconds;
		}
		
		
		private long getRemaining() {
			return endTime - System.currentTimeMillis(); 
		}
		
		public void enter() {
			super.enter();
			setUiAction(3, getSuspendResumeCallback());
			reportRemainingSeconds();
		}


		
		protected void sleep() throws InterruptedException {
			long toGo;
			while (true) {
				SuspendMultiResume.this.wait(800);
				
				// leave cleared the flag, so another thread, such as a UI action, already replaced
				// this state while it slept.
				if (!isActive()) {
					return;
				}

				// Besides returning, a cancel seen here moves the machine to CancelState through
				// the outer cancel().
				if(canceledMonitor.isCanceled()) {
					getLog().debug("Returning immediately because canceled was requested"); //$NON-NLS-1$
					cancel();
					return;
				}
				
				toGo = getRemaining();
				// Deadline passed: the worker leaves checkWait in RetryState, and retryCount goes
				// up by one.
				if (toGo <= 0) {
					if (isActive()) {
						setState(getRetryState());
					}
					return;
				}
				reportRemainingSeconds();
			}
		}
		

		
		public void onSuspendResumeCallback() {
			setState(getRetryState());
		}
	}	
	
	/**
	 * Extends State, not BasicState, so super.enter does nothing and checkWait never blocks; shows
	 * retrying with a suspend action.
	 */
	class RetryState extends State {
		public void enter() {
			super.enter();
			setUiState(2, null);
			setUiAction(1, getSuspendResumeCallback());
		}

		public void onSuspendResumeCallback() {
			setState(getSuspendState());
		}
	}

	static class EndState extends State {
	}
	
	static class DoneState extends EndState {
		public void enter() {
			super.enter();
			setUiState(1, null);
			disableUiAction();
		}
	}
	
	static class CancelState extends EndState {
	}
	
	private State getNormalState() {
		return new NormalState();

	}

	private State getSuspendState() {
		return new SuspendState();

	}

	private State getInterruptedState(long retryTimeout) {
		return new InterruptedState(retryTimeout);

	}

	private State getRetryState() {
		retryCount++;

		return new RetryState();

	}

	private State getDoneState() {
		return new DoneState();
	}
	private State getCenacelState() {
		return new CancelState();
	}
	
	private static ISuspendResumeUI getUI() {
		return SuspendResumeUI.INSTANCE.getUI();
	}
	
	/**
	 * The old state's leave runs before the new state's enter, both under the monitor, so
	 * SleepState.leave can wake sleepers that then find themselves inactive.
	 */
	private synchronized void setState(State newState) {
		if (level == 0) {
			getLog().debug("Ignoring SuspendMultiResume.setState(): {0}", //$NON-NLS-1$
					this);
			return;
		}
		getLog().debug("Enter SuspendMultiResume.setState(): {0}", //$NON-NLS-1$
				this);
		if(newState == null)
			newState = NULL_STATE;
		this.state.leave();
		this.state = newState;
		this.state.enter();
		getLog().debug("Leave SuspendMultiResume.setState(): {0}", //$NON-NLS-1$
		this);
	
	}

	private void runSuspendResumeCallback() {
		state.onSuspendResumeCallback();
	}
	
	private void setInterruptedWithTimeout(long timeout) {
		getLog().debug("Enter SuspendMultiResume.setInterruptedWithTimeout({0}): {1}", new Long(timeout), this); //$NON-NLS-1$
		setState(getInterruptedState(timeout));
		
	}

	/**
	 * Only the outermost begin resets the machine; level rises first so that setState accepts the
	 * normal state. For example, begin, begin, end, end takes level through 1, 2, 1, 0.
	 */
	public synchronized void begin(IHasIsCanceled isCanceledCheck) {
		level++;
		if (level == 1) {
			getLog().debug("Enter SuspendMultiResume.begin(): {0}", //$NON-NLS-1$
					this);
			setState(getNormalState());
			this.canceledMonitor = isCanceledCheck;
		} else if (level > 1) {
			getLog().debug("Ignoring SuspendMultiResume.begin(): {0}", this); //$NON-NLS-1$
		}
	}

	/**
	 * The done state is set before the decrement, while level is still 1, because setState drops
	 * changes at level 0.
	 */
	public synchronized void end() {
		if(level<=0) {
			getLog().error("SuspendMultiResume.end(): no matching begin call");
		}
		if (level == 1) {
			getLog().debug(
					"Enter SuspendMultiResume.end(): {0}: setting Done state.", //$NON-NLS-1$
					this);
			setState(getDoneState());
			this.canceledMonitor = null;
		} else {
			getLog().debug("Ignoring SuspendMultiResume.end(): {0}.", this); //$NON-NLS-1$
		}
		level--;
	}

	/**
	 * Has no effect here; NormalState is entered only by begin and by the resume callback.
	 */
	public void setNormalState() {
	}


	private static String  lastCheckWaitLogKey = null;
	private static String  lastCheckWaitLogThis = null;
	private static int checkWaitNotLoggedCount = 0;
	/**
	 * Drops a message whose key and object text match the last one logged, so a polling worker
	 * logs once until its toString changes; the dropped messages are counted.
	 */
	private static void checkWaitLog(String key, Object o) {
		if(!log.isDebugLoggable()) {
			return;
		}
		if(key.equals(lastCheckWaitLogKey)) {
			String thisString = o.toString();
			if(thisString.equals(lastCheckWaitLogThis)) {
				checkWaitNotLoggedCount++;
				return;
			}
		}
		log.debug(key, o);
		lastCheckWaitLogKey = key;
		lastCheckWaitLogThis = o.toString();
		checkWaitNotLoggedCount = 0;
	}
	
	/**
	 * Every other message goes through here, so any pending drop count is written first, and the
	 * next checkWait message logs again.
	 */
	private static Logger getLog() {
		if(log.isDebugLoggable() && checkWaitNotLoggedCount>0) {
			log.debug("{0} duplicate check wait log messages not displayed", new Integer(checkWaitNotLoggedCount)); //$NON-NLS-1$
		}
		checkWaitNotLoggedCount = 0;
		lastCheckWaitLogKey = null;
		lastCheckWaitLogThis = null;
		return log;
	}
	
	public synchronized void checkWait() {
		if (level == 0) {// ignore on level 0 
			checkWaitLog("Ignoring SuspendMultiResume.checkWait(): {0}", this); //$NON-NLS-1$
			return;
		}
		
		checkWaitLog("Enter SuspendMultiResume.checkWait(): {0}", this); //$NON-NLS-1$

		state.checkWait();
		
		checkWaitLog("Leaving SuspendMultiResume.checkWait(): {0}", this); //$NON-NLS-1$

	}
	
	
	/**
	 * While already interrupted, the running countdown is kept and the UI is not asked; if the UI
	 * refuses, nothing changes and false is returned.
	 */
	public synchronized boolean requestInterruptedState(long timeout) {
		if(state instanceof InterruptedState) {
			return true;
		}
		if(!getUI().requestInterruptedState()) {
			return false;
		}
		setInterruptedWithTimeout(timeout);
		return true;
	}

	
	public synchronized void cancel() {
		if (state instanceof CancelState) {
			return;
		}
		setState(getCenacelState());

	}


	/**
	 * Each call makes a new Runnable, which acts on whichever state is current when it runs.
	 */
	private Runnable getSuspendResumeCallback() {
		return new Runnable() {
			public void run() {
				SuspendMultiResume.this.runSuspendResumeCallback();
			}
		};
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(100);
	
		sb.append("state=");
		sb.append(state != null ? state.toString() : "null");
	
		sb.append(" level=");
		sb.append(level);
	
		sb.append(" isCancelled=");
		if(canceledMonitor !=null)
			sb.append(canceledMonitor.isCanceled());
		else 
			sb.append((Object)null);
	
		sb.append(" retryCount=");
		sb.append(retryCount);
	
		return sb.toString();
	}

}
