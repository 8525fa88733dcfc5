/*
 * Shows licensing messages to the user as SWT dialogs, implementing the messenger interface that
 * UIEarlyStartup reaches through MessengerFactory. The warning and error methods queue their
 * dialog with Display.asyncExec and return at once, while displayInfo and the two exit methods
 * open their dialog on the calling thread and wait for it to close. Every method except the two
 * exit methods first checks isRunningHeadlessMode and shows nothing when it returns true. The exit
 * methods skip that check and close the workbench after the dialog is dismissed.
 */
package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.IMessengerProvider;
import com.ibm.cic.licensing.common.util.ProductInformation;

import java.util.Hashtable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class Messenger implements IMessengerProvider {

    public Messenger() {
    }

    public void displayInfo(String msg) {
        // This runs on the caller's thread, so a call from a non-UI thread finds no current
        // display, counts as headless and shows nothing.
        if (isRunningHeadlessMode()) {
            return;
        }
        
        new LicenseMessageDialog(getActiveWorkbenchShell(), MessageDialog.INFORMATION, msg).open();
    }

    public void displayWarning(String msg) {
        try {
            final String warningmsg = msg;
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    if (isRunningHeadlessMode()) {
                        return;
                    }
                    new LicenseMessageDialog(getActiveWorkbenchShell(), MessageDialog.WARNING, warningmsg).open();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Display a warning dialog and mark the product info as warned so that it won't be displayed
     * again with the same tracker product info during one workbench run time
     * 
     * @param pi
     * @param msg
     */
    public void displayWarning(ProductInformation pi, String msg) {
        // Returns quietly when this product has already been warned, so the expiry warning appears
        // at most once for each product information object.
        if (pi.isExpirationWarned()) {
            return; // prompted already
        }

        try {
            final String warningmsg = msg;
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    if (isRunningHeadlessMode()) {
                        return;
                    }
                    new LicenseMessageDialog(getActiveWorkbenchShell(), MessageDialog.WARNING, warningmsg).open();
                }
            });
            // The flag is set as soon as the dialog is queued, not when it is shown, so a run that
            // later proves headless still counts as warned.
            pi.setExpirationWarned(true);
        } catch (Exception e) {
        }
    }

    public void dispalyError(String msg) {
        try {
            final String errmsg = msg;
            Display.getDefault().asyncExec(new Runnable() {

                public void run() {
                    if (isRunningHeadlessMode()) {
                        return;
                    }

                    new LicenseMessageDialog(getActiveWorkbenchShell(), MessageDialog.ERROR, errmsg).open();

                }
            });

        } catch (Exception e) {
            // ignore;
        }
    }

    public void displayError(String msg, IStatus astatus, Hashtable errors) {
        try {
            final String errmsg = msg;
            final IStatus errstatus = astatus;
            final Hashtable errs = errors;
            Display.getDefault().asyncExec(new Runnable() {

                public void run() {
                    if (isRunningHeadlessMode()) {
                        return;
                    }

                    new LicenseErrorDialog(getActiveWorkbenchShell(), errmsg, errstatus, errs).open();

                }
            });

        } catch (Exception e) {
            // ignore;
        }
    }

    private static Shell getActiveWorkbenchShell() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // Null when no workbench window is active; the value is passed on unchanged as the
        // dialog's parent shell.
        return window != null ? window.getShell() : null;
    }

    private static boolean isRunningHeadlessMode() {
        try {
            // Checked first so that disabling the messenger silences dialogs even on the UI
            // thread.
            if (!Activator.getDefault().isMessengerEnabled()) {
                return true;
            }
            // Display.getCurrent is non-null only on a thread that owns a display; inside the
            // asyncExec runnables this is the UI thread, so those paths pass. Any exception here,
            // such as a missing activator, is treated as headless.
            if (Display.getCurrent() != null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

	public void displayErrorAndExit(String pTitle, String pMessage) {

		String[] buttonLabelsArray =  new String[] {Messages.Button_Label_ExitWorkbench};
		// A single Exit button at index 0, which is also the default button; open blocks until the
		// user closes the dialog, and only then is the workbench closed.
		MessageDialog dialog = new MessageDialog(getActiveWorkbenchShell(), pTitle, null, pMessage, MessageDialog.ERROR, buttonLabelsArray, 0) {

			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
			}

		};

		dialog.open();
		Activator.closeWorkbench();
		
	}

    @Override
    public void displayErrorWithDetailsAndExit(String message, String details) {
        String[] buttonLabelsArray =  new String[] {Messages.Button_Label_ExitWorkbench};
        // The details go in as a child status of an ERROR MultiStatus, so they reach the error
        // dialog separately from the main message.
        MultiStatus multiStat = new MultiStatus(Activator.getPluginId(), IStatus.ERROR, message, null);
        multiStat.add(new Status(IStatus.ERROR, Activator.getPluginId(), details));
        LicenseErrorDialog dialog = new LicenseErrorDialog(getActiveWorkbenchShell(), message, multiStat, null);
        dialog.setExitButton(true);
        dialog.open();
        Activator.closeWorkbench();
    }
}
