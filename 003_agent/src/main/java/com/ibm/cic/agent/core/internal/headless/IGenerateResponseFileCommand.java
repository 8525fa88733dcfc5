package com.ibm.cic.agent.core.internal.headless;

/**
 * Collects repositories, packages and an output path for writing a response file.
 */
public interface IGenerateResponseFileCommand extends ICommand {
	void addRepository(String repository);
	/**
	 * Set Installation Directory  
	 */
	void setInstallationDirectory(String installationDirectory);
	/**
	 * Add package from the installed location
	 * @param packageId
	 * @param version
	 */
	void addPackage(String packageId, String version);
	/**
	 * Sets the output file name and path
	 */
	void setOutput(String atrributeValue);
}
