/*
 * Mixin for elements with a persist flag, naming it by the PERSIST attribute constant, with a test
 * for whether the flag was set.
 */
package com.ibm.cic.agent.core.internal.response;

public interface IPersistType {

	public static final String PERSIST = "persist";
	
	boolean isPersist();

	void setPersist(boolean persist);

	boolean isSetPersist();

}
