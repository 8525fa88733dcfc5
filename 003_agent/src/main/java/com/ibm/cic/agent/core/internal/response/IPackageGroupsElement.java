package com.ibm.cic.agent.core.internal.response;

import java.util.List;

/**
 * <p>
 * A representation of the model object '<em><b>Package Groups</b></em>'.
 * </p>
 * 
 */
public interface IPackageGroupsElement extends IActionElement{

	public static final String NAME = "packageGroups";

	
	/**
	 * Raw list of package group children.
	 */
	List getPackageGroup();

}
