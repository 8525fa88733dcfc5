/*
 * Looks up each given p2 artifact key in the repositories of a repository group and records each
 * artifact found, mapped to the repository that holds it. execute must run before
 * getArtifactRepoMap gives results. It opens one artifact session that is shared by all lookups,
 * and it caches each repository's table of contents for the length of the run. Repositories are
 * searched in group order and the first one that holds the artifact wins. The first key that can't
 * be converted or found ends the run with that error status, and artifacts found before it stay in
 * the map.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.IArtifactTocRead;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.p2.model.IP2ArtifactKey;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * This is meant to find the p2 artifact in the repo. Given a repo group and a list of
 * p2 artifact keys, this will find the artifacts (if present) and keep them in a map
 */
public class P2ToCicArtifactResolver {

	private IRepositoryGroup fGroup;
	private IP2ArtifactKey[] fKeys;
	/**
	 * Maps each found IArtifact to its IRepository; it is never cleared, so repeated execute calls
	 * add to the same map.
	 */
	private HashMap fArtMap;
	/**
	 * Caches one table of contents per repository so that later keys don't read it again; it is
	 * valid only while the session in execute is open.
	 */
	private HashMap fRepoToAtoc;
	
	public P2ToCicArtifactResolver(IRepositoryGroup repos,IP2ArtifactKey [] keys) {
		this.fGroup = repos;
		this.fKeys = keys;
		fArtMap = new HashMap();
		fRepoToAtoc = new HashMap();
	}
	
	public IStatus execute(IProgressMonitor monitor) {
		
		monitor = OpUtils.checkMonitor(monitor);
		// Gives one unit of work to each key; find then splits its unit into two per repository.
		monitor.beginTask(com.ibm.cic.dev.core.internal.Messages.P2ToCicArtifactResolver_taskLabel,fKeys.length);
		IArtifactSession artSession = IArtifactSessionFactory.INSTANCE.createArtifactSession();
		try {
			for(int i=0;i<fKeys.length;i++) {
				try {
					SubProgressMonitor searchMon = new SubProgressMonitor(monitor,1);
					find(artSession,fKeys[i],searchMon);
					searchMon.done();
				}catch(CoreException ce) {
					// Stops at the first failing key, so the later keys are not searched.
					return ce.getStatus();
				}
			}
			return Status.OK_STATUS;
		}finally {
			monitor.done();
			if(artSession != null) {
				artSession.close();
			}
			// The cached tables were read through the session that is closed just above, so they
			// are dropped here.
			fRepoToAtoc.clear();
		}
	}
	private void find(IArtifactSession artSession,IP2ArtifactKey key,IProgressMonitor monitor) throws CoreException {
		// Allots two ticks per repository: one for fetching the table of contents and one for the
		// artifact lookup.
		monitor.beginTask(com.ibm.cic.dev.core.internal.Messages.bind(Messages.P2ToCicArtifactResolver_findTaskLabel, key.getId(),key.getVersionStr()),2*fGroup.getRepositories().size());
		IArtifactKey cicKey = key.toCicKey();
		if(cicKey == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", com.ibm.cic.dev.core.internal.Messages.bind(Messages.P2ToCicArtifactResolver_errNoKey, key.getId(),key.getVersionStr()))); //$NON-NLS-1$
		}
		for (Iterator iter = fGroup.getRepositories().iterator(); iter.hasNext();) {
			IRepository repo = (IRepository) iter.next();
			SubProgressMonitor getAtoc = new SubProgressMonitor(monitor, 1);
			IReadArtifactRepo.IArtifactToc atoc = (IReadArtifactRepo.IArtifactToc)fRepoToAtoc.get(repo);
			if(atoc == null) {
				IArtifactTocRead toc = RepoAs.IArtifactTocRead(repo);
				atoc = toc.getArtifactToc(artSession, false, getAtoc);
				// Only tables that were found are cached, so a repository without one is asked
				// again for every key.
				if(atoc != null) {
					fRepoToAtoc.put(repo, atoc);
				}
			}
			getAtoc.done();
			if (atoc != null) {
				SubProgressMonitor getArt = new SubProgressMonitor(monitor,1);
				IArtifact af = atoc.getTocArtifact(artSession,cicKey,getArt);
				getArt.done();
				if (af != null) {
					fArtMap.put(af, repo);
					// Stops at the first repository that holds the artifact, so one key adds at
					// most one map entry.
					return;
				}
			}
		}
		throw new CoreException(new Status(IStatus.ERROR,"com.ibm.cic.dev.core", com.ibm.cic.dev.core.internal.Messages.bind(Messages.P2ToCicArtifactResolver_errMissingP2Artifact,key.getId(), key.getVersionStr()))); //$NON-NLS-1$
	}
	
	public HashMap getArtifactRepoMap() {
		return fArtMap;
	}
}
