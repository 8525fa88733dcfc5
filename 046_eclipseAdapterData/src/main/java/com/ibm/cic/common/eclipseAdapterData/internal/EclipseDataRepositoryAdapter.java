/*
 * Serves artifacts in the "eclipse" namespace by checking the key's namespace and passing the work
 * to static EclipseArtifact methods. It lists plugins, features and root as top-level directories.
 * When turning a path into a key, it rebuilds the path from the key so that only canonical paths
 * are accepted.
 */
package com.ibm.cic.common.eclipseAdapterData.internal;

import com.ibm.cic.common.core.artifactrepo.IArtifactRepositoryAdapter;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.adapterdata.IArtifactTypeKeyMapper;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;

import org.eclipse.core.runtime.IPath;

/**
 * Trivial adapter to EclipseData methods
 */
public class EclipseDataRepositoryAdapter implements IArtifactRepositoryAdapter {

	private static final String[] TOPLEVEL_DIRS = new String[] {
		"plugins",
		"features",
		"root" };
	
	public IPath toNamespaceUniquePath(IArtifactKey key) {
		// A key from any other namespace throws IllegalArgumentException, which carries no
		// message.
		if (!"eclipse".equals(key.getNamespace()) ) {
			throw new IllegalArgumentException();
		}
		return EclipseArtifact.toNamespaceUniquePath(key);
	}
	
	public String[] enumerateTopLevelDirs() {
		return TOPLEVEL_DIRS;
	}
	
	public String toUserString(IArtifactKey key) {
		// Style 0 is the default passed to the two-argument form.
		return toUserString(key, 0);
	}

	public String toUserString(IArtifactKey key, int style) {
		if (!"eclipse".equals(key.getNamespace()) ) {
			throw new IllegalArgumentException();
		}
		return EclipseArtifact.toUserString(key, style);
	}
	
	public IArtifactKey toNamespaceArtifactKey(IPath relPath) {
		IArtifactKey key = EclipseArtifact.toNamespaceArtifactKey(relPath);
		// Paths that EclipseArtifact cannot turn into a key give null.
		if (key==null) return null;
		
		// filter paths to only keep canonical forms
		IPath normPath = toNamespaceUniquePath(key);
		// A path that parses but differs from the path rebuilt from its key is not canonical, so
		// the method returns null instead of a key.
		if (!relPath.equals(normPath)) {
			return null;
		}
		
		return key;
	}

	public String[] getSupportedArtifactTypes() {
		return EclipseArtifact.getSupportedArtifactTypes();
	}

	public IArtifactTypeKeyMapper getTypeKeyMapper(String type) {
		return EclipseArtifact.getReferenceParser(type);
		
	}

}
