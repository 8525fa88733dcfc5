package com.ibm.cic.common.ui.internal.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * An error dialog for a status that also opens on CANCEL, INFO and WARNING statuses.
 */
public class WrapDetailUIDErrorDialog extends ErrorDialog {

	public WrapDetailUIDErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status, int displayMask) {
		super(parentShell, dialogTitle, message, status, displayMask);
	}

	/**
	 * Opens the dialog for status and waits until it is closed.
	 * @return the return code of the dialog
	 */
	public static int openError(Shell parent, String dialogTitle, String message, IStatus status) {
		return new WrapDetailUIDErrorDialog(parent, dialogTitle, message, status,
				IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL).open();
	}
}
