/*
 * Comparison settings kept as a list of property-name flags, where release mode and
 * artifact-forward are plain membership tests on that list.
 */
package com.ibm.cic.dev.core.delta.model.internal;

import com.ibm.cic.dev.core.delta.ICompareConfiguration;

import java.util.ArrayList;

/**
 * Default & simple comparison configuration impl
 */
public class CompareConfiguration implements ICompareConfiguration {
	
	private ArrayList fProps;
	
	public CompareConfiguration() {
		// The no-argument form turns release mode on by default, while the two-flag constructor
		// starts with both flags off.
		fProps = new ArrayList(2);
		fProps.add("releaseMode");
	}
	
	public CompareConfiguration(boolean isRelease, boolean isArtifactForward) {
		fProps = new ArrayList(2);
		if (isRelease) {
			setProperty("releaseMode");
		}
		if (isArtifactForward) {
			setProperty("artifactForward");
		}
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.delta.ICompareConfiguration#isArtifactForward()
	 */
	public boolean isArtifactForward() {
		return isPropertySet("artifactForward");
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.delta.ICompareConfiguration#isPropertySet(java.lang.String)
	 */
	public boolean isPropertySet(String prop) {
		return fProps.contains(prop);
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.delta.ICompareConfiguration#isReleaseMode()
	 */
	public boolean isReleaseMode() {
		return isPropertySet("releaseMode");
	}
	public void setProperty(String prop) {
		// Skipping duplicates keeps one entry per name, so one unsetProperty call fully clears a
		// flag, since ArrayList.remove drops only the first match.
		if(!fProps.contains(prop)) {
			fProps.add(prop);
		}
	}
	
	public void unsetProperty(String prop) {
		fProps.remove(prop);
	}
}
