package com.ibm.cic.agent.core.internal.response;

import java.util.List;

/**
 * <p>
 * A representation of the model object '<em><b>Simple Package Group Type</b></em>'.
 * </p>
 * 
 */
public interface ISimplePackageGroupType extends IActionElement{

	List getProperties();

	List getPackages();

	String getInstallationDirectory();

	void setInstallationDirectory(String value);
	
}
