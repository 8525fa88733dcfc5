package com.ibm.cic.common.downloads;

/**
 * Values that the parts of one download share (such as the ECF transfer spy), by key.
 */
public interface IDownloadContext {

	Object get(String key);

	void put(String key, Object value);
}
