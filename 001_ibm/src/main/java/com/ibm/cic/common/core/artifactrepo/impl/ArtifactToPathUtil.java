package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactRepositoryAdapter;
import com.ibm.cic.common.core.internal.artifactrepo.ArtifactRepositoryAdapters;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Utility class that maps artifacts to paths relative to a location.
 */
public abstract class ArtifactToPathUtil {

	/**
	 * Returns a path relative to a file system location that uniquely names the
	 * specified artifact.
	 * <p>
	 * First component of the path is the namespace of the artifact with 
	 * different unique artifact relative rules for each namespace.
	 * </p> 
	 * @param artifactKey key of the artifact to fetch the unique relative file system path
	 * @return unique file system path
	 */
	public static IPath getUniquePath(IArtifactKey artifactKey) {
		IPath path = ArtifactPathMapperUtil.toNamespaceUniquePath(artifactKey);
		// The namespace always forms the first segment; the null returned for a namespace with no
		// adapter goes straight into append.
		return (new Path(artifactKey.getNamespace())).append(path);
	}

	/**
	 * @return the unique relative path of the artifact's key
	 */
	public static IPath getArtifactPath(IArtifact artifact) {
		return getUniquePath(artifact.getKey());
	}

	/**
	 * @return the unique relative path of the key
	 */
	public static IPath getArtifactPath(IArtifactKey key) {
		return getUniquePath(key);
	}

	/**
	 * The reverse of getUniquePath: the key of the unique relative path, null when no adapter of
	 * its namespace (the first segment) reads the rest.
	 */
	public static IArtifactKey getArtifactKeyFromUniquePath(IPath path) {
		if (path.segmentCount() < 2)
			return null;
		IArtifactRepositoryAdapter adapter = ArtifactRepositoryAdapters.getAdapter(path.segment(0));
		return adapter == null ? null : adapter.toNamespaceArtifactKey(path.removeFirstSegments(1));
	}

	public static IPath getUpdateSiteCompatiblePath(IArtifact artifact) {
		IArtifactKey key = artifact.getKey();
		IPath path;
		// Only eclipse, native and agentui have update-site paths; every other namespace gives
		// null.
		if (key.getNamespace().equals("eclipse")) { //$NON-NLS-1$
			path = artifact.toNamespaceUniquePath();
		} else if (key.getNamespace().equals("native")) { //$NON-NLS-1$
			path = artifact.toNamespaceUniquePath();
		} else if (key.getNamespace().equals("agentui")) { //$NON-NLS-1$
			path = artifact.toNamespaceUniquePath();
		} else {
			path = null;
		}
		return path;
	}

	public static String[] revealArtifactRootNames() {

		// A TreeSet gives sorted, duplicate-free names.
		TreeSet knownDirs = new TreeSet();
		revealArtifactRootNames(knownDirs);
		return (String[]) knownDirs.toArray(new String[knownDirs.size()]);
	}

	private static void revealArtifactRootNames(Collection list) {
		String[] namespaces = ArtifactPathMapperUtil.getNamespaces();

		for (int i = 0; i < namespaces.length; i++) {
			String ns = namespaces[i];
			String[] dirs = ArtifactPathMapperUtil.enumerateTopLevelDirs(ns);
			for (int j = 0; j < dirs.length; j++) {
				String dir = dirs[j];
				// Names are lowercased so matching against directories ignores case.
				list.add(dir.toLowerCase());
			}
		}
	}

	public static File[] revealUsedArtifactRoots(File fileRoot) {
		HashSet knownDirs = new HashSet();
		revealArtifactRootNames(knownDirs);
		// listFiles returns null when fileRoot is not a readable directory.
		File[] files = fileRoot.listFiles();
		if (files == null)
			return new File[0];
		ArrayList knownDirFiles = new ArrayList(knownDirs.size());
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.exists() && f.isDirectory()) {
				String simpleName = f.getName();
				String cmpName = simpleName.toLowerCase();
				if (knownDirs.contains(cmpName)) {
					knownDirFiles.add(f);
				}
			}
		}
		return (File[]) knownDirFiles.toArray(new File[knownDirFiles.size()]);
	}

	/**
	 * Returns a path relative to an eclipse install location for the specified
	 * artifact, or null if the artifact is not in the eclipse namespace.
	 * 
	 * @param artifact to fetch the relative file system path
	 * @return relative file system path or null
	 */
	public static String getEclipseInstallPath(IArtifact artifact) {
		IArtifactKey key = artifact.getKey();

		if (!key.getNamespace().equals("eclipse")) { //$NON-NLS-1$
			return null;
		}

		String id, version, dir;
		String qualifier;

		id = key.getId().getId();
		version = key.getVersion().toString();
		qualifier = key.getQualifier(); // plugin, feature

		if (qualifier.equals("plugin")) { //$NON-NLS-1$
			dir = "plugins"; //$NON-NLS-1$
		} else if (qualifier.equals("feature")) { //$NON-NLS-1$
			dir = "features"; //$NON-NLS-1$
		} else {
			dir = qualifier;
		}

		IPath path = key.getPath();
		if (path.isEmpty()) {
			// typical case
			return new StringBuffer().append(dir).append('/').append(id).append('_').append(version).append('/').toString();
		} else {
			// artifact's own path appended
			return new StringBuffer().append(dir).append('/').append(id).append('_').append(version).append(path).toString();
		}
	}

	private ArtifactToPathUtil() {
	}

}
