package com.ibm.cic.agent.core.internal.headless;

/**
 * Imports an existing installation through an import extension.
 */
public interface IImportCommand extends ICommand {

	void setImportType(String type);

	void setProfileId(String profileId);

	String getProfileId();

	void setInstallLocation(String installLocation);

	void addData(String key, String value);
}
