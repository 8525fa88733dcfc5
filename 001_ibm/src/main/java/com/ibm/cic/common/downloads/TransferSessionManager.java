/*
 * Holds a lazily created default transfer session and a list of session listeners. close hands the
 * given session to each listener, ignores any exception a listener throws, and removes every
 * listener as it goes, so a listener hears of at most one close unless it is added again.
 */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.internal.downloads.TransferSession;

import java.util.ArrayList;
import java.util.Iterator;

public class TransferSessionManager {
	public static final TransferSessionManager INSTANCE = new TransferSessionManager();

	private ArrayList listeners = new ArrayList();
	private ITransferSession defaultSession;
	private TransferSessionManager() {
	}
	static Class defaultSessionClass;

	public ITransferSession getSession() {
		// The session name is the Class toString, e.g. "class
		// com.ibm.cic.common.downloads.TransferSessionManager"; the Class object is kept in
		// defaultSessionClass after the first lookup.
		if (defaultSession == null) {
			Class cls = defaultSessionClass;
			if (cls == null) {
				try {
					cls = Class.forName("com.ibm.cic.common.downloads.TransferSessionManager");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				defaultSessionClass = cls;
			}
			defaultSession = new TransferSession(cls.toString());
		}
		return defaultSession;
	}
	
	public synchronized void addSessionListener(final ITransferSessionListener listener){
		if(!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public synchronized void removeSessionListener(final ITransferSessionListener listener){
		listeners.remove(listener);
	}

	public synchronized void close(final ITransferSession session){
		if(session==null)
			throw new NullPointerException();
		Iterator iter = listeners.iterator();
		while(iter.hasNext()){
			ITransferSessionListener listener = (ITransferSessionListener) iter.next();
			try{
				listener.close(session);
			}catch(final Throwable e){
				// listener failures are ignored
			}
			iter.remove();
		}	
	}

	/**
	 * Closes the default session, if any, and forgets it.
	 */
	public void closeDefaultSession() {
		// defaultSession is cleared in every case, so the next getSession creates a fresh one.
		if (defaultSession != null)
			close(defaultSession);
		defaultSession = null;
	}

}
