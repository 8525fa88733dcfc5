package com.ibm.cic.common.commonNativeAdapterData.internal;

import com.ibm.cic.common.commonNativeAdapterData.ZipArtifact;
import com.ibm.cic.common.core.artifactrepo.IArtifactRepositoryAdapter;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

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
