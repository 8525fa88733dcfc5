package com.ibm.ims.drda.t4nativesql;

/**
 * Runs SQL natively on the server of a type-4 connection.
 */
public interface NativeSQLEngine {
	public void close();
}
