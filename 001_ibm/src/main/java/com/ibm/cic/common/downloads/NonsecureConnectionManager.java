package com.ibm.cic.common.downloads;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the HTTP connections opened while a nonsecure mode was in force, so they can be dropped
 * when the mode changes and the next request connects again under the new mode.
 */
public class NonsecureConnectionManager {

	public static final NonsecureConnectionManager INSTANCE = new NonsecureConnectionManager();

	private final List connections = new ArrayList();

	private NonsecureConnectionManager() {
	}

	public synchronized void addConnection(HttpURLConnection connection) {
		connections.add(connection);
	}

	public synchronized void removeConnection(HttpURLConnection connection) {
		connections.remove(connection);
	}

	/**
	 * Disconnects and forgets all kept connections.
	 */
	public synchronized void dropConnections() {
		for (Iterator i = connections.iterator(); i.hasNext();)
			((HttpURLConnection) i.next()).disconnect();
		connections.clear();
	}
}
