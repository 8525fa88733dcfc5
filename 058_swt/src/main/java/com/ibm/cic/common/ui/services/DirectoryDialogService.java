/*
 * Stores the shell, title, message and filter path for a directory dialog. The setters overwrite
 * each value and the getters return it, so the subclass that implements run reads the values set
 * last.
 */
package com.ibm.cic.common.ui.services;

import org.eclipse.swt.widgets.Shell;

/**
 * Holds the settings of a directory dialog; the platform's subclass opens it with them.
 */
public abstract class DirectoryDialogService implements IDirectoryDialogService {

	/**
	 * Only the constructor sets this; the other three fields stay null until their setters are
	 * called.
	 */
	private Shell shell;
	private String title;
	private String message;
	private String filterPath;


	public DirectoryDialogService(Shell shell) {
		this.shell = shell;
	}

	public Shell getShell() {
		return shell;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFilterPath() {
		return filterPath;
	}

	public void setFilterPath(String filterPath) {
		this.filterPath = filterPath;
	}
}
