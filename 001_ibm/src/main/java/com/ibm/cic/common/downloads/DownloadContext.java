package com.ibm.cic.common.downloads;

import java.util.HashMap;

/**
 * A download context holding its values in a map.
 */
public class DownloadContext implements IDownloadContext {

	private final HashMap values = new HashMap();

	public synchronized Object get(String key) {
		return values.get(key);
	}

	public synchronized void put(String key, Object value) {
		values.put(key, value);
	}
}
