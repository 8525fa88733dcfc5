package com.ibm.cic.p2.model;

import java.io.File;
import java.net.URI;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A p2 session: the sources opened through it stay usable until it is disposed.
 */
public interface IP2Session {

	public IP2MetadataSource openExistingMetadataSource(URI location, IProgressMonitor monitor) throws CoreException;

	/**
	 * @param modifiable whether the repository is opened for adding units
	 */
	public IP2MetadataSource openExistingMetadataSource(URI location, boolean modifiable, IProgressMonitor monitor) throws CoreException;

	public IP2ArtifactSource openExistingArtifactSource(URI location, IProgressMonitor monitor) throws CoreException;

	/** Creates a metadata repository in the folder. */
	public IP2MetadataSource createP2Repository(File location, String name) throws CoreException;

	public IP2MetadataSource createP2Repository(File location, String name, boolean compress) throws CoreException;

	public IP2ArtifactSource createArtifactRepository(URI location, String name, boolean compress) throws CoreException;

	public IP2MetadataSource createMetadataComposite(File location, String name, URI[] children, Map properties) throws CoreException;

	public IP2ArtifactSource createArtifactComposite(File location, String name, URI[] children, Map properties) throws CoreException;

	public IArtifactMirror createArtifactMirror(IP2ArtifactSource from, IP2ArtifactSource to, boolean raw);

	public void dispose();
}
