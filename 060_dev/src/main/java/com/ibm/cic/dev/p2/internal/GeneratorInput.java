/*
 * Holds the inputs of one generator run: the metadata and artifact source arrays, the metadata and
 * artifact output repositories, and a flag for tolerating missing bundles.
 */
package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.p2.model.IP2ArtifactSource;
import com.ibm.cic.p2.model.IP2MetadataSource;

public class GeneratorInput {

	private IP2ArtifactSource[] fArtifactSources;
	private IP2MetadataSource[] fMetaSources;
	private IRepository fMetaOut;
	private IRepository fArtOut;

	/**
	 * Defaults to false until setAllowMissingBundle is called.
	 */
	private boolean fAllowMissingBundles;

	public GeneratorInput(IP2MetadataSource[] sources, IP2ArtifactSource[] artSources, IRepository metadataOut, IRepository artifactOut) {
		// The arrays are kept as passed rather than copied, so later changes made by the caller
		// show through the getters.
		fMetaSources = sources;
		fArtifactSources = artSources;
		fMetaOut = metadataOut;
		fArtOut = artifactOut;
	}

	public void setAllowMissingBundle(boolean value) {
		fAllowMissingBundles = value;
	}

	public boolean allowMissingBundles() {
		return this.fAllowMissingBundles;
	}

	public IP2ArtifactSource[] getArtifactSources() {
		return this.fArtifactSources;
	}

	public IP2MetadataSource[] getMetadataSources() {
		return this.fMetaSources;
	}

	public IRepository getMetadataOutput() {
		return this.fMetaOut;
	}

	public IRepository getArtifactOutput() {
		return this.fArtOut;
	}
}
