/*
 * Keeps a list of model event listeners without duplicates and calls each of them for every
 * published event.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.listeners.CicModelEvent;
import com.ibm.cic.common.core.model.listeners.ICicModelEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the listeners of a model object and hands each published event to all of them.
 */
public class CicModelEventPublisher {

	private List listeners;

	public void addCicModelEventListener(ICicModelEventListener listener) {
		// The list is created only when the first listener is added, with room for 2.
		if (listeners == null) {
			listeners = new ArrayList(2);
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeCicModelEventListener(ICicModelEventListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	protected void publishEvent(CicModelEvent event) {
		if (listeners == null) {
			return;
		}
		// A copy is iterated, so a listener that adds or removes listeners during the callback
		// does not break the loop.
		for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();) {
			((ICicModelEventListener) it.next()).cicModelEventOccured(event);
		}
	}
}
