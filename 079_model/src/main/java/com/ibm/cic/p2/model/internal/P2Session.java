/*
 * Opens and creates p2 metadata and artifact repositories and wraps each in a metadata or artifact
 * source. Every operation reaches the repository managers through one provisioning agent, which is
 * fetched lazily and held in a field under the object's lock. dispose stops that agent and clears
 * the field, so a later call fetches a new one. Creation failures from p2 become CoreExceptions
 * naming the location, and created repositories always carry the compression flag among their
 * properties.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.p2.model.CicP2Model;
import com.ibm.cic.p2.model.IArtifactMirror;
import com.ibm.cic.p2.model.IP2ArtifactSource;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Session;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.repository.ICompositeRepository;
import org.eclipse.equinox.p2.repository.IRepository;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

/**
 * Opens and creates p2 repositories through the default provisioning agent of the program's data
 * area, which it holds from first use until dispose.
 */
public class P2Session implements IP2Session {

	/**
	 * Null before first use and after dispose.
	 */
	private IProvisioningAgent fAgent;

	private synchronized IProvisioningAgent getAgent() throws CoreException {
		if (fAgent == null) {
			fAgent = CicP2Model.getDefault().getProvisioningAgentProvider().getDefaultProvisioningAgent();
			// When the provider yields no agent, the field stays null, so the next call tries
			// again.
			if (fAgent == null) {
				throw new CoreException(new Status(IStatus.ERROR, CicP2Model.PLUGIN_ID, Messages.bind(
						Messages.ServiceWrapper_errAquireService, IProvisioningAgent.SERVICE_NAME)));
			}
		}
		return fAgent;
	}

	private IMetadataRepositoryManager metadataManager() throws CoreException {
		return (IMetadataRepositoryManager) getAgent().getService(IMetadataRepositoryManager.SERVICE_NAME);
	}

	private IArtifactRepositoryManager artifactManager() throws CoreException {
		return (IArtifactRepositoryManager) getAgent().getService(IArtifactRepositoryManager.SERVICE_NAME);
	}

	private static IProgressMonitor check(IProgressMonitor monitor) {
		// Lets callers pass null; the substitute monitor ignores all progress reports.
		return monitor == null ? new NullProgressMonitor() : monitor;
	}

	public IP2MetadataSource openExistingMetadataSource(URI location, IProgressMonitor monitor) throws CoreException {
		return openExistingMetadataSource(location, false, monitor);
	}

	public IP2MetadataSource openExistingMetadataSource(URI location, boolean modifiable, IProgressMonitor monitor)
			throws CoreException {
		monitor = check(monitor);
		monitor.beginTask(Messages.bind(Messages.P2Session_taskLabelOpen, location), 1);
		try {
			IMetadataRepository repo = metadataManager().loadRepository(location,
					modifiable ? IRepositoryManager.REPOSITORY_HINT_MODIFIABLE : 0, monitor);
			return new P2MetadataSource(repo);
		} finally {
			// Ends the task even when loading throws.
			monitor.done();
		}
	}

	public IP2ArtifactSource openExistingArtifactSource(URI location, IProgressMonitor monitor) throws CoreException {
		monitor = check(monitor);
		monitor.beginTask(Messages.bind(Messages.P2Session_taskLabelOpen, location), 1);
		try {
			return new P2ArtifactSource(artifactManager().loadRepository(location, monitor));
		} finally {
			monitor.done();
		}
	}

	private static Map<String, String> properties(Map properties, boolean compress) {
		Map<String, String> props = new HashMap<String, String>();
		if (properties != null) {
			for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				// Keys and values become strings through String.valueOf, so {"p" -> 3} becomes
				// {"p" -> "3"}, and a null key or value becomes the text null.
				props.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}
		// Written last, so it overrides any compression value the caller passed; composites always
		// pass false here.
		props.put(IRepository.PROP_COMPRESSED, Boolean.toString(compress));
		return props;
	}

	/**
	 * Keeps the p2 exception as the cause, so its status and details remain available to the
	 * caller.
	 */
	private static CoreException createFailed(URI location, ProvisionException e) {
		return new CoreException(new Status(IStatus.ERROR, CicP2Model.PLUGIN_ID, Messages.bind(
				Messages.P2Session_errCreateFailed, location), e));
	}

	public IP2MetadataSource createP2Repository(File location, String name) throws CoreException {
		return createP2Repository(location, name, false);
	}

	public IP2MetadataSource createP2Repository(File location, String name, boolean compress) throws CoreException {
		// The directory becomes a file URI, which is also the location named in any failure
		// message.
		URI uri = location.toURI();
		try {
			return new P2MetadataSource(metadataManager().createRepository(uri, name,
					IMetadataRepositoryManager.TYPE_SIMPLE_REPOSITORY, properties(null, compress)));
		} catch (ProvisionException e) {
			throw createFailed(uri, e);
		}
	}

	public IP2ArtifactSource createArtifactRepository(URI location, String name, boolean compress) throws CoreException {
		try {
			return new P2ArtifactSource(artifactManager().createRepository(location, name,
					IArtifactRepositoryManager.TYPE_SIMPLE_REPOSITORY, properties(null, compress)));
		} catch (ProvisionException e) {
			throw createFailed(location, e);
		}
	}

	public IP2MetadataSource createMetadataComposite(File location, String name, URI[] children, Map properties)
			throws CoreException {
		URI uri = location.toURI();
		try {
			IMetadataRepository repo = metadataManager().createRepository(uri, name,
					IMetadataRepositoryManager.TYPE_COMPOSITE_REPOSITORY, properties(properties, false));
			// Children are added only after the repository has been created, in array order.
			addChildren((ICompositeRepository) repo, children);
			return new P2MetadataSource(repo);
		} catch (ProvisionException e) {
			throw createFailed(uri, e);
		}
	}

	public IP2ArtifactSource createArtifactComposite(File location, String name, URI[] children, Map properties)
			throws CoreException {
		URI uri = location.toURI();
		try {
			IArtifactRepository repo = artifactManager().createRepository(uri, name,
					IArtifactRepositoryManager.TYPE_COMPOSITE_REPOSITORY, properties(properties, false));
			addChildren((ICompositeRepository) repo, children);
			return new P2ArtifactSource(repo);
		} catch (ProvisionException e) {
			throw createFailed(uri, e);
		}
	}

	private static void addChildren(ICompositeRepository repo, URI[] children) {
		// children must be non-null; an empty array leaves the composite with no children.
		for (int i = 0; i < children.length; i++) {
			repo.addChild(children[i]);
		}
	}

	public IArtifactMirror createArtifactMirror(IP2ArtifactSource from, IP2ArtifactSource to, boolean raw) {
		return new ArtifactMirror(from, to, raw);
	}

	public synchronized void dispose() {
		if (fAgent != null) {
			// Clearing the field after stopping the agent lets a later call fetch a fresh agent
			// instead of reusing the stopped one.
			fAgent.stop();
			fAgent = null;
		}
	}
}
