/*
 * Reads a P1 repository by pointing one TOCFile at each of the ShareableEntities, Offerings and
 * Fixes folders under the root, then reading them in that order when read is called. A root that
 * exists locally becomes a file URI, so the folder URLs are built the same way for local and
 * remote roots.
 */
package com.ibm.cic.author.core.repo;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.ProgressUtils;
import com.ibm.cic.dev.core.tools.DevCoreTools;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Reads a P1 layout repository: the toc.xml of its ShareableEntities, Offerings and Fixes
 * folders list the metadata files.
 */
public class P1PolicyReader implements IPolicyReader {

	private final String fRoot;
	private final File fLocalRoot;
	private final TOCFile fSEs;
	private final TOCFile fOfferings;
	private final TOCFile fFixes;

	public P1PolicyReader(String root) {
		File f = new File(root);
		fLocalRoot = f.exists() ? f : null;
		// getRoot therefore returns the file URI for an existing local root rather than the path
		// that was passed in.
		fRoot = fLocalRoot != null ? fLocalRoot.toURI().toString() : root;
		boolean local = fLocalRoot != null;
		fSEs = new TOCFile(this, DevCoreTools.appendURLSegment(fRoot, IRepositoryConsts.SHAREABLE_ENTITIES), local);
		fOfferings = new TOCFile(this, DevCoreTools.appendURLSegment(fRoot, IRepositoryConsts.OFFERINGS), local);
		fFixes = new TOCFile(this, DevCoreTools.appendURLSegment(fRoot, IRepositoryConsts.FIXES), local);
	}

	public IMetadataListing getShareableEntityListing() {
		return fSEs;
	}

	public IMetadataListing getOfferingListing() {
		return fOfferings;
	}

	public IMetadataListing getFixListing() {
		return fFixes;
	}

	public void read(IProgressMonitor monitor) throws CoreException {
		monitor = ProgressUtils.checkMonitor(monitor);
		// There are three units, one per TOC file; a failure in one stops the later reads, and
		// done still runs.
		monitor.beginTask(Messages.P1PolicyReader_readingRepo, 3);
		try {
			monitor.subTask(Messages.P1PolicyReader_taskLabel);
			fSEs.read(new SubProgressMonitor(monitor, 1));
			fOfferings.read(new SubProgressMonitor(monitor, 1));
			fFixes.read(new SubProgressMonitor(monitor, 1));
		} finally {
			monitor.done();
		}
	}

	public String getRoot() {
		return fRoot;
	}

	public File getLocalRoot() {
		return fLocalRoot;
	}
}
