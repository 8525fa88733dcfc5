/*
 * Reads a repository layout and exposes separate listings for shareable entities, offerings and
 * fixes, plus the root as a string and as a local file.
 */
package com.ibm.cic.author.core.repo;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IPolicyReader {
	public IMetadataListing getShareableEntityListing();
	public IMetadataListing getOfferingListing();
	public IMetadataListing getFixListing();
	
	public void read(IProgressMonitor monitor) throws CoreException;
	
	public String getRoot();
	public File getLocalRoot();
}
