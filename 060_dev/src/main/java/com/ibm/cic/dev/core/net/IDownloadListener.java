package com.ibm.cic.dev.core.net;

/**
 * Told how a queued download of an address went.
 */
public interface IDownloadListener {

	public void onConnected(String address);

	public void onComplete(String address);

	public void onError(String address, Exception ex);

	/** The download failed with the (HTTP) error code. */
	public void onError(String address, int errorCode);
}
