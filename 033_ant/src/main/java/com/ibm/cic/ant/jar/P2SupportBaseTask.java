/*
 * Base Ant task that collects p2 metadata and artifact repository locations as nested elements.
 * Subclasses can validate and log these lists, then open them through a session. Each list becomes
 * one aggregate locator over every entry that has a URI.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.ant.NetworkTask;
import com.ibm.cic.ant.types.URLOrDirType;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.artifact.p2.repo.CicP2Artifacts;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.dev.p2.internal.AggregateArtifactLocator;
import com.ibm.cic.dev.p2.internal.AggregateP2Locator;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Session;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class P2SupportBaseTask extends NetworkTask {
	
	/**
	 * Raw lists of URLOrDirType entries; every method here casts each element to that type.
	 */
	protected ArrayList fP2Metadata = new ArrayList(1);
	protected ArrayList fP2Artifacts = new ArrayList(1);

	protected IP2ArtifactSession createSession() {
		return CicP2Artifacts.getDefault().getP2ArtifactSession();
	}
	
	/**
	 * Entries with a null URI are skipped, so the aggregate may cover fewer sources than were
	 * added, or none. A CoreException from any open stops the method.
	 */
	protected IP2MetadataLocator openInputMetadata(IP2Session session) throws CoreException {
		
		Iterator iter = this.fP2Metadata.iterator();
		ArrayList repos = new ArrayList(fP2Metadata.size());
		while (iter.hasNext()) {
			URLOrDirType _in = (URLOrDirType) iter.next();
			URI _uri = _in.getURI();
			if(_uri == null)
				continue;
			IP2MetadataSource src = session.openExistingMetadataSource(_uri, new NullProgressMonitor());
			repos.add(src);
		}
		AggregateP2Locator locator = new AggregateP2Locator((IP2MetadataSource[]) repos.toArray(new IP2MetadataSource[repos.size()]));
		return locator;
	}
	
	/**
	 * Same as openInputMetadata, but for artifact sources, opened through the artifact session.
	 */
	protected IP2ArtifactLocator openInputArtifacts(IP2ArtifactSession session) throws CoreException {
		Iterator iter = this.fP2Artifacts.iterator();
		ArrayList repos = new ArrayList(fP2Artifacts.size());
		while (iter.hasNext()) {
			URLOrDirType _in = (URLOrDirType) iter.next();
			URI _uri = _in.getURI();
			if(_uri == null)
				continue;
			IP2ArtifactSource art = session.openExistingArtifactSource(_uri, new NullProgressMonitor());
			repos.add(art);
		}
		AggregateArtifactLocator locator = new AggregateArtifactLocator((IP2ArtifactSource[]) repos.toArray(new IP2ArtifactSource[repos.size()]), false);		
		return locator;		
	}

	
	/**
	 * Add a p2 metadata repository to be processed.
	 * 
	 * @param repo the source repository to add
	 */
	public void addP2MetadataRepository(URLOrDirType repo) {
		this.fP2Metadata.add(repo);
	}
	
	public void addP2ArtifactRepository(URLOrDirType repo) {
		this.fP2Artifacts.add(repo);
	}
	
	/**
	 * Logs a header for each list, then one indented URI per entry, metadata first.
	 */
	protected void dumpP2Repos(IOpLogger log) {
		Iterator iter = fP2Metadata.iterator();
		log.logInfo("P2 Metadata Repositories:"); //$NON-NLS-1$
		while (iter.hasNext()) {
			URLOrDirType urlDir = (URLOrDirType) iter.next();
			log.logInfo("    " + urlDir.getURI().toString()); //$NON-NLS-1$
		}
		iter = fP2Artifacts.iterator();
		log.logInfo("P2 Artifact Repositories:"); //$NON-NLS-1$
		while (iter.hasNext()) {
			URLOrDirType urlDir = (URLOrDirType) iter.next();
			log.logInfo("    " + urlDir.getURI().toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Checks metadata entries before artifact entries and stops at the first invalid one; that
	 * status message becomes the build error.
	 */
	protected void validateP2Repos() throws BuildException {
		Iterator iter = fP2Metadata.iterator();
		while (iter.hasNext()) {
			URLOrDirType urlDir = (URLOrDirType) iter.next();
			IStatus s = urlDir.validate();
			if (!s.isOK())
				throw new BuildException(s.getMessage());
		}
		iter = fP2Artifacts.iterator();
		while (iter.hasNext()) {
			URLOrDirType urlDir = (URLOrDirType) iter.next();
			IStatus s = urlDir.validate();
			if (!s.isOK())
				throw new BuildException(s.getMessage());
		}
	}
}
