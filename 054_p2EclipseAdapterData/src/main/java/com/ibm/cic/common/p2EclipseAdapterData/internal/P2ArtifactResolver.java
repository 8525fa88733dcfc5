package com.ibm.cic.common.p2EclipseAdapterData.internal;

import com.ibm.cic.common.core.model.adapterdata.IAdapterDataResolver;

/**
 * The resolver of the p2 adapter data; one instance serves all parsers.
 */
public class P2ArtifactResolver implements IAdapterDataResolver {

	private static final P2ArtifactResolver INSTANCE = new P2ArtifactResolver();

	public static P2ArtifactResolver getInstance() {
		return INSTANCE;
	}

	private P2ArtifactResolver() {
	}
}
