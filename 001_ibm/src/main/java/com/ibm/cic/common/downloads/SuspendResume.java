/*
 * Handles suspend, interrupted-countdown and retry for download work as a state machine in which
 * UI actions and API calls queue a pending next state, and the worker thread adopts it on its next
 * checkWait. enterNextState runs the pending state's enter immediately, so the UI shows a change
 * before the worker acts on it. The worker blocks inside the adopted state's checkWait while
 * suspended or counting down. Nested begin and end calls are counted, and only the outermost pair
 * moves to the normal and done states. INSTANCE holds the shared object, which is a
 * SuspendMultiResume when either user option selects it.
 */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Instances of this class may be shared across threads.
 * 
 */
public class SuspendResume {

	private static final String SUSPENDED = "suspended"; //$NON-NLS-1$
	private static final String RETRYING = "retrying"; //$NON-NLS-1$
	private static final String NORMAL = "normal"; //$NON-NLS-1$
	private static final String INTERRUPTED = "interrupted"; //$NON-NLS-1$

	private static final String RESUME = "resume"; //$NON-NLS-1$
	private static final String RETRY = "retry"; //$NON-NLS-1$
	private static final String SUSPEND = "suspend"; //$NON-NLS-1$
	private static final String UNKNOWN = "unknown";

	private int level = 0;
	/**
	 * Null until the first checkWait adopts a pending state; UI actions are ignored while it is
	 * null.
	 */
	private State state = null;
	/**
	 * Pending state; null means nothing is queued.
	 */
	private State nextState = null;
	private long retryCount = 0;
	private IHasIsCanceled canceledMonitor;

	/**
	 * Hooks called by the machine, each a no-op by default; toString keeps the part after the last
	 * '.' and '$', so SuspendResume$RetryState gives RetryState.
	 */
	abstract static class State {
		public void enter() {
		}

		public void checkWait() {
		}

		public void leave() {
		}

		public void onSuspendResumeCallback() {
		}
		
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
	 * Names UI action ids for log messages: 1 suspend, 2 resume, 3 retry, any other value unknown;
	 * getStateName likewise maps 1 normal, 2 retrying, 3 interrupted, 4 suspended.
	 */
	public static String getActionName(int actionId) {
		String action;
		switch (actionId) {
		case 1:
			action = SUSPEND;
			break;
		case 3:
			action = RETRY;
			break;
		case 2:
			action = RESUME;
			break;
		default:
			action = UNKNOWN;
			break;
		}
		return action;
	}

	public static String getStateName(int stateId) {
		String state;
		switch (stateId) {
		case 1:
			state = NORMAL;
			break;
		case 2:
			state = RETRYING;
			break;
		case 3:
			state = INTERRUPTED;
			break;
		case 4:
			state = SUSPENDED;
			break;
		default:
			state = UNKNOWN;
			break;
		}
		return state;
	}

	private static void setUiState(int state, String text) {
		getLog().debug("SuspendResumeUI: setState({0},{1})", getStateName(state), //$NON-NLS-1$
				text);
		getUI().setState(state, text);
	}

	private void setUiAction(int action, Runnable callback) {
		getLog().debug("SuspendResumeUI: setAction({0},{1})", //$NON-NLS-1$
				getActionName(action), callback);
		getUI().setAction(action, callback);
	}

	private static void disableUiAction() {
		getLog().debug("SuspendResumeUI: disableAction()"); //$NON-NLS-1$
		getUI().disableAction();
	}

	/**
	 * One shared instance behind a private constructor, so setDoneState can test for it; entering
	 * it shows normal and disables the UI action.
	 */
	static class DoneState extends State {

		private DoneState() {
			super();
		}

		public static final State DONE_INSTANCE = new DoneState();

		public void enter() {
			setUiState(1, null);
			disableUiAction();
		}

		public void onSuspendResumeCallback() {
			// do nothing
		}

	}

	/**
	 * Resets retryCount and offers suspend; choosing suspend queues SuspendState.
	 */
	class NormalState extends State {
		public void enter() {
			retryCount = 0;
			setUiState(1, null);
			setUiAction(1, getSuspendResumeCallback());
		}

		public void onSuspendResumeCallback() {
			setNextState(getSuspendState());

		}
	}

	class SuspendState extends State {
		public void enter() {
			setUiState(4, null);
			setUiAction(2, getSuspendResumeCallback());
		}

		/**
		 * Runs inside the worker's checkWait; wait gives up the monitor until the resume callback
		 * notifies.
		 */
		public void checkWait() {
			try {
				SuspendResume.this.wait();
			}
			catch (InterruptedException e) {
				ComIbmCicCommonCorePlugin.getTrace().catching(e);
			}
		}

		public void onSuspendResumeCallback() {
			setNextState(getNormalState());
			// The woken worker continues only after the callback's enterNextState releases the
			// monitor.
			SuspendResume.this.notify();
		}

	}

	class InterruptedState extends State {
		long startTime = System.currentTimeMillis();
		long endTime;
		long remaining;
		long lastReportedRemaining;	
		/**
		 * Count of countdown ticks; 0 marks the first enter, the only one that installs the retry
		 * action.
		 */
		int reportRemainingCount;

		InterruptedState(long retryTimeout) {
			endTime = startTime + retryTimeout;
			reportRemainingCount = 0;
		}

		private void reportRemainingSeconds() {		
			// Rounds down: 61999 ms gives 61 s, shown as 1 minute 1 second; 60 s or less uses the
			// seconds-only message. An unchanged value is not resent.
			long remainingSecs = remaining / 1000L;
			if(remainingSecs==lastReportedRemaining) {
				return;
			}	
			boolean reportMinutes = remainingSecs > 60 ? true : false;

			if (reportMinutes) {
				String minutes = Long.toString(remainingSecs / 60L);
				String seconds = Long.toString(remainingSecs % 60);
				String msg = NLS
						.bind(Messages.SuspendResume_remaining_mm_secs, minutes, seconds);
				setUiState(3, msg);
				lastReportedRemaining = remainingSecs;
			}
			else {
				String seconds = Long.toString(remainingSecs);
				String msg = NLS
						.bind(Messages.SuspendResume_remaining_seconds, seconds);
				setUiState(3, msg);
				lastReportedRemaining = remainingSecs;
			}
		}

		public void enter() {
			long currentTime = System.currentTimeMillis();
			remaining = endTime - currentTime;
			if (reportRemainingCount == 0) {
				setUiAction(3, getSuspendResumeCallback());
				reportRemainingSeconds();
			}
			else if (remaining > 0L) {
				reportRemainingSeconds();
			}
		}

		public void checkWait() {
			try {
				if(canceledMonitor.isCanceled()) {
					getLog().debug("Returning immediately because canceled was requested"); //$NON-NLS-1$
					return;
				}   
				// Waits at most 800 ms, releasing the monitor so that UI callbacks can run.
				SuspendResume.this.wait(800);
				long currentTime = System.currentTimeMillis();
				remaining = endTime - currentTime;
				// Time is up: RetryState is queued and adopted by the caller's next checkWait.
				if (remaining <= 0L) {
					setNextState(getRetryState());
				}
				else {
					// Not yet due: the state re-queues and re-enters itself to refresh the
					// countdown, then recurses into the outer checkWait, which adopts the queued
					// state and waits another tick. Each tick adds one nested call, so a 60000 ms
					// timeout nests about 75. If a callback already queued RetryState,
					// setNextState keeps that, and the recursion adopts it instead.
					reportRemainingCount++;
					setNextState(this);
					enterNextState();
					SuspendResume.this.checkWait();
				}
			}
			catch (InterruptedException e) {
				ComIbmCicCommonCorePlugin.getTrace().catching(e);
			}
		}

		/**
		 * Retry chosen by the user: queue RetryState and wake the worker from its timed wait.
		 */
		public void onSuspendResumeCallback() {
			setNextState(getRetryState());
			SuspendResume.this.notify();
		}
		
	}

	class RetryState extends State {
		public void enter() {
			setUiState(2, null);
			setUiAction(1, getSuspendResumeCallback());
		}

		public void onSuspendResumeCallback() {
			setNextState(getSuspendState());
		}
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

	private static ISuspendResumeUI getUI() {
		return SuspendResumeUI.INSTANCE.getUI();
	}

	/**
	 * The first request wins until checkWait adopts it and later ones are dropped; setDoneState
	 * writes the field directly to override this.
	 */
	private void setNextState(State nextState) {
		if (this.nextState == null) {
			this.nextState = nextState;
		}
	}

	/**
	 * The state's callback usually only queues a state; enterNextState then shows it in the UI
	 * right away, before the worker adopts it.
	 */
	private void runSuspendResumeCallback() {
		if (state == null) {
			return;
		}
		synchronized (this) {
			state.onSuspendResumeCallback();
			enterNextState();
		}
	}

	/**
	 * Leaves the current state and enters the pending one but keeps it pending; checkWait or
	 * setDoneState makes it current.
	 */
	private synchronized void enterNextState() {
		if (nextState == null) {
			return;
		}
		if (state != null) {
			state.leave();
		}
		nextState.enter();
	}

	protected SuspendResume() {
	}

	/*
	 * Repeated identical check wait log messages are not logged until another
	 * message is shown or getLog() is called; the number of skipped messages
	 * is reported then.
	 */
	private static String  lastCheckWaitLogKey = null;
	private static String  lastCheckWaitLogThis = null;
	private static int checkWaitNotLoggedCount = 0;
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
	
	private static Logger getLog() {
		if(log.isDebugLoggable() && checkWaitNotLoggedCount>0) {
			log.debug("{0} duplicate check wait log messages not displayed", new Integer(checkWaitNotLoggedCount)); //$NON-NLS-1$
		}
		checkWaitNotLoggedCount = 0;
		lastCheckWaitLogKey = null;
		lastCheckWaitLogThis = null;
		return log;
	}
	
	/**
	 * Worker threads call this at safe points. With nothing queued it returns; otherwise it adopts
	 * the pending state and runs that state's checkWait, which may block on this monitor.
	 */
	public synchronized void checkWait() {
		if (level == 0) {
			checkWaitLog("Ignoring SuspendResume.checkWait(): {0}", this); //$NON-NLS-1$
			return;
		}
		
		if (nextState == null) {
			checkWaitLog(
					"Enter/Leave SuspendResume.checkWait(): {0}, next state is null", //$NON-NLS-1$
					this);
			return;
		}
		checkWaitLog("Enter SuspendResume.checkWait(): {0}", this); //$NON-NLS-1$

		state = nextState;
		nextState = null;

		state.checkWait();

		checkWaitLog("Leaving SuspendResume.checkWait(): {0}", this); //$NON-NLS-1$

	}

	/**
	 * If another state is already pending, that state stays queued and is the one re-entered.
	 */
	private synchronized void setInterruptedWithTimeout(long timeout) {
		getLog().debug("Enter SuspendResume.setInterruptedWithTimeout({0}): {1}", new Long(timeout), this); //$NON-NLS-1$
		setNextState(getInterruptedState(timeout));
		enterNextState();
	}


	public boolean requestInterruptedState(long timeout) {
		if (!getUI().requestInterruptedState()) {
			return false;
		}
		setInterruptedWithTimeout(timeout);
		return true;
	}


	public synchronized void setNormalState() {
		if (level == 0) {
			getLog().debug("Ignoring SuspendResume.setNormalState(): {0}", //$NON-NLS-1$
					this);
			return;
		}
		getLog().debug("Enter SuspendResume.setNormalState(): {0}", this); //$NON-NLS-1$
		if (state instanceof NormalState) {
			return;
		}
		setNextState(getNormalState());
		enterNextState();
	}

	/**
	 * Done is forced into nextState and made the current state right away, since checkWait()
	 * ignores calls once the level is back to 0.
	 */
	private synchronized void setDoneState() {
		if (state instanceof DoneState) {
			getLog().debug("Ignoring SuspendResume.setDoneState(): {0}", this); //$NON-NLS-1$
			return;
		}
		getLog().debug("Enter SuspendResume.setDoneState(): {0}", this); //$NON-NLS-1$
		this.nextState = DoneState.DONE_INSTANCE;
		enterNextState();
		state = nextState;
		nextState = null;

	}
	
	/**
	 * Only the outermost begin records the cancel check and queues NormalState; level rises first
	 * so that setNormalState's level-0 guard lets it through. For example, begin, begin, end, end
	 * takes level through 1, 2, 1, 0.
	 */
	public void begin(IHasIsCanceled isCanceledCheck) {
		level++;
		if(level==1) {
			getLog().debug("Enter SuspendResume.begin(): {0}", this); //$NON-NLS-1$
			this.canceledMonitor = isCanceledCheck;
			setNormalState();
		}
		else if(level>1){
			getLog().debug("Ignoring SuspendResume.begin(): {0}", this); //$NON-NLS-1$
		}
	}
	/**
	 * Decrements before testing, so the outermost end reaches 0 and goes to DoneState through
	 * setDoneState, which has no level guard.
	 */
	public void end() {
		level--;
		if(level<0) {
			getLog().error("SuspendResume.end(): no matching begin call");
		}
		if (level == 0) {
			getLog().debug("Enter SuspendResume.end(): {0}: setting Done state.", this); //$NON-NLS-1$
			setDoneState();
			this.canceledMonitor = null;
		}
		else {
			getLog().debug("Ignoring SuspendResume.end(): {0}.", this); //$NON-NLS-1$
		}
	}
	
	

	/**
	 * Also the text that checkWaitLog compares when dropping repeats.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(100);

		sb.append("state=");
		sb.append(state != null ? state.toString() : "null");
		
		sb.append(" next=");
		sb.append(nextState != null ? nextState.toString() : "null");
				
		sb.append(" level=");
		sb.append(level);

		sb.append(" isCancelled=");
		if (canceledMonitor != null) {
			sb.append(canceledMonitor.isCanceled());
		}
		else {
			sb.append((Object) null);
		}

		sb.append(" retryCount=");
		sb.append(retryCount);

		return sb.toString();
	}


	/**
	 * One Runnable is cached and shared by every state; it acts on whichever state is current when
	 * it runs.
	 */
	private Runnable suspendResumeCallback;

	private Runnable getSuspendResumeCallback() {
		if (suspendResumeCallback == null) {
			suspendResumeCallback = new Runnable() {
				public void run() {
					runSuspendResumeCallback();
				}
			};
		}
		return suspendResumeCallback;
	}

	private static final Logger log = Logger.getLogger(SuspendResume.class, ComIbmCicCommonCorePlugin.getDefault());
	/**
	 * Fixed once at class initialization; the subclass is chosen when either user option is set.
	 */
	public static final SuspendResume INSTANCE = UserOptions.isAddThreads() || UserOptions.getDownloadNewSuspendResume()
			? new SuspendMultiResume()
			: new SuspendResume();

}
