package com.ibm.cic.agent.core.internal.response;

/**
 * <p>
 * A representation of the model object '<em><b>Preference</b></em>'.
 * </p>
 * 
 */
public interface IPreferenceElement extends IElement,IPersistType {

	/**
	 * Name and value pair that can be marked persistent.
	 */
	public static final String NAME = "preference";

	String getName();

	void setName(String value);

	void setValue(String value);

	String getValue();

}
