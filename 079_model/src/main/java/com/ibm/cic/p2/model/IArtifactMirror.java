package com.ibm.cic.p2.model;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Copies artifacts from one artifact source to another.
 */
public interface IArtifactMirror {

	public IStatus mirror(IP2ArtifactKey[] keys, IProgressMonitor monitor);
}
