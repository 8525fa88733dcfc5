/*
 * Gives each thread its own FTP connection list within a transfer session by overriding the
 * factory for session connection holders.
 */
package com.ibm.cic.common.transports.commons.net;

import com.ibm.cic.common.downloads.ITransferSession;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FtpMultiConnectionManager extends FtpConnectionManager {
	
	static class SessionMultiConnections extends SessionConnections {
		//a per thread set of ftp connections for the session
		private Map threadConnections = new WeakHashMap();
		public SessionMultiConnections(ITransferSession key) {
			super(key);
		}
		/**
		 * Synchronized because WeakHashMap is not thread-safe and threads share this map.
		 */
		protected synchronized List getConnections() {
			Thread thread = Thread.currentThread();
			List connections = (List)threadConnections.get(thread);
			// A thread's first call creates and stores an empty list; later calls reuse it.
			if (connections == null) {
				connections = new LinkedList();
				threadConnections.put(thread,connections);
			}
			return connections;
		}
		
	}
	
	protected SessionConnections createSessionConnections(ITransferSession key) {
		return new SessionMultiConnections(key);
	}
}
