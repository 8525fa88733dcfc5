/*
 * Lets the user pick a directory through a native SWT dialog, using the title, message and start
 * path held by the base service.
 */
package com.ibm.cic.common.ui.swt;

import com.ibm.cic.common.ui.services.DirectoryDialogService;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public class SwtDirectoryDialogService extends DirectoryDialogService {

	public SwtDirectoryDialogService(Shell shell) {
		super(shell);
	}

	public String run() {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setText(getTitle()); 
		dialog.setMessage(getMessage());
		dialog.setFilterPath(getFilterPath());
		// Blocks until the dialog closes, then returns the chosen path, or null if it was
		// cancelled.
		return dialog.open();
	}
}
