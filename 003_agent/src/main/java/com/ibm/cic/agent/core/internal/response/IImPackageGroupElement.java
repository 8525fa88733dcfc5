package com.ibm.cic.agent.core.internal.response;

/**
 * <p>
 * A representation of the model object '<em>
 * <b>Im Package Group</b></em>'.
 * </p>
 *
 */
public interface IImPackageGroupElement extends ISimplePackageGroupType {

	/**
	 * Element name; content comes from ISimplePackageGroupType.
	 */
	public static final String NAME = "imPackageGroup";

}
