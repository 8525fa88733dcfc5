package com.ibm.cic.common.p2.artifacts;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Wrapper around a p2 artifact repository. The underlying
 * IArtifactRepository can be obtained through getAdapter().
 */
public interface IP2ArtifactRepository extends IAdaptable {

	public void close();

}
