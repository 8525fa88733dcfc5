/*
 * Lets the user pick a file through an SWT FileDialog, using the start path, title and extension
 * filters from the base service.
 */
package com.ibm.cic.common.ui.swt;

import com.ibm.cic.common.ui.services.FileDialogService;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SwtFileDialogService extends FileDialogService {

	public SwtFileDialogService(Shell shell) {
		super(shell);
	}

	public String run() {
		FileDialog dlg = new FileDialog(getShell());
		dlg.setFilterPath(getFilterPath());
		dlg.setText(getTitle());
		dlg.setFilterExtensions(getFilterExtensions());
		// Returns the selected file path, or null if the dialog is cancelled.
		return dlg.open();
	}
}
