/*
 * Runs a disk-based operation against a target's source repository in one of three ways. A
 * repository group is tried member by member; a source with volume access takes over the whole
 * run; any other source is used once directly. Failures are reported by setting the failed
 * operation status on the arguments, and a cancel on the direct path marks them canceled. Each
 * direct use of a repository sits between beginRepository and endRepository, and endRepository
 * runs in a finally block.
 */
package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.impl.IArtifactGet;
import com.ibm.cic.common.core.artifactrepo.impl.IVolumeAccessByDisk;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.internal.artifactrepo.ArtifactOperationMultiple;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;

import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public abstract class ArtifactsByDiskOperation extends ArtifactOperationMultiple {
	
	protected ArtifactsByDiskOperation(boolean supportsSuspendResume) {
		super(supportsSuspendResume);
	}
	
	/**
	 * Only open members whose status is OK are tried, in group order. After each member, the
	 * records still outstanding go on to the next member. The loop ends early on a cancel or once
	 * no records remain.
	 */
	private void doExecuteGroupSourceRepo(IArtifactSession session, IRepositoryGroup group,IVolumeAccessByDisk.IDiskOperation diskOperation,IMultiArtifactOperationArguments artifactArgs, MultiArtifactOperationOptions options, IProgressMonitor monitor) {
		IMultiArtifactOperationArguments records = artifactArgs;
		MultiStatus statusFailed = diskOperation.getMultiStatus();
		LinkedList repos = new LinkedList();
		for (Iterator iter= group.iterator(); iter.hasNext(); ) {
			IRepository rep = (IRepository) iter.next();
			if (!rep.isOpen() || !rep.getStatus(false).isOK()) {
				continue;
			}
			repos.add(rep);
		}
		int i=0;
		boolean hadSuccess = false;
		for (Iterator iter= repos.iterator(); iter.hasNext(); ) {
			IRepository repo = (IRepository) iter.next();
			// i is the position among usable members and repos.size() is their count, so the disk
			// operation can report progress across repositories.
			diskOperation.beginRepository(repo, i, repos.size(), records);
			try {
				IArtifactOperation.IOperationContext context = diskOperation.getSubContext(repo);
				execute(session, context, options, records, monitor);
				IStatus statusOpFailed = records.getFailedOperationStatus();
				// One member finishing with an OK failed status is enough to stop the merged
				// errors from being reported at the end.
				if (statusOpFailed.isOK()) {
					hadSuccess = true;
				}
				// A cancel is merged and set on the original arguments, and no further members are
				// tried.
				if (statusOpFailed.matches(IStatus.CANCEL)) {
					statusFailed.merge(statusOpFailed);
					artifactArgs.setFailedOperationStatus(statusOpFailed);
					return;
				}
				if (statusOpFailed.matches(IStatus.ERROR)) {
					statusFailed.merge(statusOpFailed);
				}
				// returnOutstanding is told whether another member follows. Its result replaces
				// records for the next member.
				IMultiArtifactOperationArguments outstandingRecords = MultiArtifactOperationUtil.returnOutstanding(diskOperation.getOperation(), records, iter.hasNext());
				if (outstandingRecords.getRecords().isEmpty()) {
					return;
				}
				records = outstandingRecords;
			}
			finally {
				diskOperation.endRepository(repo, i, repos.size(), records);
			}
			i++;
		}
		// Example: if the first member errors and the second succeeds, no failed status is set. If
		// every member errors, the merged status is set. With no usable members, nothing is set.
		if (!hadSuccess && !statusFailed.isOK()) {
			// All were errors and we have a status.
			artifactArgs.setFailedOperationStatus(statusFailed);
		}
	}
	

	/**
	 * A single repository is reported as index 0 of 1. A cancel marks the arguments canceled, and
	 * an error is set as the failed operation status.
	 */
	private void doExecuteSimpleSourceRepo(IArtifactSession session, IArtifactGet simpleSourceRepo, IVolumeAccessByDisk.IDiskOperation diskOperation, IMultiArtifactOperationArguments artifactArgs, MultiArtifactOperationOptions options, IProgressMonitor monitor) {
		IRepository repo = simpleSourceRepo.getRepository();
		diskOperation.beginRepository(repo, 0, 1, artifactArgs);
		try {
			IStatus status = diskOperation.useDisk(session, repo, 1, artifactArgs, options, monitor);
			if (status.matches(IStatus.CANCEL)) {
				artifactArgs.setCanceled();
				return;
			}
			if (status.matches(IStatus.ERROR)) {
				artifactArgs.setFailedOperationStatus(status);
			}
		}
		finally {
			diskOperation.endRepository(repo, 0, 1, artifactArgs);
		}
	}

	protected void doExecuteDiskOperation(IArtifactSession session, IVolumeAccessByDisk.IDiskOperation diskOperation, IArtifactOperation.IOperationContext target, IMultiArtifactOperationArguments args, MultiArtifactOperationOptions options, IProgressMonitor monitor) {

		IRepository source = diskOperation.getSourceRepo(target);

		// A repository group is tried member by member; otherwise the source
		// is used by volume if it supports that, or directly.
		
		if (source instanceof IRepositoryGroup) {
			IRepositoryGroup sourceGroup = (IRepositoryGroup) source;
			doExecuteGroupSourceRepo(session, sourceGroup, diskOperation, args, options, monitor);
		}
		else {
			IVolumeAccessByDisk volumeGet = RepoAs.IVolumeAccessByDisk(source);
			if (volumeGet != null) {
				// Volume access takes over record ordering and the repository calls, so this path
				// never calls beginRepository or endRepository here.
				volumeGet.useArtifactLocatorsInOrder(session, diskOperation, args, options, monitor);
				return;
			}
			IArtifactGet simpleSourceRepo = RepoAs.IArtifactGet(source);
			doExecuteSimpleSourceRepo(session, simpleSourceRepo, diskOperation, args, options, monitor);			
		}
	}

}
