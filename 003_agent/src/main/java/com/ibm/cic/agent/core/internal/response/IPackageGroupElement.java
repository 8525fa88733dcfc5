package com.ibm.cic.agent.core.internal.response;

/**
 * <p>
 * A representation of the model object '<em><b>Package Group</b></em>'.
 * </p>
 * 
 */
public interface IPackageGroupElement extends ISimplePackageGroupType{

	/**
	 * Package group element, identified by id.
	 */
	public static final String NAME = "packageGroup";

	String getId();

	void setId(String id);
}
