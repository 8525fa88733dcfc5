package com.ibm.cic.common.ui.services;

import org.eclipse.swt.widgets.Shell;

/**
 * Holds the settings of a file dialog (those of the directory dialog and the filter extensions);
 * the platform's subclass opens it with them.
 */
public abstract class FileDialogService extends DirectoryDialogService implements IFileDialogService {

	private String[] filterExtensions;

	public FileDialogService(Shell shell) {
		super(shell);
	}

	public String[] getFilterExtensions() {
		return filterExtensions;
	}

	public void setFilterExtensions(String[] filterExtensions) {
		this.filterExtensions = filterExtensions;
	}
}
