package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactRepositoryAdapter;
import com.ibm.cic.common.core.internal.artifactrepo.ArtifactRepositoryAdapters;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;

/**
 * Utility class that contains the Artifact namespace unique to relative path
 * mapping code.
 */
public class ArtifactPathMapperUtil {

	/**
	 * Maps the specified <b>artifact</b> to its namespace unique path, using
	 * the appropriate artifact adapter.
	 * 
	 * @param artifactKey
	 * @return namespace unique path or null
	 */
	public static IPath toNamespaceUniquePath(IArtifactKey artifactKey) {
		String namespace = artifactKey.getNamespace();
		IArtifactRepositoryAdapter adapter = ArtifactRepositoryAdapters.getAdapter(namespace);
		// Namespaces without a registered adapter give null instead of failing.
		if (adapter == null) {
			return null;
		}
		return adapter.toNamespaceUniquePath(artifactKey);
	}

	public static String[] getNamespaces() {
		Collection collection = ArtifactRepositoryAdapters.getAdapterNamespaces();
		// Order follows the adapter registry's collection.
		return (String[]) collection.toArray(new String[collection.size()]);
	}

	private final static String[] EMPTY_STRING_ARRAY = new String[0];

	/**
	 * Enumerates toplevel directory for given <b>namespace</b>.
	 * 
	 * @param namespace
	 * @return String[] toplevel directory components for the namespace or an
	 * empty array
	 */
	public static String[] enumerateTopLevelDirs(String namespace) {
		IArtifactRepositoryAdapter adapter = ArtifactRepositoryAdapters.getAdapter(namespace);
		if (adapter == null) {
			// An unknown namespace gives an empty array, so callers can loop over the result
			// without a null check.
			return EMPTY_STRING_ARRAY;
		}
		return adapter.enumerateTopLevelDirs();
	}
}
