/*
 * Command carrying a license-acceptance flag that can be read and set.
 */
package com.ibm.cic.agent.core.internal.headless;

public interface IAcceptLicenseCommand extends ICommand {
    boolean isAcceptLicense();

	void setAcceptLicense(boolean acceptLicense);
}
