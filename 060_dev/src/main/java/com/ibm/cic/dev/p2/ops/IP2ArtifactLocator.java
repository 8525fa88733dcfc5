package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactDescriptor;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import java.io.File;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Finds the artifacts of p2 keys (their descriptors) and copies them.
 */
public interface IP2ArtifactLocator {

	public IP2ArtifactDescriptor[] getDescriptors(IP2ArtifactKey key);

	public boolean contains(IP2ArtifactKey key);

	public IStatus getArtifact(IP2ArtifactDescriptor desc, File to, IProgressMonitor monitor);
}
