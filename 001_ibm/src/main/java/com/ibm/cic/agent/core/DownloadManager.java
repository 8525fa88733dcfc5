/*
 * Collects artifact download requests and runs them as one batch. add queues a get request for an
 * artifact and target path into the shared argument set; start opens an artifact session, fetches
 * every queued request from the agent's repository group and folds the outcome into one status.
 * setAgent must be called before start, since start reads the repository group from that agent.
 * After each start, whether it succeeds, fails or throws, the queue is replaced with an empty one
 * and the session is closed.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.artifactrepo.GetArtifactFilesUtil;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.base.ArtifactOperationStatusSummary;
import com.ibm.cic.common.core.artifactrepo.base.GetArtifactFiles;
import com.ibm.cic.common.core.artifactrepo.base.GetArtifactFilesByDisk;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.downloads.TransferSessionManager;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class DownloadManager {

	private static DownloadManager instance;
	private Agent theAgent = null;

	
	private IMultiArtifactOperationArguments artifactArguments = GetArtifactFilesUtil.createArguments(); 
	/**
	 * Created on the first call and returned by every later call; package-private, so only classes
	 * in this package obtain it.
	 */
	static DownloadManager getDefault() {
		if (instance== null)
			instance = new DownloadManager();
		
		return instance;
	}
	
	void setAgent(Agent theAgent) {
		this.theAgent = theAgent;
	}
	
	private DownloadManager() {
	}
	
	public void add(IArtifact artifact, IPath downloadLocation, IProgressMonitor monitor) {
		IArtifactOperation.IArtifactOperationInput artifactRequest = GetArtifactFiles.createGetRequest(artifact, downloadLocation);
		artifactArguments.addInput(artifactRequest);
	}

	
	public IStatus start(IProgressMonitor monitor) {
		IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
		try {
			// One monitor tick per queued request, all handed to the download through a
			// sub-monitor.
			int totalTicks = this.artifactArguments.getRecordCount();
			monitor.beginTask("", totalTicks); //$NON-NLS-1$
			GetArtifactFilesByDisk.getArtifactFiles(this.theAgent.getRepositoryGroup(), session, this.artifactArguments, new SubProgressMonitor(monitor, totalTicks));
			TransferSessionManager.INSTANCE.closeDefaultSession();
			// Checks run in a fixed order and the first match returns: an error from a failed
			// operation, then a cancel, then other errors, then artifacts not found, then the
			// requested-OK group, and otherwise an OK status.
			if (this.artifactArguments.getFailedOperationStatus().matches(IStatus.ERROR)){
				return new MultiStatus(Agent.PI_AGENT, 1, new IStatus[] {this.artifactArguments.getFailedOperationStatus()}, Messages.DownloadManager_Error_During_Download, null);
			}
			Collection statusCollection;
			statusCollection = GetArtifactFiles.INSTANCE.getTotalStatusCollection(this.artifactArguments);
			ArtifactOperationStatusSummary statusSummary = new ArtifactOperationStatusSummary(statusCollection);
			if (statusSummary.matchesMostSevereStatus(IStatus.CANCEL)) {
				return Status.CANCEL_STATUS;
			}
			if (statusSummary.matchesMostSevereNonCancelOrNotFound(IStatus.ERROR)) {
				IStatus[] children = statusSummary.getErrorMultiStatus().getChildren();
				return new MultiStatus(Agent.PI_AGENT, 1, children, Messages.DownloadManager_Error_During_Download, null); 
			} 
			if (statusSummary.getNotFoundMultiStatus().hasChildren()) {
				IStatus[] children = statusSummary.getNotFoundMultiStatus().getChildren();
				return new MultiStatus(Agent.PI_AGENT, 1, children, Messages.DownloadManager_Error_During_Download, null); 
			} 
			if (statusSummary.getRequestedOKMultiStatus().hasChildren()) {
				IStatus[] children = statusSummary.getRequestedOKMultiStatus().getChildren();
				return new MultiStatus(Agent.PI_AGENT, 1, children, Messages.DownloadManager_Error_During_Download, null); 
			} 
			return new Status(IStatus.OK, Agent.PI_AGENT, 1, Messages.DownloadManager_Finished_Downloads, null ); 
		}
		finally {
			// Done in finally so that a failed or cancelled run does not leave its requests queued
			// for the next start.
			this.artifactArguments = GetArtifactFilesUtil.createArguments();
			monitor.done();
			session.close();
		}
	}
	
}
