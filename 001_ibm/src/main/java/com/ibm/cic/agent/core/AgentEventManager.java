/*
 * Keeps four listener lists, one per session and one per offering or fix for each of install and
 * uninstall, and sends events to them. Each public fire method wraps its arguments in an
 * AgentSessionEvent or AgentJobEvent and passes it to a protected overload that subclasses can
 * override. That overload walks a snapshot of the matching list and calls one callback on each
 * listener. A RuntimeException from a listener is logged with the listener's class name and does
 * not stop the remaining listeners. The before and after variants of one kind share a list, so a
 * listener registered for install offerings gets both callbacks for each job.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;

public class AgentEventManager implements IAgentEventManager {
	private static final Logger logger = Logger.getLogger(AgentEventManager.class);

	
	/**
	 * Session lists hold AgentSessionListener objects and offering-or-fix lists hold
	 * AgentJobListener objects; the fire loops cast on that assumption, so anything else put into
	 * these protected lists fails with ClassCastException when an event is fired.
	 */
	protected ListenerList installSessionListeners = new ListenerList();
	protected ListenerList installOfferingOrFixListeners = new ListenerList();
	protected ListenerList uninstallSessionListeners = new ListenerList();
	protected ListenerList uninstallOfferingOrFixListeners = new ListenerList();

	/**
	 * Constructor AgentEventManager.
	 */
	public AgentEventManager() {
		super();
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#addInstallSessionListener(AgentSessionListener)
	 */
	public void addInstallSessionListener(AgentSessionListener listener) {
		// Null listeners are dropped here so the fire loops never call a method on null; the
		// Eclipse ListenerList also ignores a listener that is already present, so registering the
		// same listener twice still gives one callback per event.
		if (listener != null) {
			installSessionListeners.add(listener);
		}
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#removeInstallSessionListener(AgentSessionListener)
	 */
	public void removeInstallSessionListener(AgentSessionListener listener) {
		// Removing a listener that is not registered leaves the list unchanged.
		installSessionListeners.remove(listener);
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#addInstallOfferingOrFixListener(AgentJobListener)
	 */
	public void addInstallOfferingOrFixListener(AgentJobListener listener) {
		if (listener != null) {
			installOfferingOrFixListeners.add(listener);
		}
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#removeInstallOfferingOrFixListener(AgentJobListener)
	 */
	public void removeInstallOfferingOrFixListener(AgentJobListener listener) {
		installOfferingOrFixListeners.remove(listener);
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireBeforeInstallSession(AgentJob[])
	 */
	public void fireBeforeInstallSession(AgentJob[] job) {
		// The session event built here carries the jobs and no status; the after variants build it
		// with the outcome status as well.
		AgentSessionEvent ev = new AgentSessionEvent(job);
		fireBeforeInstallSession(ev);
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireBeforeInstallSession(AgentSessionEvent)
	 */
	protected void fireBeforeInstallSession(AgentSessionEvent ev) {
		// getListeners returns a snapshot array, so a listener that adds or removes listeners
		// inside its callback does not disturb this loop; such changes apply from the next fire
		// onwards.
		Object[] listeners = installSessionListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			AgentSessionListener listener = (AgentSessionListener) listeners[i];
			// The try sits inside the loop, so if the second of three listeners throws, the first
			// and third still receive beforeInstallSession; only RuntimeException is caught, so an
			// Error still reaches the caller.
			try {
				listener.beforeInstallSession(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in beforeInstallSession callback of install session listener: " + listener.getClass().getName());
				logger.error(ex);
			}
		}
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireBeforeInstallOfferingOrFix(AgentJob)
	 */
	public void fireBeforeInstallOfferingOrFix(AgentJob job) {
		// A job event without a status is the before form; fireAfterInstallOfferingOrFix passes
		// the outcome status in the event instead.
		AgentJobEvent ev = new AgentJobEvent(job);
		fireBeforeInstallOfferingOrFix(ev);
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireBeforeInstallOfferingOrFix(AgentJobEvent)
	 */
	protected void fireBeforeInstallOfferingOrFix(AgentJobEvent ev) {
		Object[] listeners = installOfferingOrFixListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			AgentJobListener listener = (AgentJobListener) listeners[i];
			try {
				listener.beforeInstallOfferingOrFix(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in beforeInstallOffering callback of install offering listener: " + listener.getClass().getName());
				logger.error(ex);
			}
		}
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireAfterInstallOfferingOrFix(AgentJob, IStatus)
	 */
	public void fireAfterInstallOfferingOrFix(AgentJob job, IStatus status) {
		AgentJobEvent ev = new AgentJobEvent(job, status);
		fireAfterInstallOfferingOrFix(ev);
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireAfterInstallOfferingOrFix(AgentJobEvent)
	 */
	protected void fireAfterInstallOfferingOrFix(AgentJobEvent ev) {
		Object[] listeners = installOfferingOrFixListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			AgentJobListener listener = (AgentJobListener) listeners[i];
			try {
				listener.afterInstallOfferingOrFix(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in afterInstallOffering callback of install offering listener: " + listener.getClass().getName());
				logger.error(ex);
			}
		}
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireAfterInstallSession(AgentJob[], IStatus)
	 */
	public void fireAfterInstallSession(AgentJob[] jobs, IStatus status) {
		// The status is handed on in the event and not checked here, so listeners are told about a
		// failed session the same way as a successful one.
		AgentSessionEvent ev = new AgentSessionEvent(jobs, status);
		fireAfterInstallSession(ev);
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireAfterInstallSession(AgentSessionEvent)
	 */
	protected void fireAfterInstallSession(AgentSessionEvent ev) {
		Object[] listeners = installSessionListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			AgentSessionListener listener = (AgentSessionListener) listeners[i];
			try {
				listener.afterInstallSession(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in afterInstallSession callback of install session listener: " + listener.getClass().getName());
				logger.error(ex);
			}
		}
	}
	
	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#addUninstallOfferingOrFixListener(AgentJobListener)
	 */
	public void addUninstallOfferingOrFixListener(AgentJobListener listener) {
		// Uninstall listeners live in lists separate from the install ones, so a listener that
		// wants both must be added through both the install and the uninstall methods.
		if (listener != null) {
			uninstallOfferingOrFixListeners.add(listener);
		}
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#addUninstallSessionListener(AgentSessionListener)
	 */
	public void addUninstallSessionListener(AgentSessionListener listener) {
		if (listener != null) {
			uninstallSessionListeners.add(listener);
		}
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#removeUninstallSessionListener(AgentSessionListener)
	 */
	public void removeUninstallSessionListener(AgentSessionListener listener) {
		uninstallSessionListeners.remove(listener);
	}
	
	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#removeUnistallOfferingOrFixListener(AgentJobListener)
	 */
	public void removeUnistallOfferingOrFixListener(AgentJobListener listener) {
		uninstallOfferingOrFixListeners.remove(listener);
	}
	
	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireAfterUninstallOfferingOrFix(AgentJob, IStatus)
	 */
	public void fireAfterUninstallOfferingOrFix(AgentJob job, IStatus status) {
		AgentJobEvent ev = new AgentJobEvent(job, status);
		fireAfterUninstallOfferingOrFix(ev);
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireAfterUninstallOfferingOrFix(AgentJobEvent)
	 */
	protected void fireAfterUninstallOfferingOrFix(AgentJobEvent ev) {
		Object[] listeners = uninstallOfferingOrFixListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			AgentJobListener listener = (AgentJobListener) listeners[i];
			try {
				listener.afterUninstallOfferingOrFix(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in afterUninstallSession callback of uninstall offering listener: " + listener.getClass().getName());
				logger.error(ex);
			}
		}
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireAfterUninstallSession(AgentJob[], IStatus)
	 */
	public void fireAfterUninstallSession(AgentJob[] jobs, IStatus status) {
		AgentSessionEvent ev = new AgentSessionEvent(jobs, status);
		fireAfterUninstallSession(ev);
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireAfterUninstallSession(AgentSessionEvent)
	 */
	protected void fireAfterUninstallSession(AgentSessionEvent ev) {
		// Listeners are called in the order the snapshot holds them, which for ListenerList is the
		// order in which they were added.
		Object[] listeners = uninstallSessionListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			AgentSessionListener listener = (AgentSessionListener) listeners[i];
			try {
				listener.afterUninstallSession(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in afterUninstallSession callback of uninstall session listener: " + listener.getClass().getName());
				logger.error(ex);
			}
		}
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireBeforeUninstallOfferingOrFix(AgentJob)
	 */
	public void fireBeforeUninstallOfferingOrFix(AgentJob job) {
		AgentJobEvent ev = new AgentJobEvent(job);
		fireBeforeUninstallOfferingOrFix(ev);
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireBeforeUninstallOfferingOrFix(AgentJobEvent)
	 */
	protected void fireBeforeUninstallOfferingOrFix(AgentJobEvent ev) {
		// Same list as fireAfterUninstallOfferingOrFix, so each uninstall offering-or-fix listener
		// sees both the before and the after callback for every job.
		Object[] listeners = uninstallOfferingOrFixListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			AgentJobListener listener = (AgentJobListener) listeners[i];
			try {
				listener.beforeUninstallOfferingOrFix(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in beforeUninstallOffering callback of uninstall offering listener: " + listener.getClass().getName());
				logger.error(ex);
			}
		}
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireBeforeUninstallSession(AgentJob[])
	 */
	public void fireBeforeUninstallSession(AgentJob[] job) {
		// Like the install counterpart, this event has the jobs and no status;
		// fireAfterUninstallSession adds the status.
		AgentSessionEvent ev = new AgentSessionEvent(job);
		fireBeforeUninstallSession(ev);
	}

	/**
	 * @see com.ibm.cic.agent.core.AgentEventManager#fireBeforeUninstallSession(AgentSessionEvent)
	 */
	protected void fireBeforeUninstallSession(AgentSessionEvent ev) {
		Object[] listeners = uninstallSessionListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			AgentSessionListener listener = (AgentSessionListener) listeners[i];
			try {
				listener.beforeUninstallSession(ev);
			} catch (RuntimeException ex) {
				logger.error("Error in beforeUninstallSession callback of uninstall session listener: " + listener.getClass().getName());
				logger.error(ex);
			}
		}
	}
	
	
}
