package com.ibm.cic.dev.artifact.p2.repo;

import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.p2.model.IP2ArtifactKey;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Wrapper class around an P2 artifact.
 * 
 */
public interface IP2ArtifactDescriptor extends IAdaptable {

	/**
	 * Get the artifact content.
	 * 
	 * @return IContentLocator
	 */
	public IContentLocator getContentLocator();

	/**
	 * Get the p2 repository from which this descriptor came.
	 * 
	 * 
	 * @return the source repository.
	 */
	public IP2ArtifactSource getRepository();

	/**
	 * @return the downloaded-jar stored size of the artifact.
	 * 
	 */
	public long getArtifactSize() throws NumberFormatException;

	/**
	 * 
	 * @return the download size
	 * @throws NumberFormatException
	 */
	public long getDownloadSize() throws NumberFormatException;

	/**
	 * Size getters may throw NumberFormatException, so size values are not always well-formed
	 * numbers.
	 */
	public boolean isPack200();

	public boolean isCanonical();

	public IP2ArtifactKey getKey();

	/**
	 * Returns a descriptor for copying the canonical form of this artifact; isCanonical tells
	 * which form this descriptor holds.
	 */
	public IP2ArtifactDescriptor cloneForCopyCanonical();

}
