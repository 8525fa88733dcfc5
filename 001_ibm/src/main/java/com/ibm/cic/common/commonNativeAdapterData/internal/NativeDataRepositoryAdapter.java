package com.ibm.cic.common.commonNativeAdapterData.internal;

import com.ibm.cic.common.commonNativeAdapterData.ZipArtifact;
import com.ibm.cic.common.core.artifactrepo.IArtifactRepositoryAdapter;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.model.adapterdata.impl.ArtifactKey;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;

/**
 * Repository adapter of the native artifacts (the zips of the native adapters): a key that names
 * its own path keeps it, any other key lives at native/id_version.zip.
 */
public class NativeDataRepositoryAdapter implements IArtifactRepositoryAdapter {

	private static final String[] TOPLEVEL_DIRS = new String[] { ZipArtifact.ARTIFACT_ID };

	/**
	 * Only keys in the "native" namespace are accepted; any other namespace throws.
	 */
	public IPath toNamespaceUniquePath(IArtifactKey key) {
		if (!ZipArtifact.ARTIFACT_ID.equals(key.getNamespace())) {
			throw new IllegalArgumentException();
		}
		if (key.getPath() != null && !key.getPath().isEmpty()) {
			return key.getPath();
		}
		return new Path(ZipArtifact.ARTIFACT_ID).append(key.getId().getId() + '_' + key.getVersion() + '.' + key.getQualifier());
	}

	/**
	 * Reads native/&lt;id&gt;_&lt;version&gt;.&lt;qualifier&gt;, the path of a key without a path of its own.
	 */
	public IArtifactKey toNamespaceArtifactKey(IPath relPath) {
		if (relPath == null || relPath.segmentCount() != 2 || !ZipArtifact.ARTIFACT_ID.equals(relPath.segment(0)))
			return null;
		String qualifier = relPath.getFileExtension();
		String name = relPath.removeFileExtension().lastSegment();
		int sep = name.lastIndexOf('_');
		if (qualifier == null || sep <= 0)
			return null;
		try {
			return new ArtifactKey(Path.EMPTY, ZipArtifact.ARTIFACT_ID, qualifier, new SimpleIdentity(name.substring(0, sep)), new Version(name.substring(sep + 1)));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public String[] enumerateTopLevelDirs() {
		return TOPLEVEL_DIRS;
	}

	public String toUserString(IArtifactKey key) {
		if (!ZipArtifact.ARTIFACT_ID.equals(key.getNamespace())) {
			throw new IllegalArgumentException();
		}
		return ZipArtifact.toUserString(key);
	}
}
