/*
 * Keeps, per download context, a registry of listeners told when a transfer is about to start,
 * stored in the context under a fixed key. getECFSpy creates and stores the registry on first use.
 * The static getFire returns either its dispatcher or a do-nothing listener, so callers can fire
 * events without null checks. Registration is synchronized, and dispatch iterates a snapshot
 * array.
 */
package com.ibm.cic.common.core.ecf.provider;

import com.ibm.cic.common.downloads.IDownloadContext;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;

public class ECFSpy {

	private static final Logger log = Logger.getLogger(ECFSpy.class);

	private ArrayList listeners;
	
	/**
	 * Single dispatcher per registry; getFire hands out this same instance every time.
	 */
	private FireEvents MY_FIRE = new FireEvents();
	
	class FireEvents implements IECFSpyListener {

		public void onStart(ITransfer transfer) {

			log.debug(transfer);
			
			// Copying under the lock lets listeners be added or removed during dispatch without
			// disturbing the loop, and no lock is held while listeners run.
			IECFSpyListener[] aListeners = getListeners();
			for (int i = 0; i < aListeners.length; i++) {
				IECFSpyListener listener = aListeners[i];
				try {
					listener.onStart(transfer);
				} catch (Throwable t) {
					log.error(t);
				}
			}
		}
		
	}
	
	private static final String DOWNLOAD_CONTEXT_KEY = "ECFSpy"; //$NON-NLS-1$
	
	private static final IECFSpyListener NULL_FIRE = new IECFSpyListener() {
		public void onStart(ITransfer file) {
			// do nothing
		}
	};

	private ECFSpy() {
		listeners = new ArrayList(10);
	}
	
	/** return a listener that can be called, even if there is no actual one set on the given {@link IDownloadContext} */
	public static IECFSpyListener getFire(IDownloadContext ctxt) {
		// Unlike getECFSpy, this lookup never creates or stores a registry.
		ECFSpy events = (ECFSpy) ctxt.get(DOWNLOAD_CONTEXT_KEY);
		if (events != null) {
			return events.getFire();
		}
		return NULL_FIRE;
	}
	
	public static ECFSpy getECFSpy(IDownloadContext ctxt) {
		ECFSpy events = (ECFSpy) ctxt.get(DOWNLOAD_CONTEXT_KEY);
		if (events == null) {
			events = new ECFSpy();
			ctxt.put(DOWNLOAD_CONTEXT_KEY, events);
		}
		return events;
	}
	
	public IECFSpyListener getFire() {
		return MY_FIRE;
	}
	
	public synchronized void addListener(IECFSpyListener listener) {
		// Duplicates by equals are ignored, so a listener is notified at most once per event.
		if (listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
	}

	public synchronized void removeListener(IECFSpyListener listener) {
		listeners.remove(listener);
	}
	
	private synchronized IECFSpyListener[] getListeners() {
		return (IECFSpyListener[]) listeners.toArray(new IECFSpyListener[listeners.size()]);
	}

}
