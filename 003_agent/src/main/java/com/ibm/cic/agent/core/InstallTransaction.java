package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.core.runtime.Status;

/**
 * The install process is broken into distinct units of work (Transactions) which include 1 or
 * more operations.  Transactions can be undone by explicitly calling undoTransaction, which undoes
 * the performed operations in reverse order.
 * Transactions are also used as the basis for supporting progress monitoring.  Each 
 * operations has a monitor which when not canceled indicates the number of work units consumed during the operation.
 * This information is used by the operation to compute how much work remains and provide the information to the monitor,
 * who can also be canceled.
 * 
 * These transactions provide undo at the operation level (finer than the artifact).
 * 
 */
public final class InstallTransaction {

	//A Null transaction which never does anything
	public static final InstallTransaction NULL = new InstallTransaction("NULL", false, Statuses.ST.createMultiStatus(), null); //$NON-NLS-1$

	private static final Logger log = Logger.getLogger(InstallTransaction.class);
	private ArrayList operations = new ArrayList(); //A List of all the operations that have been performed.
	private String description;  //What the transaction does
	private boolean isUndoable; //Can the operation be undone.
	private TransactionProgressMonitor transactionMonitor;
	private CicMultiStatus result;
	private String topLevelErrorMessage = ""; //$NON-NLS-1$
	private boolean isUndoing = false;
	
	/*
	 * Create a new InstallTranasction and capture all the anciallry state
	 * such as description, result and whether the transaction is being undone.
	 */
	private InstallTransaction(String description, boolean isUndoable, boolean isUndoing, CicMultiStatus result, IProgressMonitor monitor) {
		this.description = description;
		this.isUndoable = isUndoable;
		this.isUndoing = isUndoing;
		this.result  = result;
	
		// Reusing an existing transaction monitor means transactions that share it also share one
		// cancel-confirmation state, so the user is asked at most once.
		if (monitor instanceof TransactionProgressMonitor){ 
			//TODO - is this necessary?  There's currently no deep nesting
			transactionMonitor  = (TransactionProgressMonitor)monitor;
		} else {
			
			//The transaction monitor intereprets canceled as "asking the user if they want to cancel"
			transactionMonitor = new TransactionProgressMonitor(monitor);
		}
	}
	
	public InstallTransaction(String description, boolean isUndoable, CicMultiStatus result, IProgressMonitor monitor) {
		this(description, isUndoable, false, result, monitor);
	}
	
	public InstallTransaction(String description, InstallTransaction transaction) {
		// The new transaction shares its parent's result object and monitor, and inherits its
		// undoable and undoing flags.
		this(description, transaction.isUndoable, transaction.isUndoing(), transaction.result, transaction.transactionMonitor);
	}
	
	//Perform an Install operation that is part of this transaction
	public IStatus performOperation(IInstallOperation operation, IProgressMonitor monitor) {
		// The operation is recorded before it runs, so a failing operation is still reversed by
		// undoTransaction.
		operations.add(operation);
		IStatus opStatus = operation.perform(this, monitor);
		IStatus status;
		
		if (!isUndoable) {
			result.add(opStatus);
			//Return the OK_STATUS, since opStatus has been added
			status = Status.OK_STATUS;
		} else {
			// In undoable mode the operation status is returned to the caller instead of being
			// added to result.
			if (StatusUtil.isErrorOrCancel(opStatus) || monitor.isCanceled()) {
				if (StatusUtil.isErrorOrCancel(opStatus)) {
					//Don't undo failures if the op said its OK.  Failure during
					//An operation that makes an import should leave the system in a state where
					//the user can resume installation at that operation (which should be safe to 
					//retry).
					int length = operations.size();
					// The failing operation is always the last entry, since it was added just
					// before running.
					IInstallOperation lastOperation = (IInstallOperation)operations.get(length - 1);
					if (!lastOperation.shouldUndoOnError()) {
						// Dropping it keeps its partial work out of undo, so installation can
						// resume at this operation.
						operations.remove(length - 1);
					}						
				} else {
					// The monitor was canceled while the operation reported success or a warning,
					// so a cancel status is reported instead.
					opStatus = Statuses.DEFAULT_CANCEL_STATUS;  
				}
			}
			status = opStatus;
		}
		
		// Only the first error or cancel sets the top-level message; later ones see a non-empty
		// message and leave it.
		if (opStatus.matches(IStatus.ERROR) && result.getMessage().length() == 0) {
			result.setMessage(topLevelErrorMessage);
		} else if (opStatus.matches(IStatus.CANCEL) && result.getMessage().length() == 0) {
			// A new status object is assigned to this transaction only; transactions sharing the
			// old result through the copy constructor keep the old one.
			result = Statuses.ST.createMultiStatusFromStatus(Statuses.DEFAULT_CANCEL_STATUS); 
		}
		
		// Each operation's monitor is finished here, so callers need not call done on it.
		monitor.done();
			
		return status;
	}

	//Perform multiple operations by report relative progress for each step as indicated by 
	//work[]
	public IStatus performOperations(IInstallOperation[] ops, int[] work, IProgressMonitor monitor) {
			
		// Each operation takes the next share of the work weights, in array order.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, work);
		CicMultiStatus status =  Statuses.ST.createMultiStatus();
		try {
			for (int i = 0; i < ops.length; i++) {
				IInstallOperation operation = ops[i];
				IProgressMonitor sub = pm.next();
				IStatus subStatus = performOperation(operation, sub);
				status.add(subStatus);
				// Later operations are not performed; reversing the ones already done is left to
				// undoTransaction.
				if (StatusUtil.isErrorOrCancel(subStatus)) {
					//Quit on the first error
					break; 
				}
			}				
			return status;			
		} finally {
			pm.done();
		}
	}

	/**
	 * Undo all the operations in the transaction
	 * @param monitor 
	 */
	public void undoTransaction(IProgressMonitor monitor) {
		//If the transaction can't be undone or has already been undone, do nothing...
		if(!isUndoable){  
			return;
		}
		
		// Clearing isUndoable first makes any later call return at once, so operations are undone
		// at most once.
		isUndoable = false;
		isUndoing = true;
		@SuppressWarnings("unchecked") //$NON-NLS-1$
		ArrayList undoOperations = (ArrayList) operations.clone();
		Collections.reverse(undoOperations);
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, undoOperations.size());
		
		for (int i = 0; i < undoOperations.size(); i++) {
			IInstallOperation operation = (IInstallOperation)undoOperations.get(i);
			//Undo of Operations should always be full download 
			CacheManager.getDefaultInstance().setDownloadOnDemand(true);
			try {
				IStatus status = operation.undoPerform(this, pm.next());
				log.statusNotOK(status);
			} catch (Throwable t) {
				log.error(t);
			} finally {
				CacheManager.getDefaultInstance().setDownloadOnDemand(false);
			}
		}
	}
	
	public IProgressMonitor getTransactionMonitor() {
		return transactionMonitor;
	}
	
	public boolean isUndoable() {
		return isUndoable;
	}
	
	public void setNeedArtifacts(boolean needArtifacts){
		transactionMonitor.setNeedArtifacts(needArtifacts);
	}
	
	public void setTopLevelErrorMessage(String topLevelErrorMessage) {
		// A null message is ignored and the previous one kept.
		if (topLevelErrorMessage != null) {
			this.topLevelErrorMessage  = topLevelErrorMessage;
		}
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Transaction: "); 
		sb.append(description);
		sb.append(", ").append(operations.size()).append(" operations performed");//$NON-NLS-1$ //$NON-NLS-2$
		// The flag is printed only when the transaction can no longer be undone.
		if (!isUndoable) {
			sb.append(", isUndoable=").append(isUndoable);//$NON-NLS-1$
		}
		return sb.toString();
	}
	
	//TODO - remove
	private static class TransactionProgressMonitor extends ProgressMonitorWrapper {
		private boolean confirmed = false;
		private boolean needArtifacts = false;
		
		protected TransactionProgressMonitor(IProgressMonitor monitor) {
			// A null monitor becomes a NullProgressMonitor, which the NULL transaction relies on.
			super(monitor == null ? new NullProgressMonitor() : monitor); 
		}
		
		/**
		 * On a first cancel the user is asked; if they decline, the cancel flag is cleared. Once
		 * confirmed, later calls return true without asking again.
		 */
		public synchronized boolean isCanceled() {
			boolean isCanceled = super.isCanceled();
			if (isCanceled && !confirmed) {
				if (askConfirm()) {
					confirmed = true;
				} else {	
					super.setCanceled(false);
					isCanceled = false;
				}
			}
			return isCanceled;
		}
		
		private boolean askConfirm() {
			return UserFeedback.isOkToCancel(needArtifacts ? Messages.Engine_Confirm_Cancel_Artifacts_Needed : null, true);
		}
		
		public void setNeedArtifacts(boolean needArtifacts){
			this.needArtifacts = needArtifacts;
		}
	}		
	
	public boolean isUndoing() {
		return isUndoing;
	}
}
