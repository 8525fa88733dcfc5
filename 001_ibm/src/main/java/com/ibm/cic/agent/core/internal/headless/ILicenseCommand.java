/*
 * Headless command that carries a license policy file name, set and read back.
 */
package com.ibm.cic.agent.core.internal.headless;

public interface ILicenseCommand extends ICommand {

    void setPolicyFile(String filename);

    String getPolicyFile();



}
