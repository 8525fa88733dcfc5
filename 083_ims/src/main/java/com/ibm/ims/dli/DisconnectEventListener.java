package com.ibm.ims.dli;

/**
 * Told when the PSB loses its connection to the database system.
 */
public interface DisconnectEventListener {
	public void disconnectEventOccurred();
}
