/*
 * Wraps a p2 artifact descriptor so callers can reach its unprocessed content through a locator
 * built from the descriptor's own repository.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.p2.artifacts.P2ArtifactUtil;
import com.ibm.cic.p2.model.IP2ArtifactDescriptor;

import org.eclipse.equinox.p2.repository.artifact.IArtifactDescriptor;

public class P2ArtifactDescriptor implements IP2ArtifactDescriptor {

	private IArtifactDescriptor fDesc;

	public P2ArtifactDescriptor(IArtifactDescriptor desc) {
		fDesc = desc;
	}
	
	/**
	 * Only a request for IArtifactDescriptor is answered, with the wrapped descriptor; any other
	 * class gives null.
	 */
	public Object getAdapter(Class clz) {
		if (IArtifactDescriptor.class.equals(clz)) {
			return fDesc;
		}
		
		return null;
	}

	public IContentLocator getContentLocator() {
		return P2ArtifactUtil.getRawContentLocator(fDesc.getRepository(), fDesc); 
	}
}
