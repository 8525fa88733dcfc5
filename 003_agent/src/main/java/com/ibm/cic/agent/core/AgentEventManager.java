/*
 * Keeps six listener lists and delivers agent lifecycle notifications to them: session-level and
 * per-offering-or-fix events for install and uninstall, plus the start and end of artifact
 * fetching. Each public fire method that takes jobs wraps them in an AgentSessionEvent or
 * AgentJobEvent and hands it to a protected overload, which subclasses can override. That overload
 * walks a snapshot of the matching list and calls one callback per listener. A RuntimeException
 * from one listener is logged with that listener's class name, and delivery goes on to the rest.
 * No order between before and after events is enforced here; each fire call stands alone.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;

public class AgentEventManager implements IAgentEventManager {

	private static final Logger logger = Logger.getLogger(AgentEventManager.class);
	
	/**
	 * Install listeners. The session list receives the before and after install session callbacks.
	 * The offering-or-fix list receives both the before and after per-job callbacks.
	 */
	protected ListenerList installSessionListeners = new ListenerList();
	protected ListenerList installOfferingOrFixListeners = new ListenerList();
	
	
	/**
	 * Uninstall counterparts. As with install, one offering-or-fix list serves both the before and
	 * after uninstall callbacks.
	 */
	protected ListenerList uninstallSessionListeners = new ListenerList();
	protected ListenerList uninstallOfferingOrFixListeners = new ListenerList();
	
	/**
	 * Fetch listeners are typed separately. Begin-fetch and fetch-completed entries are each cast
	 * to their own interface when events are fired.
	 */
	protected ListenerList beginFetchListeners = new ListenerList();
	protected ListenerList fetchCompleteListeners = new ListenerList();
	
	/**
	 * Null is ignored rather than stored, so the casts in the fire methods never meet a null
	 * entry. ListenerList also skips a listener that is already registered, so adding it twice
	 * still yields one callback.
	 */
	public void addInstallSessionListener(AgentSessionListener listener){
		if (listener != null){
			installSessionListeners.add(listener);
		}
	}
	
	/**
	 * Removing null or a listener that was never added does nothing.
	 */
	public void removeInstallSessionListener(AgentSessionListener listener){
		if (listener != null){
			installSessionListeners.remove(listener);
		}
	}

	public void addInstallOfferingOrFixListener(AgentJobListener listener){
		if (listener != null){
			installOfferingOrFixListeners.add(listener);
		}
	}
	
	public void removeInstallOfferingOrFixListener(AgentJobListener listener){
		if (listener != null){
			installOfferingOrFixListeners.remove(listener);
		}
	}
	
	/**
	 * The event is built without a status; the after-session variant passes one carrying the
	 * outcome.
	 */
	public void fireBeforeInstallSession(AgentJob[] job){
		AgentSessionEvent ev = new AgentSessionEvent(job);
		fireBeforeInstallSession(ev);
	}
	
	/**
	 * Fire the BeforeInstallSession event to all registered listeners.
	 * 
	 * @param ev
	 *            The event to deliver
	 */
	protected void fireBeforeInstallSession(AgentSessionEvent ev) {
		// getListeners returns an array copy. A listener that adds or removes listeners during its
		// callback changes only later firings, not this loop.
		Object listeners[] = installSessionListeners.getListeners();
		for (Object rawListener : listeners) {
			AgentSessionListener listener = (AgentSessionListener) rawListener;
			// Only RuntimeException is caught. It is logged as two entries, a message naming the
			// listener class and then the exception, and the loop moves on; an Error still
			// propagates and stops delivery.
			try {
				listener.beforeInstallSession(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in beforeInstallSession callback of install session listener: " + listener.getClass().getName()); //$NON-NLS-1$
				logger.error(ex);
			}
		}
	}

	public void fireBeforeInstallOfferingOrFix(AgentJob job) {
		AgentJobEvent ev = new AgentJobEvent(job);
		fireBeforeInstallOfferingOrFix(ev);
	}

	/**
	 * Fire the BeforeOffering event to all registered listeners.
	 * 
	 * @param ev
	 *            The event to deliver
	 */
	protected void fireBeforeInstallOfferingOrFix(AgentJobEvent ev) {
		// Reads the same list as fireAfterInstallOfferingOrFix, so every offering-or-fix listener
		// sees both sides of each job.
		Object listeners[] = installOfferingOrFixListeners.getListeners();
		for (Object rawListener : listeners) {
			AgentJobListener listener = (AgentJobListener) rawListener;
			try {
				listener.beforeInstallOfferingOrFix(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in beforeInstallOffering callback of install offering listener: " + listener.getClass().getName()); //$NON-NLS-1$
				logger.error(ex);
			}
		}
	}

	/**
	 * The status travels inside the event to every listener unchanged.
	 */
	public void fireAfterInstallOfferingOrFix(AgentJob job, IStatus status) {
		AgentJobEvent ev = new AgentJobEvent(job, status);
		fireAfterInstallOfferingOrFix(ev);
	}

	/**
	 * Fire the AfterInstallOffering event to all registered listeners.
	 * 
	 * @param ev
	 *            The event to deliver
	 */
	protected void fireAfterInstallOfferingOrFix(AgentJobEvent ev) {
		Object listeners[] = installOfferingOrFixListeners.getListeners();
		for (Object rawListener : listeners) {
			AgentJobListener listener = (AgentJobListener) rawListener;
			try {
				listener.afterInstallOfferingOrFix(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in afterInstallOffering callback of install offering listener: " + listener.getClass().getName()); //$NON-NLS-1$
				logger.error(ex);
			}
		}
	}

	public void fireAfterInstallSession(AgentJob[] jobs, IStatus status) {
		AgentSessionEvent ev = new AgentSessionEvent(jobs, status);
		fireAfterInstallSession(ev);
	}

	/**
	 * Fire the AfterInstallSession event to all registered listeners.
	 * 
	 * @param ev
	 *            The event to deliver
	 */
	protected void fireAfterInstallSession(AgentSessionEvent ev) {
		Object listeners[] = installSessionListeners.getListeners();
		for (Object rawListener : listeners) {
			AgentSessionListener listener = (AgentSessionListener) rawListener;
			try {
				listener.afterInstallSession(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in afterInstallSession callback of install session listener: " + listener.getClass().getName()); //$NON-NLS-1$
				logger.error(ex);
			}
		}
	}

	/**
	 * Uninstall registration mirrors the install methods but uses separate lists. An install
	 * listener hears nothing about uninstalls unless it is also added here.
	 */
	public void addUninstallOfferingOrFixListener(AgentJobListener listener) {
		if (listener != null){
			this.uninstallOfferingOrFixListeners.add(listener);
		}
	}

	public void addUninstallSessionListener(AgentSessionListener listener) {
		if (listener != null){
			this.uninstallSessionListeners.add(listener);
		}
	}
	
	public void removeUninstallSessionListener(AgentSessionListener listener){
		if (listener != null){
			uninstallSessionListeners.remove(listener);
		}
	}
	
	/**
	 * Removes from the uninstall offering-or-fix list; null is ignored.
	 */
	public void removeUnistallOfferingOrFixListener(AgentJobListener listener){
		if (listener != null){
			uninstallOfferingOrFixListeners.remove(listener);
		}	
	}
	
	public void fireAfterUninstallOfferingOrFix(AgentJob job, IStatus status) {
		AgentJobEvent ev = new AgentJobEvent(job, status);
		fireAfterUninstallOfferingOrFix(ev);
	}

	/**
	 * The uninstall overloads follow the same snapshot-and-catch pattern as the install ones,
	 * against the uninstall lists.
	 */
	protected void fireAfterUninstallOfferingOrFix(AgentJobEvent ev) {
		Object listeners[] = uninstallOfferingOrFixListeners.getListeners();
		for (Object rawListener : listeners) {
			AgentJobListener listener = (AgentJobListener) rawListener;
			try {
				listener.afterUninstallOfferingOrFix(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in afterUninstallSession callback of uninstall offering listener: " + listener.getClass().getName()); //$NON-NLS-1$
				logger.error(ex);
			}
		}
	}

	public void fireAfterUninstallSession(AgentJob[] jobs, IStatus status) {
		AgentSessionEvent ev = new AgentSessionEvent(jobs, status);
		fireAfterUninstallSession(ev);
	}

	protected void fireAfterUninstallSession(AgentSessionEvent ev) {
		Object listeners[] = uninstallSessionListeners.getListeners();
		for (Object rawListener : listeners) {
			AgentSessionListener listener = (AgentSessionListener) rawListener;
			try {
				listener.afterUninstallSession(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in afterUninstallSession callback of uninstall session listener: " + listener.getClass().getName()); //$NON-NLS-1$
				logger.error(ex);
			}
		}
	}

	public void fireBeforeUninstallOfferingOrFix(AgentJob job) {
		AgentJobEvent ev = new AgentJobEvent(job);
		fireBeforeUninstallOfferingOrFix(ev);
	}

	protected void fireBeforeUninstallOfferingOrFix(AgentJobEvent ev) {
		Object listeners[] = uninstallOfferingOrFixListeners.getListeners();
		for (Object rawListener : listeners) {
			AgentJobListener listener = (AgentJobListener) rawListener;
			try {
				listener.beforeUninstallOfferingOrFix(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in beforeUninstallOffering callback of uninstall offering listener: " + listener.getClass().getName()); //$NON-NLS-1$
				logger.error(ex);
			}
		}
	}

	public void fireBeforeUninstallSession(AgentJob[] job) {
		AgentSessionEvent ev = new AgentSessionEvent(job);
		fireBeforeUninstallSession(ev);
	}

	protected void fireBeforeUninstallSession(AgentSessionEvent ev) {
		Object listeners[] = uninstallSessionListeners.getListeners();
		for (Object rawListener : listeners) {
			AgentSessionListener listener = (AgentSessionListener) rawListener;
			try {
				listener.beforeUninstallSession(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in beforeUninstallSession callback of uninstall session listener: " + listener.getClass().getName()); //$NON-NLS-1$
				logger.error(ex);
			}
		}
	}

	/**
	 * Has no event-taking overload. A new AgentPhaseEvent with the fixed phase label "Download
	 * artifacts" is built for each listener, so listeners never share an event object, though all
	 * of them receive the same status instance.
	 */
	public void fireBeginFetch(Object source, IOfferingOrFix offeringOrFix, CicMultiStatus status) {
		Object listeners[] = beginFetchListeners.getListeners();
		for (Object rawListener : listeners) {
			BeginFetchListener listener = (BeginFetchListener) rawListener;
			try {
				listener.beginFetch(new AgentPhaseEvent(source, offeringOrFix, "Download artifacts", status)); //$NON-NLS-1$
			} catch (RuntimeException ex) {
				logger.error("Error in phaseCompleted callback of begin fetch session listener: " + listener.getClass().getName()); //$NON-NLS-1$
				logger.error(ex);
			}
		}
	}

	/**
	 * Builds one event per listener, as fireBeginFetch does, carrying the downloaded artifacts.
	 * The status and downloaded arguments are passed through exactly as given.
	 */
	public void fireFetchCompleted(Object source, IOfferingOrFix offeringOrFix, CicMultiStatus status, CacheManager.ArtifactsToDownload downloaded) {
		Object listeners[] = fetchCompleteListeners.getListeners();
		for (Object rawListener : listeners) {
			FetchCompletedListener listener = (FetchCompletedListener) rawListener;
			try {
				listener.fetchCompleted(new AgentFetchCompletePhaseEvent(source, offeringOrFix, status, downloaded));
			} catch (RuntimeException ex) {
				logger.error("Error in phaseCompleted callback of fetch completed session listener: " + listener.getClass().getName()); //$NON-NLS-1$
				logger.error(ex);
			}
		}
	}

	/**
	 * Begin-fetch and fetch-completed registrations are independent. A listener implementing both
	 * interfaces must be added through both methods to get both events.
	 */
	public void addBeginFetchOfferingOrFixListener(BeginFetchListener listener) {
		if (listener != null){
			beginFetchListeners.add(listener);
		}
	}

	public void removeBeginFetchOfferingOrFixListener(BeginFetchListener listener) {
		if (listener != null){
			beginFetchListeners.remove(listener);
		}

	}

	public void addFetchCompletedOfferingOrFixListener(FetchCompletedListener listener) {
		if (listener != null){
			fetchCompleteListeners.add(listener);
		}
	}

	public void removeFetchCompletedOfferingOrFixListener(FetchCompletedListener listener) {
		if (listener != null){
			fetchCompleteListeners.remove(listener);
		}
	}
	
}
