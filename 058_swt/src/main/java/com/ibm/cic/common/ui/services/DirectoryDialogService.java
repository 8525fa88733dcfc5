package com.ibm.cic.common.ui.services;

import org.eclipse.swt.widgets.Shell;

/**
 * Holds the settings of a directory dialog; the platform's subclass opens it with them.
 */
public abstract class DirectoryDialogService extends DialogService implements IDirectoryDialogService {

	public DirectoryDialogService(Shell shell) {
		super(shell);
	}
}
