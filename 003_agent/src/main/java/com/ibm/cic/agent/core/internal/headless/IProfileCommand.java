/*
 * Command describing a profile: data properties, install location, kind, a modify flag, its id,
 * and whether user data was supplied.
 */
package com.ibm.cic.agent.core.internal.headless;

public interface IProfileCommand extends ICommand{

	void addData(String property, String value);

	void setInstallLocation(String installLocation);

	void setProfileKind(String profileKind);

	String getProfileId();

	void setModify(boolean b);

	boolean hasUserDataSpecified();
}
