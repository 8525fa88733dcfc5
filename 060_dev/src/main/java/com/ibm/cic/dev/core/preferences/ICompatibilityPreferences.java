/*
 * Declares access to the target compatibility Version and to a flag for using the global setting,
 * with save to store changes.
 */
package com.ibm.cic.dev.core.preferences;

import org.osgi.framework.Version;

public interface ICompatibilityPreferences {
	public static final String DEF_COMPAT = "D"; //$NON-NLS-1$

	public boolean useGlobalCompatibility();
	
    public void setUseGlobalCompatibility(boolean global);
    
    public void setCompatibilityVersion(Version target);
    
    public Version getCompatibilityVersion();
    
    public void save();
}
