/*
 * Wraps one p2 artifact repository as an artifact source: keys and descriptors arrive as this
 * program's interfaces and are turned into p2 types with getAdapter before each repository call.
 * getDescriptors hands out descriptors tied back to this source, which callers later pass to
 * addArtifactByDescriptor, addArtifactFromRepository or getArtifact. Both add methods funnel into
 * copy, which streams from the descriptor's own repository into this one. Equality and hashing
 * follow the wrapped repository.
 */
package com.ibm.cic.dev.artifact.p2.repo.internal;

import com.ibm.cic.dev.artifact.p2.repo.CicP2Artifacts;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactDescriptor;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.p2.model.IP2ArtifactKey;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.metadata.IArtifactKey;
import org.eclipse.equinox.p2.repository.artifact.IArtifactDescriptor;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IFileArtifactRepository;

/**
 * An artifact source over a p2 artifact repository.
 */
public class ArtifactSource implements IP2ArtifactSource {

	/**
	 * Every call delegates to this repository, and equals and hashCode rest on it alone.
	 */
	private final IArtifactRepository fRepo;

	public ArtifactSource(IArtifactRepository repo) {
		fRepo = repo;
	}

	public URI getLocation() {
		return fRepo.getLocation();
	}

	public boolean contains(IP2ArtifactKey key) {
		return fRepo.contains(key.getAdapter(IArtifactKey.class));
	}

	public boolean contains(IP2ArtifactDescriptor artifact) {
		return fRepo.contains(artifact.getAdapter(IArtifactDescriptor.class));
	}

	public IP2ArtifactDescriptor[] getDescriptors(IP2ArtifactKey key) {
		IArtifactDescriptor[] descs = fRepo.getArtifactDescriptors(key.getAdapter(IArtifactKey.class));
		// The result has one entry per p2 descriptor, in the repository's order; an unknown key
		// gives an empty array.
		IP2ArtifactDescriptor[] ret = new IP2ArtifactDescriptor[descs.length];
		for (int i = 0; i < descs.length; i++) {
			// Each descriptor records this source as its repository, so later calls can unwrap it
			// again through getAdapter.
			ret[i] = new SourceArtifactDescriptor(descs[i], this);
		}
		return ret;
	}

	/**
	 * Copies the content of the first descriptor (read from its own repository) into this
	 * repository under the second one, the form the callers use (the second is the first's
	 * cloneForCopyCanonical); raw, or processed when only the first has processing steps.
	 */
	public IStatus addArtifactByDescriptor(IP2ArtifactDescriptor sourceDescriptor, IP2ArtifactDescriptor targetDescriptor) {
		IArtifactDescriptor from = sourceDescriptor.getAdapter(IArtifactDescriptor.class);
		IArtifactDescriptor as = targetDescriptor.getAdapter(IArtifactDescriptor.class);
		return copy(from, as);
	}

	public IStatus addArtifactFromRepository(IP2ArtifactSource sourceRepository, IP2ArtifactDescriptor sourceDescriptor) {
		IArtifactDescriptor from = sourceDescriptor.getAdapter(IArtifactDescriptor.class);
		// Source and target are the same descriptor, so the stored form is copied as it is; the
		// bytes come from the descriptor's own repository.
		return copy(from, from);
	}

	private IStatus copy(IArtifactDescriptor from, IArtifactDescriptor as) {
		// An artifact already stored under the target descriptor is not written again, so repeated
		// copies return OK.
		if (fRepo.contains(as)) {
			return Status.OK_STATUS;
		}
		OutputStream out = null;
		try {
			out = fRepo.getOutputStream(as);
			// Example: a packed source with one processing step and its canonical clone with none
			// gives getArtifact, which applies the steps; both canonical, or the same descriptor
			// twice, gives getRawArtifact, a byte copy.
			IStatus s = as.getProcessingSteps().length == 0 && from.getProcessingSteps().length > 0
					? from.getRepository().getArtifact(from, out, new NullProgressMonitor())
					: from.getRepository().getRawArtifact(from, out, new NullProgressMonitor());
			// The stream is closed here so that an IOException from close becomes an error status;
			// nulling it tells the finally block there is nothing left to close.
			out.close();
			out = null;
			return s;
		} catch (ProvisionException e) {
			// The p2 exception already carries its status, which is returned as it is.
			return e.getStatus();
		} catch (IOException e) {
			return new Status(IStatus.ERROR, CicP2Artifacts.PLUGIN_ID, e.getMessage(), e);
		} finally {
			// The stream is still open only when an exception cut the copy short, so a failure
			// while closing it is ignored.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// already failed
				}
			}
		}
	}

	/**
	 * Writes the artifact in its canonical form (the descriptor's processing steps applied) to the
	 * file.
	 */
	public IStatus getArtifact(IP2ArtifactDescriptor source, File destination, IProgressMonitor monitor) {
		IArtifactDescriptor desc = source.getAdapter(IArtifactDescriptor.class);
		// Missing parent folders are created before the file is opened.
		destination.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(destination));
			// The bytes come from the descriptor's repository, which need not be this one; a null
			// monitor is replaced.
			return desc.getRepository().getArtifact(desc, out, monitor == null ? new NullProgressMonitor() : monitor);
		} catch (IOException e) {
			return new Status(IStatus.ERROR, CicP2Artifacts.PLUGIN_ID, e.getMessage(), e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// the status tells
				}
			}
		}
	}

	/**
	 * The artifact's file in a local repository, else null.
	 */
	public File getLocalArtifact(IP2ArtifactKey key) {
		if (fRepo instanceof IFileArtifactRepository) {
			return ((IFileArtifactRepository) fRepo).getArtifactFile(key.getAdapter(IArtifactKey.class));
		}
		return null;
	}

	public Object getAdapter(Class adapter) {
		// A request for IArtifactRepository or any type the repository implements returns the
		// wrapped repository; other types go to the platform adapter manager.
		if (adapter.isInstance(fRepo)) {
			return fRepo;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public boolean equals(Object o) {
		return o instanceof ArtifactSource && ((ArtifactSource) o).fRepo.equals(fRepo);
	}

	public int hashCode() {
		return fRepo.hashCode();
	}

	public String toString() {
		return fRepo.getLocation().toString();
	}
}
