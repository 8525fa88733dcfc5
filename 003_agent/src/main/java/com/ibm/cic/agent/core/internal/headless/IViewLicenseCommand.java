/*
 * Command naming one offering or fix by an id parameter and a version parameter.
 */
package com.ibm.cic.agent.core.internal.headless;

public interface IViewLicenseCommand extends ICommand {

	void setOfferingOrFix(String idParam, String versionParam);

}
