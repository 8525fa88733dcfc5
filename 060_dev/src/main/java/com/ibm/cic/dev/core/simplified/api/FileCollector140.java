package com.ibm.cic.dev.core.simplified.api;

import java.io.File;

/**
 * The collector for IM 1.4.0 and later: as for 1.3.1, and any file in a files folder is an
 * artifact too (file artifacts, type 4).
 */
class FileCollector140 extends FileCollector131 {

	private static final String FILES = "files"; //$NON-NLS-1$

	protected boolean isArtifact(File f) {
		if (super.isArtifact(f))
			return true;
		File parent = f.getParentFile();
		return parent != null && FILES.equals(parent.getName());
	}
}
