package com.ibm.cic.p2.model;

import com.ibm.cic.common.core.artifactrepo.IContentLocator;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The wrapped descriptor is reached through getAdapter, and the raw, unprocessed artifact content
 * is reached through the locator.
 */
public interface IP2ArtifactDescriptor extends IAdaptable {

	/**
	 * Returns a locator that can open a stream on the unprocessed content of
	 * this artifact.
	 * 
	 * @return a locator for the unprocessed content of this artifact
	 * descriptor.
	 */
	public IContentLocator getContentLocator();

}
