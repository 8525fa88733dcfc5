/*
 * Sets the compatibility-version default to DEF_COMPAT in the default scope of this plug-in's node
 * and flushes it. A store failure is logged rather than thrown.
 */
package com.ibm.cic.dev.core.preferences.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.preferences.ICompatibilityPreferences;
import com.ibm.cic.dev.core.preferences.IPreferenceKeys;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class CICCorePrefrenceInitializer extends AbstractPreferenceInitializer {
	
	public CICCorePrefrenceInitializer(){
	}

	public void initializeDefaultPreferences() {
		try {
			// The default scope: a compatibility version stored in the instance scope stays over restarts.
			IEclipsePreferences prefs = DefaultScope.INSTANCE.getNode(CICDevCore.getDefault().getBundle().getSymbolicName());
			// CompatibilityPreferences parses this value as a Version, and if that fails it falls
			// back to the IM target version and then to the plug-in default.
			prefs.put(IPreferenceKeys.PREF_COMPAT_VERSION, ICompatibilityPreferences.DEF_COMPAT);
			prefs.flush();
		} catch (BackingStoreException e) {
			IStatus err = CICDevCore.getDefault().createErrorStatus(e.getMessage(), e);
			CICDevCore.getDefault().getLog().log(err);
		}
		
	}

}
