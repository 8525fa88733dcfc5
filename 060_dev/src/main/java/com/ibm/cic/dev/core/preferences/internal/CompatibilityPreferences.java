/*
 * Wraps one Eclipse preference node holding the compatibility version and the use-global flag.
 * getCompatibilityVersion tries three sources in turn: the stored version string, the version
 * reported by a valid IM target, and last the plug-in's default IM compatibility version. It
 * returns null only if that last source does. The setters only change the node, and save flushes
 * it, logging failures.
 */
package com.ibm.cic.dev.core.preferences.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.im.IIMTarget;
import com.ibm.cic.dev.core.preferences.ICompatibilityPreferences;
import com.ibm.cic.dev.core.preferences.IPreferenceKeys;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;

public class CompatibilityPreferences implements ICompatibilityPreferences{
	private IEclipsePreferences fEPrefs;
	
	public CompatibilityPreferences(IEclipsePreferences prefs) {
		fEPrefs = prefs;
	}
	
	public Version getCompatibilityVersion() {
		Version imTargetVersion = null;
		try { //if the preference can't be parsed for some reason catch the exception and return the fallback
			// Version parse errors are RuntimeExceptions, so a bad value drops to the fallback.
			// For example, "1.4.1" parses and "abc" falls through to the IM target.
			String prefCompatVersion = fEPrefs.get(IPreferenceKeys.PREF_COMPAT_VERSION, null);
			if (prefCompatVersion != null)
				imTargetVersion = new Version(prefCompatVersion);
		} catch (RuntimeException e){} //Ignore
		
		if (imTargetVersion == null) { //No valid compatibility preference
			IIMTarget imTarget = CICDevCore.getDefault().getIMTarget();
			if (imTarget.isValid()){
				try {
					imTargetVersion = new Version(imTarget.getVersion());
				} catch (RuntimeException e){} //Ignore
			}
		}

		//If init fails ensure the value is set
		if (imTargetVersion == null)
			imTargetVersion = CICDevCore.getDefault().getDefaultIMCompatibilityVersion();

		return imTargetVersion;
	}

	public void setCompatibilityVersion(Version ver) {
		// Null removes the key, so the next read gets null from this node and falls through to the
		// IM target version.
		if (ver == null)
			fEPrefs.remove(IPreferenceKeys.PREF_COMPAT_VERSION);
		else
			fEPrefs.put(IPreferenceKeys.PREF_COMPAT_VERSION, ver.toString());
	}

	public void setUseGlobalCompatibility(boolean value) {
		fEPrefs.putBoolean(IPreferenceKeys.PREF_GLOBAL_COMPATIBILITY, value);
	}

	public boolean useGlobalCompatibility() {
		// Reads true when the flag has never been set.
		return fEPrefs.getBoolean(IPreferenceKeys.PREF_GLOBAL_COMPATIBILITY, true);
	}

	public void save() {
		try {
			fEPrefs.flush();
		} catch (BackingStoreException e) {
			CICDevCore.getDefault().getLog().log(CICDevCore.getDefault().createErrorStatus(e.getMessage(), e));
		}
	}
}
