package com.ibm.cic.p2.model;

/**
 * A p2 session: the sources opened through it stay usable until it is disposed.
 */
public interface IP2Session {

	public void dispose();
}
