package com.ibm.cic.dev.core.preferences;

/**
 *  Preferences for build artifacts
 */
public interface IBuildPreferences {
    /**
     * Whether to clean build artifacts
     */
    public boolean cleanArtifacts();
    
    /**
     * BuildPreferences flushes on every call, so no separate save is needed.
     */
    public void setCleanArtifacts(boolean value);

}
