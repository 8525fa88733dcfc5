package com.ibm.cic.agent.core.internal.response;

/**
 * <p>
 * A representation of the model object '<em><b>Feature</b></em>'.
 * </p>
 * 
 */
public interface IFeatureElement extends IElement {

	/**
	 * Element name used in the response file.
	 */
	public static final String NAME = "feature";
	
	String getId();

	void setId(String value);

}
