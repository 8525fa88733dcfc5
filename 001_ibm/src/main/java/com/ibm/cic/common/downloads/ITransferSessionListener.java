package com.ibm.cic.common.downloads;

/**
 * Told by {@link TransferSessionManager} when a transfer session is closed.
 */
public interface ITransferSessionListener {

	public void close(ITransferSession session);
}
