/*
 * Command carrying a policy file path and a merge flag, each with a getter and a setter.
 */
package com.ibm.cic.agent.core.internal.headless;

public interface ILicenseCommand extends ICommand {
	void setPolicyFile(String policyFile);

	String getPolicyFile();

	boolean isMerge();

	void setMerge(boolean value);
}
