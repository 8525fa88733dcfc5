package com.ibm.cic.dev.core.preferences;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

/**
 * ANTPreferenceInitializer seeds link-clean as false, use-project-references as true and an empty
 * custom property list.
 */
public interface IANTPreferences extends IPreferenceAccess {

    /*
     * Project scoped preferences related to build settings
     */
    public boolean linkCleanTarget();
    
    public void setLinkCleanTarget(boolean value);
    
    public void setUseProjectReferences(boolean value);

    public boolean useProjectReferences();

    public void addCustomProperty(String name, String value);

    public void removeCustomProperty(String name);

    public void clearCustomProperties();
    
    public void addCustomProperties(File file) throws CoreException;

    public String[] getCustomProperties();

    public String getCustomPropertyValue(String ctrl);

	public void save();

	/** The name of the Ant property that holds the artifact output folder. */
	public String getOutputArtifactVariableName();

	/** The name of the Ant property that holds the metadata output folder. */
	public String getOutputMetadataVariableName();
}
