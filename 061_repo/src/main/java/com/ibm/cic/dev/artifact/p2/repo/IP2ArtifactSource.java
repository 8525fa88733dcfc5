package com.ibm.cic.dev.artifact.p2.repo;

import com.ibm.cic.p2.model.IP2ArtifactKey;

import java.io.File;
import java.net.URI;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * The IP2ArtifactSource interface allows access to features of P2 Artifact
 * repositories and composite repositories.
 * 
 * 
 */
public interface IP2ArtifactSource extends IAdaptable, com.ibm.cic.p2.model.IP2ArtifactSource {

	/**
	 * Returns true if the artifact defined by key is contained in this artifact
	 * repository.
	 * 
	 * @param key
	 * @return boolean
	 */
	public boolean contains(IP2ArtifactKey key);

	/**
	 * @param artifact
	 * @return true if contained in this repository
	 */
	public boolean contains(IP2ArtifactDescriptor artifact);

	/**
	 * Gets the internal location of this repository.
	 * 
	 * @return the URI location of the artifact repository.
	 */
	public URI getLocation();

	/**
	 * Gets the artifact descriptors from this repository that match the key.
	 * 
	 * @param key
	 * @return array of IP2ArtifactDescriptor
	 */
	public IP2ArtifactDescriptor[] getDescriptors(IP2ArtifactKey key);

	/**
	 * Adds the artifact to this repository.
	 * 
	 * @param sourceDescriptor
	 *            descriptor
	 * @param targetDescriptor
	 *            descriptor
	 * 
	 */
	public IStatus addArtifactByDescriptor(IP2ArtifactDescriptor sourceDescriptor, IP2ArtifactDescriptor targetDescriptor);

	/**
	 * Adds an artifact from another repository to this repository.
	 * 
	 * @param sourceRepository
	 *            repository
	 * @param sourceDescriptor
	 *            descriptor
	 * 
	 */
	public IStatus addArtifactFromRepository(IP2ArtifactSource sourceRepository, IP2ArtifactDescriptor sourceDescriptor);
 
	/**
	 * Get an Artifact
	 * 
	 * @param source
	 * @param destination
	 * @param monitor
	 */
	public IStatus getArtifact(IP2ArtifactDescriptor source, File destination, IProgressMonitor monitor);

	/**
	 * Get an Artifact
	 * 
	 * @param key
	 */
	public File getLocalArtifact(IP2ArtifactKey key);

}
