package com.ibm.cic.dev.core.delta;

/**
 * Settings that compatibility rules may consult during a metadata compare.
 */
public interface ICompareConfiguration {
	final static String PROP_RELMODE = "releaseMode"; //$NON-NLS-1$
	final static String PROP_ARTIFACT_FORWARD = "artifactForward"; //$NON-NLS-1$

	boolean isReleaseMode();
	boolean isArtifactForward();
	
	/**
	 * Checks if a property is in the configuration
	 *  
	 * @param propertyName the name of the property
	 * @return returns <code>true</code> if the property is set
	 */
	boolean isPropertySet(String propertyName);
	
}
