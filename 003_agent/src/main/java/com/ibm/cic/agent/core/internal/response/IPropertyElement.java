package com.ibm.cic.agent.core.internal.response;

/**
 * <p>
 * A representation of the model object '<em><b>Property</b></em>'.
 * </p>
 * 
 */
public interface IPropertyElement extends IElement {

	/**
	 * Name and value pair inside a properties element.
	 */
	public static final String NAME = "property";
	
	String getName();

	void setName(String value);

	String getValue();

	void setValue(String value);

}
