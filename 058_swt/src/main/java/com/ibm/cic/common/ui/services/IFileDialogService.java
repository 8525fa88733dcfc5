package com.ibm.cic.common.ui.services;

/**
 * A file selection dialog of the platform running.
 */
public interface IFileDialogService {

	public void setTitle(String title);

	public void setMessage(String message);

	public void setFilterPath(String filterPath);

	public void setFilterExtensions(String[] filterExtensions);
	/**
	 * Opens the dialog and returns the selected path, or null when the user cancels.
	 */
	public String run();
}
