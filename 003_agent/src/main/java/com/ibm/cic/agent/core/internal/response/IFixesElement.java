package com.ibm.cic.agent.core.internal.response;

import java.util.List;

/**
 * <p>
 * A representation of the model object '<em><b>Fixes</b></em>'.
 * </p>
 * 
 */
public interface IFixesElement extends IActionElement{
	public static final String NAME = "fixes";

	/**
	 * Raw list of fix children.
	 */
	List getFix();
	
}
