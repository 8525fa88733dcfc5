/*
 * Keeps the clean-artifacts flag in a given Eclipse preference node. It reads false when unset,
 * and every change is flushed at once, with any store failure logged.
 */
package com.ibm.cic.dev.core.preferences.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.preferences.IBuildPreferences;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class BuildPreferences implements IBuildPreferences {
	private IEclipsePreferences fPrefs;
	private static final String CIC_DEV_CORE_CLEAN_ARTIFACTS = "com.ibm.cic.dev.core.cleanArtifacts"; //$NON-NLS-1$
	
	public BuildPreferences(IEclipsePreferences prefs){
		fPrefs = prefs;
	}
	/**
	 * Leaves fPrefs null, and both accessors dereference it, so they need an instance built with a
	 * node.
	 */
	public BuildPreferences(){}
	
	public void initializeDefaultPreferences() {
	}

	public boolean cleanArtifacts(){
		return fPrefs.getBoolean(CIC_DEV_CORE_CLEAN_ARTIFACTS, false);
	}
	
	public void setCleanArtifacts(boolean value){
		fPrefs.putBoolean(CIC_DEV_CORE_CLEAN_ARTIFACTS, value);
		try {
			fPrefs.flush();
		} catch (BackingStoreException e) {
			CICDevCore.getDefault().logException(e);
		}
	}
}
