package com.ibm.cic.common.ui.services;

/**
 * A directory selection dialog of the platform running.
 */
public interface IDirectoryDialogService {

	public void setTitle(String title);

	public void setMessage(String message);

	public void setFilterPath(String filterPath);

	/**
	 * Opens the dialog and returns the selected path, or null when the user cancels.
	 */
	public String run();
}
