package com.ibm.cic.agent.internal.core.history.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide map from a file path to the object loaded from that file, so
 * every reader of one file shares one in-memory copy.
 */
public class FileCache {

	private static final FileCache INSTANCE = new FileCache();

	private final Map objects = new HashMap();

	private FileCache() {
	}

	public static FileCache getInstance() {
		return INSTANCE;
	}

	public synchronized Object getFileObject(String path) {
		return objects.get(path);
	}

	public synchronized void putFileObject(String path, Object object) {
		objects.put(path, object);
	}

	public synchronized void moveFileObject(String oldPath, String newPath) {
		Object object = objects.remove(oldPath);
		if (object != null)
			objects.put(newPath, object);
	}
}
