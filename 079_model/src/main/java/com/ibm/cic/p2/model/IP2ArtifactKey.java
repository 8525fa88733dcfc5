package com.ibm.cic.p2.model;

import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A p2 artifact key as the program sees it; adapts to the p2 key it wraps.
 */
public interface IP2ArtifactKey extends IAdaptable {

	public String getId();

	public String getVersionStr();

	public String getClassifier();

	/**
	 * @return the program's artifact for the same key, or null when the p2 classifier has none
	 */
	public IArtifact toArtifact();

	/**
	 * @return the program's key for the same artifact, or null when the p2 classifier has none
	 */
	public IArtifactKey toCicKey();
}
