package com.ibm.cic.common.core.model.adapterdata;

import org.eclipse.core.runtime.IPath;

/**
 * The type (plugin, feature, zip, file, root) and extension of an artifact, read from its key: the
 * key's qualifier is its type, and its path may carry the extension.
 */
public class ArtifactTypesUtil {

	public static String getArtifactType(IArtifactKey key) {
		return key.getQualifier();
	}

	/** The extension without the dot: from the key's path, else jar for plugins and features, zip for zips and roots. */
	public static String getArtifactExt(IArtifactKey key) {
		IPath path = key.getPath();
		if (path != null && !path.isEmpty()) {
			String last = path.lastSegment();
			int dot = last.lastIndexOf('.');
			if (dot >= 0 && dot < last.length() - 1)
				return last.substring(dot + 1);
		}
		String type = key.getQualifier();
		if ("plugin".equals(type) || "feature".equals(type)) //$NON-NLS-1$ //$NON-NLS-2$
			return "jar"; //$NON-NLS-1$
		if ("zip".equals(type) || "root".equals(type)) //$NON-NLS-1$ //$NON-NLS-2$
			return "zip"; //$NON-NLS-1$
		return null;
	}
}
