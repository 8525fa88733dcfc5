package com.ibm.cic.agent.core.internal.response;

/**
 * <p>
 * A representation of the model object '<em><b>Repository</b></em>'.
 * </p>
 * 
 */
public interface IRepositoryElement extends IElement,IPersistType {

	/**
	 * A repository is identified only by its location.
	 */
	public static final String NAME = "repository";

	String getLocation();

	void setLocation(String location);

}
