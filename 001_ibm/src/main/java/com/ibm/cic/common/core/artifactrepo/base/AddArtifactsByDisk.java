/*
 * Adds artifacts to a target repository by working through the source one disk at a time.
 * doExecute checks the grouped source/target context and passes an AddArtifactsOnDisk to
 * doExecuteDiskOperation of ArtifactsByDiskOperation, which drives it through the IDiskOperation
 * callbacks. For each disk, useDisk first locates every record's artifact on that disk's
 * repository and writes the locator into the record's AddInput. It then runs an add of the located
 * records into the target, using either AddArtifacts or, when user options enable add threads,
 * AddMultiThreadArtifacts. Records whose content is not found get that status in their history and
 * are not added.
 */
package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.artifactrepo.impl.AbstractDiskOperation;
import com.ibm.cic.common.core.artifactrepo.impl.IVolumeAccessByDisk;
import com.ibm.cic.common.core.artifactrepo.impl.Messages;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.downloads.TransferManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class AddArtifactsByDisk extends ArtifactsByDiskOperation {
	
	/**
	 * Shared instance; the true flag is the superclass constructor's argument.
	 */
	public static final IArtifactOperationMultiple INSTANCE = new AddArtifactsByDisk();

	protected AddArtifactsByDisk() {
		super(true);
	}

	/**
	 * Pairs a source repository with the target repository. getSubContext makes one per disk, with
	 * the same target.
	 */
	public static class AddGroupedContext implements IArtifactOperation.IOperationContext {
		IRepository source;
		IRepository target;

		public AddGroupedContext(IRepository source, IRepository target) {
			super();
			this.source = source;
			this.target = target;
		}

		public IRepository getSource() {
			return source;
		}
		public IRepository getTarget() {
			return target;
		}

		
		public void release() {
			// nothing to do
		}
	}
	
	/**
	 * The locator starts out null; makeSimpleAddArgs sets it once the artifact is found on a disk.
	 */
	public static IArtifactOperationInput createGetRequest(IArtifact artifact) {
		return new AddArtifacts.AddInput(artifact, null);
	}

	/**
	 * A get request that starts from the given locator; the add still locates the artifact on the
	 * source disk it is found on.
	 */
	public static IArtifactOperationInput createGetRequest(IArtifact artifact, IContentLocator locator) {
		return new AddArtifacts.AddInput(artifact, locator);
	}

	class AddArtifactsOnDisk extends AbstractDiskOperation implements IVolumeAccessByDisk.IDiskOperation {

		/**
		 * The context passed to doExecute. Only its target is read, for sub-contexts and for the
		 * add itself.
		 */
		private AddGroupedContext context;

		AddArtifactsOnDisk(IArtifactOperationMultiple op, AddGroupedContext context) {
			super(op);
			this.context = context;
		}

		public MultiStatus getMultiStatus() {
			String msg = Messages.add_artifacts_failed;
			return StatusUtil.getMultiStatus(IStatusCodes.ERROR_STATUS_ADD_ARTIFACTS_FAILED, msg);
		}


		public IArtifact getArtifact(IArtifactOperationRecord record) {
			return AddArtifacts.getAddInputArtifact(record);
		}

		public IRepository getSourceRepo(IArtifactOperation.IOperationContext ctxt) {
			return ((AddGroupedContext)ctxt).getSource();
		}

		/**
		 * Swaps in the given disk repository as the source and keeps the original target.
		 */
		public IArtifactOperation.IOperationContext getSubContext(IRepository repo) {
			return new AddGroupedContext(repo, context.getTarget());
		}

		public IStatus useDisk(IArtifactSession session, IRepository repo, int totalGroupCount, IMultiArtifactOperationArguments diskArgs, MultiArtifactOperationOptions options, IProgressMonitor monitor) {
			
			// create the simple add args and perform a simple add
			IMultiArtifactOperationArguments simpleAddArgs = AddArtifacts.INSTANCE.createArguments();
            int n = diskArgs.getRecordCount();
            // Locating costs 1 unit per record and adding costs 9. For n = 4 the split is 4 and
            // 36, so locating fills the first tenth of the monitor.
            SplitProgressMonitor spm = new SplitProgressMonitor(monitor, new int[] { 1*n, 9*n });
	        try {
	            
				IStatus status;
	            
	 	    // Single-threaded path: locates the records, then runs AddArtifacts.INSTANCE against
	 	    // the target repository.
	 	    if( ! UserOptions.isAddThreads() ){
			    status = makeSimpleAddArgs(session, repo, diskArgs, simpleAddArgs, spm.next());
				// A cancel while locating returns before anything is added; spm.done still runs in
				// the finally block.
				if (status.matches(IStatus.CANCEL)) {
					return status;
				}
	
				AddArtifacts.INSTANCE.execute(session, AddArtifacts.createOperationTarget(context.getTarget()), options, simpleAddArgs, spm.next());
	 	    }else{
	 	    	// switch the download handler order to the multi-threaded handlers
	 	    	final String [] DEFAULT_MULTI_THREAD_HANDLER_ORDER = new String[] {
	 	    			"com.ibm.cic.common.transports.httpclient.HttpMultiClientDownloadHandler",
	 	    			"com.ibm.cic.common.transports.commons.net.FtpMultiCommonsNetDownloadHandler",
	 	    	};  
	 	    	// The shared default download-handler order list is changed in place and replaced
	 	    	// by the two multi-thread handlers. registryChanged is called after each change to
	 	    	// the list.
	 	    	ArrayList orderList = TransferManager.INSTANCE.getChooseDownloadHandler().getDefaultOrderList();
	 	    	// A copy of the current order, used to restore the list afterwards.
	 	    	List oldList = (List)orderList.clone();
	 	    	orderList.clear();
	 	    	orderList.addAll(Arrays.asList(DEFAULT_MULTI_THREAD_HANDLER_ORDER));
	 	    	TransferManager.INSTANCE.registryChanged(null);
	 	    	
	 	    	// The thread count comes from UserOptions.
	 	    	AddMultiThreadArtifacts artifacts = new AddMultiThreadArtifacts(UserOptions.getAddThreads());
	 	    	try {
	 				status = artifacts.makeSimpleAddArgs(session, repo, diskArgs, simpleAddArgs, spm.next());
					if (status.matches(IStatus.CANCEL)) {
						return status;
					}
	
					artifacts.execute(session, AddArtifacts.createOperationTarget(context.getTarget()), options, simpleAddArgs, spm.next());
	 	    	} finally {
	 	    		// restore the previous download handler order
	 	    		orderList.clear();
	 	    		orderList.addAll(oldList);
	 	    		TransferManager.INSTANCE.registryChanged(null);
	 	    	}
	 	    }
			
			// Returns the simple-add arguments' failed status. AbstractModifyArtifactsAndUpdateToc
			// sets that status when onBeforeExecute throws; per-record outcomes stay in each
			// record's history.
			return simpleAddArgs.getFailedOperationStatus();
	        } finally {
	            spm.done();
	        }
		}
		
		private IStatus makeSimpleAddArgs(IArtifactSession session, IRepository repo, IMultiArtifactOperationArguments diskArgs, IMultiArtifactOperationArguments simpleAddArgs, IProgressMonitor locateMonitor) {
			
			// One progress unit per record, consumed by each locate call.
			locateMonitor.beginTask("", diskArgs.getRecordCount());
			Iterator i = diskArgs.getRecords().iterator();
			while (i.hasNext()) {
				IArtifactOperationRecord record = (IArtifactOperationRecord) i.next();
				IArtifact artifact = getArtifact(record);
				IArtifactLocator[] refLocator = new IArtifactLocator[1];
				// Looks the artifact up on this disk's repository; on success, slot 0 of
				// refLocator holds its locator.
				IStatus status = RepoAs.IArtifactGet(repo).getArtifactLocator(session, artifact, new SubProgressMonitor(locateMonitor, 1), refLocator);
				
				// Content missing from this disk is recorded as the record's status, and the
				// record is left out of the add.
				if (status.getCode() == IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) {
					// record the status and do not add this artifact
					record.getHistory().setHistoryStatus(session, status);
				} else {
					
					// A cancel is reported through the disk arguments and ends locating at once,
					// so later records are neither located nor added.
					if (status.matches(IStatus.CANCEL)) {
						// record the failure on the disk arguments
						diskArgs.setFailedOperationStatus(status);
						return status;
					}
					
					// Assumes the record's input is an AddInput; getAddInput returns null for any
					// other input type.
					AddArtifacts.AddInput addInput = AddArtifacts.getAddInput(record);
					addInput.setLocator(refLocator[0]);
					simpleAddArgs.addRecord(record);
				}
				
			}	
			locateMonitor.done();
			// OK even when some records were not found, since those records carry their own
			// status.
			return Status.OK_STATUS;
		}
	}


	// ================================================================
	// ------------ ArtifactOpMultiple methods-----------
	// ================================================================
	
	protected void doExecute(IArtifactSession session, IArtifactOperation.IOperationContext target, IMultiArtifactOperationArguments args, MultiArtifactOperationOptions options, IProgressMonitor monitor) {
		// verify that the context is the right type
		if (! (target instanceof AddGroupedContext)) {
			// The context must be an AddGroupedContext with both source and target set; anything
			// else is rejected before any work starts.
			throw new IllegalArgumentException();
		}
		AddGroupedContext context = (AddGroupedContext)target;
		if (context.getSource() == null) {
			throw new IllegalArgumentException();
		}
		if (context.getTarget() == null)  {
			throw new IllegalArgumentException();
		}
		

		AddArtifactsOnDisk diskOperation = new AddArtifactsOnDisk(this, context);
		super.doExecuteDiskOperation(session, diskOperation, target, args, options, monitor);
	}

}
