/*
 * Converts artifact keys between the p2 form (classifier, id, version) and the CIC form
 * (namespace, qualifier, id, version), with version conversion delegated to CicP2Model.
 * Classifiers, namespaces and qualifiers are compared case-insensitively. The p2 feature and
 * bundle classifiers map to the "eclipse" namespace with qualifier "feature" or "plugin". The p2
 * "binary" classifier maps to "native"/"zip" in one direction only, because toP2Key accepts only
 * the "eclipse" namespace. Any unmatched key gives null.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.adapterdata.impl.ArtifactKey;
import com.ibm.cic.p2.model.CicP2Model;

import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;

public class P2ArtifactKeyUtil {

	
	
	public final static String CIC_NAMESPACE_ECLIPSE = "eclipse"; //$NON-NLS-1$
	public final static String CIC_NAMESPACE_NATIVE = "native"; //$NON-NLS-1$
	public final static String CIC_QUALIFIER_FEATURE = "feature"; //$NON-NLS-1$
	public final static String CIC_QUALIFIER_PLUGIN = "plugin"; //$NON-NLS-1$
	public final static String CIC_QUALIFIER_ZIP = "zip"; //$NON-NLS-1$

	public static final String P2_ECLIPSE_FEATURE_CLASSIFIER = "org.eclipse.update.feature"; //$NON-NLS-1$
	public static final String P2_OSGI_BUNDLE_CLASSIFIER = "osgi.bundle"; //$NON-NLS-1$
	public static final String P2_BINARY_CLASSIFIER = "binary"; //$NON-NLS-1$

	
	public static Version toCicVersion (org.eclipse.equinox.p2.metadata.Version v)
	{
		return CicP2Model.toOSGiVersion(v);
	}
	
	/**
	 * Every CIC key built here uses Path.EMPTY and the p2 id wrapped in a SimpleIdentity. An
	 * unknown classifier returns null.
	 */
	public static IArtifactKey toCicKey(org.eclipse.equinox.p2.metadata.IArtifactKey key)
	{
		if (key.getClassifier().equalsIgnoreCase(P2_ECLIPSE_FEATURE_CLASSIFIER)) {
			return new ArtifactKey(Path.EMPTY, CIC_NAMESPACE_ECLIPSE, CIC_QUALIFIER_FEATURE, new SimpleIdentity(key.getId()), toCicVersion(key.getVersion()));				
		}
		else if (key.getClassifier().equalsIgnoreCase(P2_OSGI_BUNDLE_CLASSIFIER)) {
			return new ArtifactKey(Path.EMPTY, CIC_NAMESPACE_ECLIPSE, CIC_QUALIFIER_PLUGIN, new SimpleIdentity(key.getId()), toCicVersion(key.getVersion()));				
		}
		else if (key.getClassifier().equalsIgnoreCase(P2_BINARY_CLASSIFIER)) {
			return new ArtifactKey(Path.EMPTY, CIC_NAMESPACE_NATIVE, CIC_QUALIFIER_ZIP, new SimpleIdentity(key.getId()), toCicVersion(key.getVersion()));				
		}
		else return null;
	}
	
	private static org.eclipse.equinox.p2.metadata.Version toP2Version (Version v)
	{
		return CicP2Model.fromOSGiVersion(v);
	}

	/**
	 * Returns null for any namespace other than "eclipse" and for any qualifier other than
	 * "feature" or "plugin". A native/zip key therefore does not map back to p2.
	 */
	public static org.eclipse.equinox.p2.metadata.IArtifactKey toP2Key(IArtifactKey cicKey) {
		if (!cicKey.getNamespace().equalsIgnoreCase(CIC_NAMESPACE_ECLIPSE))
			return null;
		if (cicKey.getQualifier().equalsIgnoreCase(CIC_QUALIFIER_FEATURE))
		{
			return new org.eclipse.equinox.internal.p2.metadata.ArtifactKey(P2_ECLIPSE_FEATURE_CLASSIFIER, cicKey.getId().getId(), toP2Version(cicKey.getVersion()));							
		}
		else if (cicKey.getQualifier().equalsIgnoreCase(CIC_QUALIFIER_PLUGIN))
		{
			return new org.eclipse.equinox.internal.p2.metadata.ArtifactKey(P2_OSGI_BUNDLE_CLASSIFIER, cicKey.getId().getId(), toP2Version(cicKey.getVersion()));			
		}
		else
			return null;
	}

}
