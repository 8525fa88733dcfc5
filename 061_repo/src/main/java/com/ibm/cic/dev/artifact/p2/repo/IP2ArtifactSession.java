package com.ibm.cic.dev.artifact.p2.repo;

import com.ibm.cic.p2.model.IP2Session;

import java.io.File;
import java.net.URI;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Access to Artifact API via provider. 
 *
 */
public interface IP2ArtifactSession extends IP2Session {



	/**
	 * Return a P2ArtifactRepository the repository location specified.
	 *  
	 * @param location
	 * @param monitor
	 * @return IP2ArtifactSource
	 * @see IP2ArtifactSource
	 * 
	 */
	public IP2ArtifactSource openExistingArtifactSource(URI location, IProgressMonitor monitor) throws CoreException;

	/**
	 * Creates a P2ArtifactRepository at the location specified. 
	 * 
	 * @param location
	 * @param repositoryName
	 * @param compress
	 * @return IP2ArtifactSource
	 * @throws CoreException
	 */
	public IP2ArtifactSource createArtifactRepository(URI location, String repositoryName, boolean compress) throws CoreException;

	/**
	 * Create or add to a P2 CompositeArtifactRepository
	 * 
	 * @param location
	 * @param repositoryName
	 * @param children
	 * @param properties
	 * @return IP2ArtifactSource
	 * @throws CoreException
	 */
	public IP2ArtifactSource createArtifactComposite(File location, String repositoryName, IP2ArtifactSource[] children, Map properties) throws CoreException;

	/**
	 *  Create or add to a P2 CompositeArtifactRepository
	 * 
	 * @param location
	 * @param repositoryName
	 * @param children
	 * @param properties
	 * @return IP2ArtifactSource
	 * @throws CoreException
	 */
	public IP2ArtifactSource createArtifactComposite(File location, String repositoryName, URI[] children, Map properties) throws CoreException;

	/**
	 * Close down the session.
	 * 
	 */
	public void dispose();

}
