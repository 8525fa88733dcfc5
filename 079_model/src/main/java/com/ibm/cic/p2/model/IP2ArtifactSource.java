package com.ibm.cic.p2.model;

import java.net.URI;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A p2 artifact repository opened through an IP2Session; adapts to the p2 repository.
 */
public interface IP2ArtifactSource extends IAdaptable {

	public URI getLocation();

	public boolean contains(IP2ArtifactKey key);
}
