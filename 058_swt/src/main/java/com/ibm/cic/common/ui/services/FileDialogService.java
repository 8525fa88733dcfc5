package com.ibm.cic.common.ui.services;

import org.eclipse.swt.widgets.Shell;

/**
 * Holds the settings of a file dialog; the platform's subclass opens it with them.
 */
public abstract class FileDialogService extends DialogService implements IFileDialogService {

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
