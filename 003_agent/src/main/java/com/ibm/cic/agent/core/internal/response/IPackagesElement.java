package com.ibm.cic.agent.core.internal.response;

import java.util.List;

/**
 * <p>
 * A representation of the model object '<em><b>Packages</b></em>'.
 * </p>
 * 
 */
public interface IPackagesElement extends IActionElement{

	public static final String NAME = "packages";

		
	/**
	 * Raw list of package children.
	 */
	List getPackage();
	
}
