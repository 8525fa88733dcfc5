/*
 * Reads a composite repository by walking the member URLs of its RepositoryConfig: each member is
 * resolved against this root, its own config is read to obtain a policy reader, that reader is
 * run, and its three listings are appended to the matching aggregate listings. The listings stay
 * empty until read is called, and they count as local only when the root names an existing file.
 */
package com.ibm.cic.author.core.repo;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.ProgressUtils;
import com.ibm.cic.dev.core.tools.DevCoreTools;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Reads a composite repository: each repository.url member of its configuration is read with its
 * own policy reader and their listings are aggregated.
 */
public class CompositeReader implements IPolicyReader {

	private final String fRoot;
	private final File fLocalRoot;
	private final RepositoryConfig fConfig;
	private final AggregateListing fSEs;
	private final AggregateListing fOfferings;
	private final AggregateListing fFixes;

	public CompositeReader(String root, RepositoryConfig config) {
		File f = new File(root);
		fLocalRoot = f.exists() ? f : null;
		fRoot = root;
		fConfig = config;
		fSEs = new AggregateListing(this, fLocalRoot != null);
		fOfferings = new AggregateListing(this, fLocalRoot != null);
		fFixes = new AggregateListing(this, fLocalRoot != null);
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
		ArrayList urls = fConfig.getCompositeURLS();
		// Each member takes two units of work, one for reading its config and one for running its
		// reader.
		monitor.beginTask(Messages.P1PolicyReader_readingRepo, urls.size() * 2);
		try {
			for (int i = 0; i < urls.size(); i++) {
				String url = (String) urls.get(i);
				// a relative member is below the composite's root
				if (url.indexOf(':') < 0 && !new File(url).isAbsolute()) {
					url = fLocalRoot != null ? new File(fLocalRoot, url).getAbsolutePath() : DevCoreTools.appendURLSegment(fRoot, url);
				}
				RepositoryConfig conf = new RepositoryConfig(url);
				conf.read(new SubProgressMonitor(monitor, 1));
				IPolicyReader reader = conf.getPolicyReader();
				// A member without a policy reader ends the whole read, while the listings already
				// added for earlier members stay in the aggregates.
				if (reader == null) {
					throw ExceptionUtils.wrapException(Messages.CompositeReader_0, null);
				}
				reader.read(new SubProgressMonitor(monitor, 1));
				fSEs.addListing(reader.getShareableEntityListing());
				fOfferings.addListing(reader.getOfferingListing());
				fFixes.addListing(reader.getFixListing());
			}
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
