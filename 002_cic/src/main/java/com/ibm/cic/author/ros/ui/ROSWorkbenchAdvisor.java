/*
 * Configures the workbench. Each window gets a ROSWorkbenchWindowAdvisor. initialize sets up the
 * UI context, turns off save and restore, and registers dialog-based prompters for disk insertion
 * and credentials. preShutdown disposes the UI context. Each prompter runs its dialog on the UI
 * thread through syncExec and passes the result back in a one-element array, so it can be called
 * from a non-UI thread.
 */
package com.ibm.cic.author.ros.ui;

import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.volrepo.DiskPrompter;
import com.ibm.cic.common.core.volrepo.IDiskChangePrompter;
import com.ibm.cic.common.core.volrepo.IDiskInsertedValidator;
import com.ibm.cic.common.downloads.CredentialInfo;
import com.ibm.cic.common.downloads.CredentialPrompter;
import com.ibm.cic.common.downloads.CredentialRequested;
import com.ibm.cic.common.downloads.ICredentialPrompter;
import com.ibm.cic.common.downloads.ICredentialValidator;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.dialogs.InsertDiskDialog;
import com.ibm.cic.common.ui.internal.dialogs.UserPasswordDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * This class controls all aspects of the application's execution and is contributed through the plugin.xml. See the Eclipse help docs for details
 */
public class ROSWorkbenchAdvisor extends WorkbenchAdvisor {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#createWorkbenchWindowAdvisor (org.eclipse.ui.application.IWorkbenchWindowConfigurer)
	 */
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ROSWorkbenchWindowAdvisor(configurer);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#initialize(org.eclipse.ui.application.IWorkbenchConfigurer)
	 */
	public void initialize(IWorkbenchConfigurer configurer) {
		
		super.initialize(configurer);
		
		ROSAuthorUI.getDefault().initUIContext();
		// Window state is neither saved on exit nor restored on start.
		configurer.setSaveAndRestore(false);
		
		// register UI prompters for disk changes and credentials
		DiskPrompter.INSTANCE.setPrompter(new IDiskChangePrompter() {
			// Returns CANCEL_STATUS on cancel and the dialog's OK status on confirm. It returns
			// null when the dialog closes any other way, so callers must handle a null status.
			public IStatus promptInsertDisk(final IDiskInsertedValidator validator, final ICicLocation rootDir, final String diskLabel, final String diskSetId, final int diskNum) {
				Display display = PlatformUI.getWorkbench().getDisplay();
				// The Runnable can capture only final locals, so it writes its result into this
				// array. syncExec blocks until the runnable finishes, so the read after it sees
				// the value.
				final IStatus[] retStatus = new IStatus[1];
				display.syncExec(new Runnable() {
					public void run() {
						Shell shell = ROSAuthorUI.getActiveWorkbenchShell();
						InsertDiskDialog dialog = new InsertDiskDialog(shell, validator, rootDir, diskLabel, diskNum);
						int rc = dialog.open();
						if (rc == IDialogConstants.CANCEL_ID) {
							retStatus[0] = Status.CANCEL_STATUS;
						} else if (rc == IDialogConstants.OK_ID) {
							retStatus[0] = dialog.getOkStatus();
						} else {
							//dialog was closed without anything
							retStatus[0] = null;
						}
					}
				});
				return retStatus[0];
			}
		});
		
		CredentialPrompter.INSTANCE.setPrompter(new ICredentialPrompter() {
			// Works like the disk prompter, but on OK it also stores the entered credentials in
			// ret[0], so ret needs at least one slot. On cancel or close, ret is left untouched.
			public IStatus askUserIdAndPassword(final ICredentialValidator validator, final String connectMessage, final CredentialRequested requested, final CredentialInfo previous, final CredentialInfo[] ret) {
				Display display = PlatformUI.getWorkbench().getDisplay();
				final IStatus[] retStatus = new IStatus[1];
				display.syncExec(new Runnable() {
					public void run() {
						// The dialog is parented to the time-triggered progress dialog's shell
						// when there is one, and to the active workbench shell otherwise.
						Shell shell = CicCommonUiPlugin.getDefault().getTimeTriggeredProgressDlgShell();
						if (shell == null) {
							shell = ROSWorkbenchAdvisor.getActiveWorkbenchShell();
						}
						// The parent shell is brought to the front and restored if minimized
						// before the dialog opens. If no shell was found, the dialog is opened
						// with a null parent.
						if (shell != null) {
							shell.forceActive();
							if (shell.getMinimized()) {
								shell.setMinimized(false);
							}
						}
						UserPasswordDialog dialog = new UserPasswordDialog(shell, validator, connectMessage, requested, previous);
						int rc = dialog.open();
						if (rc == IDialogConstants.CANCEL_ID) {
							retStatus[0] = Status.CANCEL_STATUS;
						} else if (rc == IDialogConstants.OK_ID) {
							retStatus[0] = dialog.getOkStatus();
							ret[0] = dialog.getCredentialInfo();
						} else {
							//dialog was closed without anything
							retStatus[0] = null;
						}
					}
				});
				return retStatus[0];
			}
		});
	}
	

	/* (non-Javadoc)
	 * @see org.eclipse.ui.application.WorkbenchAdvisor#preShutdown()
	 */
	public boolean preShutdown() {
		try {
			// Exceptions from disposing the UI context are logged, and shutdown still proceeds
			// because true is always returned.
			ROSAuthorUI.disposeUIContext();
		} catch (Exception e) {
			ROSUIActivator.log.error(e);
		}
		return true;
	}
	
	/** 
     * @return the shell of the active workbench window, or the
     *         display's active shell if there is no active window
     */
    public static Shell getActiveWorkbenchShell() {
        // Falls back to the display's active shell when no workbench window is active; that shell
        // can itself be null.
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        return window != null ? window.getShell() : PlatformUI.getWorkbench().getDisplay().getActiveShell();
    }
    
    public String getInitialWindowPerspectiveId() {
		// Perspective opened in the first workbench window.
		return "com.ibm.cic.ros.ui.qs.perspective"; //$NON-NLS-1$
	}

}
