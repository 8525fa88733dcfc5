/*
 * Command that collects profile ids, one addProfile call per profile.
 */
package com.ibm.cic.agent.core.internal.headless;

public interface IUninstallAllCommand extends ICommand {

	void addProfile(String profileId);	

}
