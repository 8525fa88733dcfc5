/*
 * Collects p2 metadata and artifact repository locations added from the build file, then checks,
 * logs and opens them for subclasses. Each location is a URLOrDirType held in one of two lists in
 * the order added. openInputMetadata and openInputArtifacts open every entry that has a URI
 * through a session the caller supplies, and wrap the opened sources in an aggregate locator.
 * validateP2Repos and dumpP2Repos walk the same two lists, metadata first and then artifacts.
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

/**
 * Base class for any task that can operate on p2 repositories.
 */
public class P2SupportBaseTask extends NetworkTask {
	
	/**
	 * Filled only by addP2MetadataRepository; the capacity of 1 is just a starting size, and the
	 * list grows as entries are added.
	 */
	protected ArrayList fP2Metadata = new ArrayList(1);
	protected ArrayList fP2Artifacts = new ArrayList(1);

	/**
	 * Returns the artifact session held by the CicP2Artifacts default instance; it is the kind of
	 * session openInputArtifacts expects.
	 */
	protected IP2ArtifactSession createSession() {
		IP2ArtifactSession session =  CicP2Artifacts.getDefault().getP2ArtifactSession();
		return session;
	}
	

	/**
	 * Each source is opened with a NullProgressMonitor, so no progress or cancellation reaches the
	 * caller. Entries whose URI is null are skipped: three entries with one lacking a URI give a
	 * locator over two sources. A CoreException from any open ends the loop and propagates.
	 */
	protected IP2MetadataLocator openInputMetadata(IP2Session session) throws CoreException
	{
		
		Iterator iter = fP2Metadata.iterator();
		
		ArrayList repos = new ArrayList(fP2Metadata.size());
		
		while (iter.hasNext()){
			URLOrDirType _in = (URLOrDirType)iter.next();
			URI _uri = _in.getURI();
			if (_uri != null) {
				IP2MetadataSource src = session.openExistingMetadataSource(_uri, new NullProgressMonitor());
				repos.add(src);
			}
		}
		// Passing an array sized to the list yields the typed array the locator constructor takes;
		// an empty list gives an empty array.
		return new AggregateP2Locator((IP2MetadataSource[])repos.toArray(new IP2MetadataSource[repos.size()]));
	}
	
	
	/**
	 * Works like openInputMetadata but over fP2Artifacts, opening artifact sources through the
	 * artifact session.
	 */
	protected IP2ArtifactLocator openInputArtifacts(IP2ArtifactSession session) throws CoreException
	{
		Iterator iter = this.fP2Artifacts.iterator();
		
		ArrayList repos = new ArrayList(fP2Artifacts.size());
		
		while (iter.hasNext()){
			URLOrDirType _in = (URLOrDirType)iter.next();
			URI _uri = _in.getURI();
			if (_uri != null) {
				IP2ArtifactSource art = session.openExistingArtifactSource(_uri, new NullProgressMonitor());
				repos.add(art);
			}
		}
		return new AggregateArtifactLocator((IP2ArtifactSource[])repos.toArray(new IP2ArtifactSource[repos.size()]), false);
	}
	
	public void addP2MetadataRepository(URLOrDirType repo){
		this.fP2Metadata.add(repo);
	}
	
	public void addP2ArtifactRepository(URLOrDirType repo){
		this.fP2Artifacts.add(repo);
	}

	protected void dumpP2Repos(IOpLogger log) {
		URLOrDirType urlDir;
		Iterator iter = fP2Metadata.iterator();
		
		log.logInfo("P2 Metadata Repositories:");
		while (iter.hasNext()){
			urlDir = (URLOrDirType)iter.next();
			log.logInfo("    " + urlDir.getURI().toString());
		}
		

		iter = fP2Artifacts.iterator();
		log.logInfo("P2 Artifact Repositories:");
		while (iter.hasNext()){
			urlDir = (URLOrDirType)iter.next();
			log.logInfo("    " + urlDir.getURI().toString());
		}

	}

	/**
	 * Stops at the first entry whose validate status is not OK and throws with that status
	 * message, so entries after it are not checked.
	 */
	protected void validateP2Repos() throws BuildException {
		//verify everything is ok
		URLOrDirType urlDir;

		
		Iterator iter = fP2Metadata.iterator();
		
		while (iter.hasNext()){
			urlDir = (URLOrDirType)iter.next();
	    	IStatus status = urlDir.validate();
	    	if (!status.isOK()){
	    		throw new BuildException(status.getMessage());
	    	}
		}
		
		
		iter = fP2Artifacts.iterator();
		while (iter.hasNext()){
			urlDir = (URLOrDirType)iter.next();
	    	IStatus status = urlDir.validate();
	    	if (!status.isOK()){
	    		throw new BuildException(status.getMessage());
	    	}
		}
	}
	

	
	
}
