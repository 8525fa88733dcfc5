/*
 * Converts artifact keys and versions between p2 and the CIC model in both directions, comparing
 * classifiers, namespaces and qualifiers without regard to case. A p2 feature classifier maps to
 * the eclipse namespace with the feature qualifier, and an OSGi bundle classifier maps to the
 * plugin qualifier. The reverse conversion maps them back the same way. Ids are carried over as
 * plain strings, and versions are rebuilt from major, minor, micro and qualifier.
 */
package com.ibm.cic.common.p2.artifacts;

import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.adapterdata.impl.ArtifactKey;

import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;

/**
 * Util class with conversion methods for P2 -> CIC and vice versa.
 * 
 * Only handles the conversion for the two P2 "classifiers" supported by CIC.
 */
public class P2ArtifactKeyUtil {

	public static final String CIC_NAMESPACE_ECLIPSE = "eclipse"; //$NON-NLS-1$
	public static final String CIC_QUALIFIER_FEATURE = "feature"; //$NON-NLS-1$
	public static final String CIC_QUALIFIER_PLUGIN = "plugin"; //$NON-NLS-1$
	public static final String P2_ECLIPSE_FEATURE_CLASSIFIER = "org.eclipse.update.feature"; //$NON-NLS-1$
	public static final String P2_OSGI_BUNDLE_CLASSIFIER = "osgi.bundle"; //$NON-NLS-1$

	public static Version toCicVersion(org.eclipse.equinox.internal.provisional.p2.core.Version v) {
		// The qualifier is copied as it is, so p2 version 1.2.3.qual becomes OSGi version
		// 1.2.3.qual.
		return new Version(v.getMajor(), v.getMinor(), v.getMicro(), v.getQualifier());
	}

	public static IArtifactKey toCicKey(org.eclipse.equinox.internal.provisional.p2.metadata.IArtifactKey key) {
		if (key.getClassifier().equalsIgnoreCase(P2_ECLIPSE_FEATURE_CLASSIFIER)) {
			// Both supported kinds are given Path.EMPTY as their path.
			return new ArtifactKey(Path.EMPTY, CIC_NAMESPACE_ECLIPSE, CIC_QUALIFIER_FEATURE, new SimpleIdentity(key.getId()), toCicVersion(key
					.getVersion()));
		} else if (key.getClassifier().equalsIgnoreCase(P2_OSGI_BUNDLE_CLASSIFIER)) {
			return new ArtifactKey(Path.EMPTY, CIC_NAMESPACE_ECLIPSE, CIC_QUALIFIER_PLUGIN, new SimpleIdentity(key.getId()), toCicVersion(key
					.getVersion()));
		}
		// Any other classifier yields null, so callers must check the result.
		return null;
	}

	public static org.eclipse.equinox.internal.provisional.p2.core.Version toP2Version(Version v) {
		return org.eclipse.equinox.internal.provisional.p2.core.Version.fromOSGiVersion(v);
	}

	public static org.eclipse.equinox.internal.provisional.p2.metadata.IArtifactKey toP2Key(IArtifactKey cicKey) {
		// The namespace is checked first, so a key outside eclipse yields null even when its
		// qualifier is feature or plugin.
		if (!cicKey.getNamespace().equalsIgnoreCase(CIC_NAMESPACE_ECLIPSE)) {
			return null;
		}
		if (cicKey.getQualifier().equalsIgnoreCase(CIC_QUALIFIER_FEATURE)) {
			return new org.eclipse.equinox.internal.p2.metadata.ArtifactKey(P2_ECLIPSE_FEATURE_CLASSIFIER, cicKey.getId().getId(),
					toP2Version(cicKey.getVersion()));
		} else if (cicKey.getQualifier().equalsIgnoreCase(CIC_QUALIFIER_PLUGIN)) {
			return new org.eclipse.equinox.internal.p2.metadata.ArtifactKey(P2_OSGI_BUNDLE_CLASSIFIER, cicKey.getId().getId(),
					toP2Version(cicKey.getVersion()));
		}
		return null;
	}

}
