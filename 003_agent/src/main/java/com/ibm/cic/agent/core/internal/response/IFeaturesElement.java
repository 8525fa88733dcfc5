package com.ibm.cic.agent.core.internal.response;

import java.util.List;

/**
 * <p>
 * A representation of the model object '<em><b>Features</b></em>'.
 * </p>
 * 
 */
public interface IFeaturesElement extends IActionElement{
	
	public static final String NAME = "features";

	/**
	 * Raw list of feature children.
	 */
	List getFeature();

}
