/*
 * Identifies an artifact by path, namespace, qualifier, id and version, with value equality over
 * all five. The comma checks keep the combined string from toUniqueString, which joins the five
 * parts with commas, from gaining extra separators.
 */
package com.ibm.cic.common.core.model.adapterdata.impl;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;

public class ArtifactKey implements IArtifactKey {
	/**
	 * Matches the five comma-separated segments written by toUniqueString.
	 */
	static final int NO_SEGMENTS = 5;
	private static final char SEP_CHAR = ',';
	private IPath path;
	private String namespace;
	private String qualifier;
	private IIdentity id;
	private Version version;
	
	/**
	 * namespace, qualifier and id are dereferenced here, so they must be non-null; hashCode and
	 * equals also dereference version and path. Commas in the path are not checked.
	 */
	public ArtifactKey(IPath path, String namespace, String qualifier, IIdentity id, Version version) {
		if (-1 != namespace.indexOf(SEP_CHAR)) {
			throw new IllegalArgumentException("comma not allowed in namespace"); //$NON-NLS-1$
		}
		if (-1 != qualifier.indexOf(SEP_CHAR)) {
			throw new IllegalArgumentException("comma not allowed in qualifier"); //$NON-NLS-1$
		}
		if (-1 != id.getId().indexOf(SEP_CHAR)) {
			throw new IllegalArgumentException("comma not allowed in id"); //$NON-NLS-1$
		}
		this.path = path;
		this.namespace = namespace;
		this.qualifier = qualifier;
		this.id = id;
		this.version = version;
	}
	
	/**
	 * Goes through the main constructor, so a copied key is checked for commas again.
	 */
	public ArtifactKey(IArtifactKey rhs) {
		this(rhs.getPath(), rhs.getNamespace(), rhs.getQualifier(), rhs.getId(), rhs.getVersion());
	}
	
	public IPath getPath() {
		return path;
	}
	
	public String getNamespace() {
		return namespace;
	}

	public String getQualifier() {
		return qualifier;
	}
	
	public IIdentity getId() {
		return id;
	}
	
	public Version getVersion() {
		return version;
	}
	
	public int hashCode() {
		int hash = id.hashCode(); // arbitrary
		// Each field is folded in with factor 17, in the order id, version, namespace, qualifier,
		// path.
		hash = 17 * hash + version.hashCode();
		hash = 17 * hash + namespace.hashCode();
		hash = 17 * hash + qualifier.hashCode();
		hash = 17 * hash + path.hashCode();
		return hash;
	}
	
	/**
	 * For path a/b, namespace n, qualifier q, id x and version 1.0.0 this gives
	 * "ArtifactKey=a/b,n,q,x,1.0.0"; an empty version leaves the last segment blank.
	 */
	public String toString() {
		return new StringBuffer("ArtifactKey=").append(toUniqueString()).toString();//$NON-NLS-1$
	}
	
	public boolean equals(Object obj) {
		// Only other ArtifactKey instances can be equal, even if another IArtifactKey holds the
		// same values.
		if (!(obj instanceof ArtifactKey)) {
			return false;
		}
		ArtifactKey other = (ArtifactKey)obj;
		if (other.id.equals(this.id) && other.version.equals(this.version)
				&& other.namespace.equals(this.namespace) && other.qualifier.equals(this.qualifier)
				&& other.path.equals(this.path)) {
			return true;
		}
		return false;
	}
	
	public String toUniqueString() {
		return ArtifactKeyUtil.toCombinedString(this);
	}
	
}
