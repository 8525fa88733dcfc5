/*
 * Config element of a response file. It exposes variables, preferences, package groups and the IM
 * package group, plus a reboot-later flag and a license-acceptance flag that can be unset and
 * tested for being set.
 */
package com.ibm.cic.agent.core.internal.response;

import java.util.List;

/**
 * <p>
 * A representation of the model object '<em><b>Config</b></em>'.
 * </p>
 * 
 */
public interface IConfigElement extends IActionElement {

	public static final String NAME = "config";

	
	List getVariables();

	IPreferencesElement getPreferences();

	List getPackageGroups();
	
	List getImPackageGroup();

	boolean isAcceptLicense();

	void setAcceptLicense(boolean acceptLicense);

	void unsetAcceptLicense();

	boolean isSetAcceptLicense();
	
	boolean isRebootLater();
	

}
