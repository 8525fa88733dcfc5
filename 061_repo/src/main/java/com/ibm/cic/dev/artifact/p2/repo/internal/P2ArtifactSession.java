/*
 * Implements the artifact session by handing each call to a p2 model session. Metadata calls and
 * the mirror pass straight through. Artifact repositories that the model session opens or creates
 * come back wrapped as ArtifactSource, so their descriptors work with this package's copy methods.
 * dispose ends the model session.
 */
package com.ibm.cic.dev.artifact.p2.repo.internal;

import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.p2.model.IArtifactMirror;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Session;

import java.io.File;
import java.net.URI;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;

/**
 * An artifact session over a p2 model session: metadata goes to the model session, the artifact
 * repositories it opens or creates are handed out as artifact sources with descriptors.
 */
public class P2ArtifactSession implements IP2ArtifactSession {

	/**
	 * The model session that does the real work; this class holds no other state.
	 */
	private final IP2Session fSession;

	public P2ArtifactSession(IP2Session session) {
		fSession = session;
	}

	/**
	 * Unwraps the model source to its p2 artifact repository and wraps that as an ArtifactSource;
	 * each call makes a new wrapper, which still equals any other wrapper of the same repository.
	 */
	private static IP2ArtifactSource wrap(com.ibm.cic.p2.model.IP2ArtifactSource src) {
		return new ArtifactSource(src.getAdapter(IArtifactRepository.class));
	}

	public IP2MetadataSource openExistingMetadataSource(URI location, IProgressMonitor monitor) throws CoreException {
		return fSession.openExistingMetadataSource(location, monitor);
	}

	public IP2MetadataSource openExistingMetadataSource(URI location, boolean modifiable, IProgressMonitor monitor) throws CoreException {
		return fSession.openExistingMetadataSource(location, modifiable, monitor);
	}

	public IP2MetadataSource createP2Repository(File location, String name) throws CoreException {
		return fSession.createP2Repository(location, name);
	}

	public IP2MetadataSource createP2Repository(File location, String name, boolean compress) throws CoreException {
		return fSession.createP2Repository(location, name, compress);
	}

	public IP2MetadataSource createMetadataComposite(File location, String name, URI[] children, Map properties) throws CoreException {
		return fSession.createMetadataComposite(location, name, children, properties);
	}

	public IP2ArtifactSource openExistingArtifactSource(URI location, IProgressMonitor monitor) throws CoreException {
		// The source that is returned is this package's wrapper, not the model session's own
		// source.
		return wrap(fSession.openExistingArtifactSource(location, monitor));
	}

	public IP2ArtifactSource createArtifactRepository(URI location, String repositoryName, boolean compress) throws CoreException {
		return wrap(fSession.createArtifactRepository(location, repositoryName, compress));
	}

	public IP2ArtifactSource createArtifactComposite(File location, String repositoryName, IP2ArtifactSource[] children, Map properties) throws CoreException {
		// Example: children at URIs a and b give a composite over [a, b], in the children's order.
		URI[] uris = new URI[children.length];
		for (int i = 0; i < children.length; i++) {
			uris[i] = children[i].getLocation();
		}
		return createArtifactComposite(location, repositoryName, uris, properties);
	}

	public IP2ArtifactSource createArtifactComposite(File location, String repositoryName, URI[] children, Map properties) throws CoreException {
		// The composite is built by the model session and then wrapped like any other artifact
		// source.
		return wrap(fSession.createArtifactComposite(location, repositoryName, children, properties));
	}

	public IArtifactMirror createArtifactMirror(com.ibm.cic.p2.model.IP2ArtifactSource from, com.ibm.cic.p2.model.IP2ArtifactSource to, boolean raw) {
		// Takes the model session's own sources, not the wrappers that this class hands out.
		return fSession.createArtifactMirror(from, to, raw);
	}

	public void dispose() {
		fSession.dispose();
	}
}
