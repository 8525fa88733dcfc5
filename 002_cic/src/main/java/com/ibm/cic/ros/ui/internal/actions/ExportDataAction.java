/*
 * Workbench action that asks the user for a zip destination, zips the agent application data there
 * and then reports an error or a cancellation. run opens ZipFilesDialog on the window's shell and,
 * on OK, zips through CicCommonUiPlugin.runWithSocketMonitor. The status produced inside the
 * runnable comes back through a one-element array. window must be set, by the constructor or init,
 * before run is called.
 */
package com.ibm.cic.ros.ui.internal.actions;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.PUAppDataUtil;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.ros.ui.internal.dialogs.ZipFilesDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * ExportDataAction - implements the ability to export and zip data.
 */
public class ExportDataAction extends Action implements IWorkbenchWindowActionDelegate {
	/**
	 * Supplies the shell for the zip dialog and for any error dialog.
	 */
	private IWorkbenchWindow window;

	/**
	 * Constructor provides this object with an instance of a workbench window.
	 * 
	 * @param window
	 */
	public ExportDataAction(IWorkbenchWindow window) {
		this.window = window;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow windows) {
		this.window = windows;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		run();
	}

	/**
	 * Run the action.
	 */
	public void run() {
		// The one-element array lets the anonymous runnable hand its status back; it stays null
		// when the dialog is cancelled, and then no dialog is shown.
		final IStatus[] result_status = new IStatus[1];

		ZipFilesDialog zipDlg = new ZipFilesDialog(window.getShell());
		if (zipDlg.open() == Dialog.OK) {
			final String destinationFile = zipDlg.getZipDestinationFile();

			// Both exceptions are swallowed, so a failure here shows a dialog only if the runnable
			// had already stored a status.
			try {
				CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
					// zip the application data with progress reporting
					public void run(IProgressMonitor monitor) {
						// Falls back to a no-op monitor so beginTask and done can be called
						// without a null check.
						if (monitor == null) {
							monitor = new NullProgressMonitor();
						}
						try {
							// Declares 10 units of work; zipAgentAppData gets the same monitor to
							// report against them.
							monitor.beginTask(Messages.LogSection_zip_progress, 10);
							result_status[0] = PUAppDataUtil.zipAgentAppData(destinationFile, monitor);
						} finally {
							// Completes the monitor even when zipping throws.
							monitor.done();
						}
					}
				});
			} catch (InvocationTargetException e) {
				// ignore
			} catch (InterruptedException e) {
				// ignore
			}
		}

		// display cancel or error dialog as necessary
		if (result_status[0] != null) {
			// An error status with a non-blank message shows that message; a blank one gets the
			// generic zip-error text as the dialog message.
			if (result_status[0].matches(IStatus.ERROR)) {
				String errorMsg = result_status[0].getMessage();
				if (errorMsg != null && errorMsg.trim().length() != 0) {
					ErrorDialog.openError(window.getShell(), null, null, result_status[0]);
				} else {
					ErrorDialog.openError(window.getShell(), null, Messages.LogSection_zipErrorOccurred,
							result_status[0]);
				}
			} else if (result_status[0].matches(IStatus.CANCEL)) {
				String errorMsg = result_status[0].getMessage();
				if (errorMsg != null && errorMsg.trim().length() != 0) {
					// Passing IStatus.CANCEL as the display mask lets ErrorDialog show a cancel
					// status, which its default mask would skip.
					ErrorDialog.openError(window.getShell(), null, Messages.LogSection_zippingWasCanceled,
							result_status[0], IStatus.CANCEL);
				} else {
					// A blank cancel message is replaced by the canceled text, copying severity,
					// plugin, code and exception from the original status.
					IStatus constructedStatus = new Status(result_status[0].getSeverity(),
							result_status[0].getPlugin(), result_status[0].getCode(),
							Messages.LogSection_zippingWasCanceled, result_status[0].getException());
					ErrorDialog.openError(window.getShell(), null, null, constructedStatus, IStatus.CANCEL);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged( org.eclipse.jface.action.IAction,
	 * org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
