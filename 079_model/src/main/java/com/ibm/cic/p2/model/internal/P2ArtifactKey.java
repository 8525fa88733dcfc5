package com.ibm.cic.p2.model.internal;

import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;
import com.ibm.cic.p2.model.IP2ArtifactKey;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

/**
 * Wraps a p2 artifact key; equal when the wrapped keys are equal.
 */
public class P2ArtifactKey implements IP2ArtifactKey {

	/** EclipseArtifact's types of plug-in and feature artifacts. */
	private static final int ECLIPSE_PLUGIN = 2;
	private static final int ECLIPSE_FEATURE = 3;

	private final org.eclipse.equinox.p2.metadata.IArtifactKey fKey;

	public P2ArtifactKey(org.eclipse.equinox.p2.metadata.IArtifactKey key) {
		fKey = key;
	}

	public String getId() {
		return fKey.getId();
	}

	public String getVersionStr() {
		return fKey.getVersion().toString();
	}

	public String getClassifier() {
		return fKey.getClassifier();
	}

	public IArtifactKey toCicKey() {
		return P2ArtifactKeyUtil.toCicKey(fKey);
	}

	/**
	 * Features and bundles become the eclipse artifacts of the same id and version (a feature
	 * exploded, a bundle as its jar); other classifiers give null.
	 */
	public IArtifact toArtifact() {
		int type;
		if (P2ArtifactKeyUtil.P2_ECLIPSE_FEATURE_CLASSIFIER.equalsIgnoreCase(fKey.getClassifier())) {
			type = ECLIPSE_FEATURE;
		} else if (P2ArtifactKeyUtil.P2_OSGI_BUNDLE_CLASSIFIER.equalsIgnoreCase(fKey.getClassifier())) {
			type = ECLIPSE_PLUGIN;
		} else {
			return null;
		}
		SimpleIdentity id = new SimpleIdentity(fKey.getId());
		Version version = P2ArtifactKeyUtil.toCicVersion(fKey.getVersion());
		return new EclipseArtifact(id, version, id, version, type, type == ECLIPSE_FEATURE);
	}

	public Object getAdapter(Class adapter) {
		if (org.eclipse.equinox.p2.metadata.IArtifactKey.class.equals(adapter)) {
			return fKey;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public boolean equals(Object o) {
		return o instanceof P2ArtifactKey && ((P2ArtifactKey) o).fKey.equals(fKey);
	}

	public int hashCode() {
		return fKey.hashCode();
	}

	public String toString() {
		return fKey.toString();
	}
}
