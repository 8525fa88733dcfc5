package com.ibm.cic.agent.core.internal.response;

/**
 * <p>
 * A representation of the model object '<em><b>Fix</b></em>'.
 * </p>
 * 
 */
public interface IFixElement extends IElement {

	/**
	 * A fix is identified by id together with version.
	 */
	public static final String NAME = "fix";
	
	String getId();

	void setId(String id);

	String getVersion();

	void setVersion(String version);

}
