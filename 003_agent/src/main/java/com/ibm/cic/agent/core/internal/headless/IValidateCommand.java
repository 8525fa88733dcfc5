/*
 * Command that collects offerings, each given by id, version and profile id.
 */
package com.ibm.cic.agent.core.internal.headless;

public interface IValidateCommand extends ICommand {

	void addOffering(String offeringId, String version, String profileId);

}
