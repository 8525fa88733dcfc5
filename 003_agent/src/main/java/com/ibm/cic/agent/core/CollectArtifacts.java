/*
 * Static helpers sum the download sizes of the artifacts assigned in a collection result and count
 * those artifacts. The result exposes its repositories and, for each repository, the artifacts
 * assigned to it, and the helpers walk it in that order. In this class, collect and getDownloaded
 * return null.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;

public class CollectArtifacts {

	public CollectResults collect(Collection agentJobs) {
		return null;
	}
	
	public CollectResults getDownloaded(Collection agentJobs) {
		return null;
	}
	
	
	public interface CollectResults {
		IStatus getStatus();
		Collection getRepositories();
		Collection getAssignedArtifacts(IRepository repo);
	}

	/**
	 * Adds the download size from each artifact's content and size info into a long; an empty
	 * collection gives 0.
	 */
	public static long getTotalDownloadSize(Collection assignedArtifacts) {
		long s = 0;
		for (Iterator iter = assignedArtifacts.iterator(); iter.hasNext();) {
			IArtifact artifact = (IArtifact) iter.next();
			s = s + artifact.getContentInfo().getSizeInfo().getDownloadSize();
		}
		return s;
	}	
	
	/**
	 * Sums the per-repository totals from the overload above across every repository in the
	 * result.
	 */
	public static long getTotalDownloadSize(CollectResults collectResults) {
		long s = 0;
		for (Iterator iter = collectResults.getRepositories().iterator(); iter.hasNext();) {
			IRepository repo = (IRepository) iter.next();
			Collection assignedArtifacts = collectResults.getAssignedArtifacts(repo);
			s = s + getTotalDownloadSize(assignedArtifacts);
		}
		return s;
	}	

	/**
	 * Counts assigned artifacts over all repositories; an artifact assigned under two repositories
	 * is counted twice.
	 */
	public static int getArtifactCount(CollectResults collectResults) {
		int n = 0;
		for (Iterator iter = collectResults.getRepositories().iterator(); iter.hasNext();) {
			IRepository repo = (IRepository) iter.next();
			Collection assignedArtifacts = collectResults.getAssignedArtifacts(repo);
			n = n + assignedArtifacts.size();
		}
		return n;
	}

}
