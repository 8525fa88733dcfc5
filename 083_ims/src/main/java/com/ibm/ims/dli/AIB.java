package com.ibm.ims.dli;

/**
 * The application interface block of a DL/I call: the DB PCB feedback of the call and the
 * number of bytes of the output area the call used.
 */
public interface AIB {
	public DBPCB getDBPCB();

	public int getOAUse();
}
