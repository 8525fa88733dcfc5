package com.ibm.cic.agent.internal.core.notify;

import java.util.EventObject;

import org.eclipse.core.runtime.ListenerList;

/**
 * Process-wide registry of enable-import listeners.
 */
public class EnableImportEventManager {

	private static EnableImportEventManager instance;
	private final ListenerList refreshQSViewlisteners = new ListenerList();

	public static EnableImportEventManager getInstance() {
		// Lazy creation is not synchronized, so concurrent first calls could create separate
		// instances.
		if (instance == null) {
			instance = new EnableImportEventManager();
		}
		return instance;
	}
	
	/**
	 * Adds a EnableImportEventListener
	 * 
	 * @param listener
	 *            EnableImportEventListener to be added
	 */
	public void addEnableImportListener(EnableImportEventListener listener) {
		// Null listeners are ignored. ListenerList skips duplicates by default, so adding the same
		// listener twice notifies it only once.
		if (listener != null) {
			refreshQSViewlisteners.add(listener);
		}
	}

	/**
	 * Fires a EnableImportEvent to notify all the listeners
	 * 
	 * @param notification
	 *            notification to fire
	 */
	public void fireEnableImportEvent(EventObject notification) {
		// getListeners returns a snapshot, so listeners may add or remove themselves during a fire
		// without disturbing this loop.
		for (Object rawListener : refreshQSViewlisteners.getListeners()) {
			EnableImportEventListener listener = (EnableImportEventListener) rawListener;
			listener.handleEnableImportEvent(notification);
		}
	}

	/**
	 * Removes a EnableImportEventListener
	 * 
	 * @param listener
	 *            EnableImportEventListener to be removed
	 */
	public void removeEnableImportListener(EnableImportEventListener listener) {
		if (listener != null) {
			refreshQSViewlisteners.remove(listener);
		}
	}
}
