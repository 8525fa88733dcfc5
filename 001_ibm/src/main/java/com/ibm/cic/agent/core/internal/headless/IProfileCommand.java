/*
 * Headless command that describes a new profile: its install contexts, key-value data and an
 * install location role, all under one profile id.
 */
package com.ibm.cic.agent.core.internal.headless;

/**
 * Command for creating a new profile.
 * 
 */
public interface IProfileCommand extends ICommand {

    void addInstallContext(String contextId, String name, String description, String adaptorIds);

    void addData(String key, String value);

    void setInstallLocation(String locationRole);

    String getProfileId();

}
