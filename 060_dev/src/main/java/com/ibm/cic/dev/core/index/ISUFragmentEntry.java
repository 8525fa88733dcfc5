/*
 * Content index entry for an SU fragment, with public and local selectors and a versioned
 * reference to its target SU.
 */
package com.ibm.cic.dev.core.index;

public interface ISUFragmentEntry extends IContentEntry {

	public IDEntry[] getLocalSelectors();
	public IDEntry[] getPublicSelectors();
	public IIDVersionRefTo getTargetSU();
	
}
