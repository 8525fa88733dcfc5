/*
 * Reads and writes ANT build preferences directly in the core plug-in's workspace-wide raw
 * preference node, which the constructor fetches once. Setters change only the node until save()
 * flushes it, and a flush failure is logged rather than thrown. Subclasses reach the serialized
 * custom-properties string through getRawCustomProps and setRawCustomProps.
 */
package com.ibm.cic.dev.core.preferences.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.preferences.IANTPreferences;
import com.ibm.cic.dev.core.preferences.IPreferenceKeys;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * This class provides the workspace implementation of ANT preferences
 */
public abstract class WorkspaceANTPreferences implements IANTPreferences {
	
	private IEclipsePreferences fPrefs;
	
	public WorkspaceANTPreferences() {
		fPrefs = CICDevCore.getDefault().getRawPreferences();
	}
	
	public boolean linkCleanTarget() {
		return fPrefs.getBoolean("pkg.dev.ant.link.clean", false); //$NON-NLS-1$
	}

	public String getOutputArtifactVariableName() {
		// Returns null when the key has never been set.
		return fPrefs.get(IPreferenceKeys.PREF_ANT_ARTIFACT_OUTPUT_VAR, null);
	}

	public String getOutputMetadataVariableName() {
		return fPrefs.get(IPreferenceKeys.PREF_ANT_METADATA_OUTPUT_VAR, null);
	}

	public void setLinkCleanTarget(boolean value) {
		fPrefs.putBoolean("pkg.dev.ant.link.clean", value); //$NON-NLS-1$
	}
	public void save() {
		try {
			fPrefs.flush();
		} catch (BackingStoreException e) {
			CICDevCore.getDefault().logException(e);
		}
	}
	public boolean isProjectScope() {
		// The workspace form never reports project scope.
		return false;
	}
	public void setUseProjectReferences(boolean value) {
		fPrefs.putBoolean("pkg.dev.ant.use.projects", value); //$NON-NLS-1$
	}
	public boolean useProjectReferences() {
		return fPrefs.getBoolean("pkg.dev.ant.use.projects", false); //$NON-NLS-1$
	}
	protected String getRawCustomProps() {
		// An unset key gives "", which ProjectANTPreferences treats as having no custom
		// properties.
		return fPrefs.get("pkg.dev.ant.custom.props",""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	protected void setRawCustomProps(String val) {
		fPrefs.put("pkg.dev.ant.custom.props", val); //$NON-NLS-1$
	}
}
