package com.ibm.cic.agent.core.internal.response;

import java.util.List;

/**
 * <p>
 * A representation of the model object '<em><b>Properties</b></em>'.
 * </p>
 * 
 */
public interface IPropertiesElement extends IActionElement {

	/**
	 * Raw list of property children.
	 */
	public static final String NAME = "properties";

	
	List getProperty();
	
}
