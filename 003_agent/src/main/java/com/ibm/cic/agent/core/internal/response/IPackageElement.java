/*
 * Package node in a response file. It carries an id, a version and a minimum version, with lists
 * of properties, features and fixes, and as an action element it may carry an add, set or remove
 * action.
 */
package com.ibm.cic.agent.core.internal.response;

import java.util.List;

/**
 * <p>
 * A representation of the model object '<em><b>Package</b></em>'.
 * </p>
 * 
 */
public interface IPackageElement extends IActionElement{
	
	public static final String NAME = "package";

	List getProperties();

	List getFeatures();

	List getFixes();

	String getId();

	void setId(String id);

	String getVersion();
	
	void setVersion(String value);
	
	String getMinVersion();

	void setMinVersion(String value);
	
	
}
