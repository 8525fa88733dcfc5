/*
 * Writes the default Ant build preferences into the plug-in's raw preference node and flushes
 * them. The defaults are the property names for artifact output, metadata output and the version
 * qualifier, link-clean off, project references on, and an empty custom-properties value. A flush
 * failure is logged through the plug-in's log and not rethrown.
 */
package com.ibm.cic.dev.core.preferences.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.preferences.IPreferenceKeys;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Sets up default preferences for the ant build.
 * 
 */
public class ANTPreferenceInitializer extends AbstractPreferenceInitializer
{
	/**
	 * These values are Ant property names, such as version.qualifier, that the build looks up, not
	 * folder paths or qualifier values.
	 */
	private static final String DEF_QUALIFIER = "version.qualifier"; //$NON-NLS-1$
	private static final String DEF_METADATA_DIR = "dest.metadata.dir"; //$NON-NLS-1$
	private static final String DEF_ARTIFACT_DIR = "dest.artifact.dir"; //$NON-NLS-1$

	public ANTPreferenceInitializer()
	{
	}

	public void initializeDefaultPreferences()
	{
		try
		{
			// The node comes from getRawPreferences, not DefaultScope as in
			// CICCorePrefrenceInitializer, so the puts land in whatever node that method returns.
			IEclipsePreferences prefs = CICDevCore.getDefault().getRawPreferences();
			prefs.put(IPreferenceKeys.PREF_ANT_ARTIFACT_OUTPUT_VAR, DEF_ARTIFACT_DIR);
			prefs.put(IPreferenceKeys.PREF_ANT_METADATA_OUTPUT_VAR, DEF_METADATA_DIR);
			prefs.putBoolean(IPreferenceKeys.PREF_ANT_LINK_CLEAN, false);
			prefs.put(IPreferenceKeys.PREF_ANT_QUALIFIER_VAR, DEF_QUALIFIER);
			prefs.putBoolean(IPreferenceKeys.PREF_ANT_USE_PROJECT_REFS, true);
			prefs.put(IPreferenceKeys.PREF_CUSTOM_PROPS, ""); //$NON-NLS-1$

			prefs.flush();
		}
		catch (BackingStoreException e)
		{
			IStatus err = CICDevCore.getDefault().createErrorStatus(e.getMessage(), e);
			CICDevCore.getDefault().getLog().log(err);
		}
	}
}
