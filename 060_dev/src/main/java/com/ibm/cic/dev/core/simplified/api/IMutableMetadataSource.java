package com.ibm.cic.dev.core.simplified.api;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

/**
 * A metadata source that can take more files directly after it is created.
 */
public interface IMutableMetadataSource extends IMetadataSource {
	/**
	 * Adds a metadata file directly.
	 * @param f
	 */
	public void addMetadata(File f) throws CoreException;
}
