package com.ibm.cic.common.downloads;

/**
 * Receives the progress of one transfer: start, updates and end, or that no transfer was
 * needed; and is asked whether the transfer was canceled.
 */
public interface ITransferMonitor extends IHasIsCanceled {

	/** @return true when the monitor wants {@link #update} calls during the transfer */
	public boolean needsUpdates();

	/** The content was already there, nothing is transferred. */
	public void noTransferNecessary();

	/**
	 * @param bytesTotal the size of the whole content, or -1 when not known
	 * @param bytesToTransfer the bytes this transfer will move (less than the total on a resume)
	 */
	public void startTransfer(long bytesTotal, long bytesToTransfer);

	public void update(int percentDone, long bytesTransferred, long bytesToTransferTotal, long bytesPerSecondTotal, long bytesPerLastSecond);

	/** The transfer ended, successfully or not. */
	public void done();

	/** Adds a monitor that is also told of this transfer (once, however often added). */
	public void addListener(ITransferMonitor listener);

	public void removeListener(ITransferMonitor listener);
}
