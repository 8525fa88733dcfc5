/*
 * Shows gathered status to the user and reports whether work may go on. onStatusUpdate queues a
 * DialogRunnable on the display thread, then blocks on a shared lock until the dialog closes and
 * sets fContinue.
 */
package com.ibm.cic.author.ros.extension.internal.jobs;

import com.ibm.cic.author.ros.extension.internal.utils.StatusSet;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.logging.ExceptionUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * User feedback handler that pops up an ErrorDialog when it receives status updates
 */
public class UserStatusFeedbackHandler implements IStatusFeedbackHandler{
	private Shell fShell;
	/**
	 * DialogRunnable writes this on the display thread, and onStatusUpdate reads it once the wait
	 * returns; it stays false until a dialog sets it.
	 */
	private boolean fContinue;
	private String fStepMsg; 
	private Object fLock; 
	
	public UserStatusFeedbackHandler(Shell shell){
		fShell = shell;
		fLock = new Object(); 
	}
	
	public boolean onStatusUpdate(StatusSet set, String stepMessage) {
		fStepMsg = stepMessage;
		// This must be called off the display thread, because asyncExec runs the dialog there
		// while the wait below holds the caller.
		fShell.getDisplay().asyncExec(new DialogRunnable(fShell, set, fLock));
		
		synchronized(fLock){
			try{
				fLock.wait(); 
			}catch (InterruptedException ex){
				ExceptionUtil.debugLogToReview(ex);
			}
		}

		return fContinue; 
	}
	
	private String getMessage(int sev){
		if (sev == IStatus.ERROR)
			return Messages.UserStatusFeedbackHandler_errLabel; 
		
		return Messages.UserStatusFeedbackHandler_warningsPrompt; 
	}
	
	private String getTitle(int sev){
		if (sev == IStatus.ERROR)
			return Messages.UserStatusFeedbackHandler_errPrompt; 

		return Messages.UserStatusFeedbackHandler_dlgTitleContinue;
	}
	
	/**
	 * Runs on UI thread to pop up errors
	 */
	private class DialogRunnable implements Runnable{
		private StatusSet fStatus; 
		private Object fWaitLock; 
		
		DialogRunnable(Shell s, StatusSet set, Object waitLock){
			fStatus = set; 
			// DialogRunnable has no shell field of its own, so this sets the enclosing handler's
			// fShell.
			fShell = s;  
			fWaitLock = waitLock; 
		}
		
		public void run() {
			int maxSev = fStatus.getMaxSeverity(); 
			MultiStatus ms = fStatus.toMultiStatus(fStepMsg);
			
			int ret = ErrorDialog.openError(fShell, getTitle(maxSev), 
					getMessage(maxSev), ms);
			// Only a warning-level set with OK pressed lets work go on; any other severity stops
			// it.
			if (maxSev == IStatus.WARNING)
				fContinue = (ret == IDialogConstants.OK_ID);
			else
				fContinue = false; 
			
			synchronized(fWaitLock){
				fWaitLock.notifyAll();
			}
		}
	}
}
