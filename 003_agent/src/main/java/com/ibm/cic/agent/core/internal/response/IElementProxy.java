package com.ibm.cic.agent.core.internal.response;

import java.util.List;

public interface IElementProxy {

	boolean hasChild();

	List getChildElements();

	/**
	 * @return key for config section of planner
	 */
	String getConfigName();

	/**
	 * Compares this proxy with another.
	 */
	boolean match(IElementProxy elements);
	
}
