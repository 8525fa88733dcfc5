/*
 * Starts the Installation Manager as an external process and reports failures. run gets the
 * arguments and passes them to runInstallationManager, which starts the process and watches its
 * exit on a background thread. A non-zero exit code is logged, and a CoreException from the launch
 * is logged and shown in a dialog. Dialogs use the window set by init, or the active workbench
 * window if none is set.
 */
package com.ibm.cic.ide.ui.actions;

import com.ibm.cic.licensing.common.ui.launcher.InstallationManagerLauncher;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class LaunchInstallationManagerAction implements
		IWorkbenchWindowActionDelegate {

	private static final String OWNING_PLUGIN = "com.ibm.cic.ide.int"; //$NON-NLS-1$

	/**
	 * Parent of error dialogs: set by init, cleared by dispose, and filled from the active
	 * workbench window when it is null at dialog time.
	 */
	private IWorkbenchWindow window;

	public LaunchInstallationManagerAction() {
	}

	public void run(IAction action) {

		// getArguments returns an empty array, so the launcher is started with no arguments.
		String[] args = getArguments();
		if (args != null) {
			runInstallationManager(args);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
		window = null;
	}

	public void init(IWorkbenchWindow win) {
		window = win;
	}

	/**
	 * A multi-status that has children gets a detail dialog listing cancel, error, warning and
	 * info entries; any other status shows only its message.
	 */
	private void logAndOpenError(CoreException e) {
		IStatus status = e.getStatus();
		log(status);
		// see if there's useful info to show the user
		if (status.isMultiStatus() && status.getChildren().length != 0) {
			if (window == null) {
				window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			}
			ErrorDialog.openError(window.getShell(),
					Messages.LaunchInstallationManagerAction_noLauncherErrorTitle,
					null, status, IStatus.CANCEL | IStatus.ERROR
							| IStatus.WARNING | IStatus.INFO);
		} else {
			openError(status.getMessage());
		}
	}

	private void logError(String msg, Throwable t) {
		IStatus status = new Status(IStatus.ERROR, OWNING_PLUGIN, IStatus.ERROR, msg, t);
		log(status);
	}
	
	private void logError(String errMessage) {
		logError(errMessage, null);
	}
	
	private void log(IStatus status) {
		ILog log = getLog();
		if (log != null) {
			log.log(status);
		}
	}

	/**
	 * Returns null when the owning bundle is not installed, and log then drops the status.
	 */
	private ILog getLog() {
		Bundle bundle = Platform.getBundle(OWNING_PLUGIN);
		return (bundle != null) ? Platform.getLog(bundle) : null;
	}

	private void openError(String errMessage) {
		if (window == null) {
			window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		}
		MessageDialog
				.openError(
						window.getShell(),
						Messages.LaunchInstallationManagerAction_noLauncherErrorTitle,
						errMessage);
	}

    private void runInstallationManager(String[] args) {
        try {
            final Process proc = InstallationManagerLauncher.runInstallationManager(args);

            // put the process watching in a separate thread.
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        // Blocks only this watcher thread, not the UI thread, until the process
                        // ends; an exit value of 0 counts as success, and any other value is
                        // logged with the code in the message.
                        int exitValue = proc.waitFor();
                        if (0 != exitValue) {
                            logError(Messages
                                    .bind(Messages.LaunchInstallationManagerAction_execLauncherErrorMessage_2, String.valueOf(exitValue)));
                        }
                    } catch (InterruptedException e) {
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        } catch (CoreException e) {
            logAndOpenError(e);
        }
    }

	private String[] getArguments() {
		String[] args = new String[0];
		return args;
	}
}
