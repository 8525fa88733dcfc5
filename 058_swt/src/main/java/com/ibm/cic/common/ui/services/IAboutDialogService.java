package com.ibm.cic.common.ui.services;

/**
 * The About dialog of the platform running.
 */
public interface IAboutDialogService {

	public void setInternalVersion(String internalVersion);

	public void setExternalVersion(String externalVersion);

	public void setFullProductName(String fullProductName);

	public void setArchitecture(String architecture);

	public void setShowFeatures(boolean showFeatures);

	/**
	 * Opens the dialog with the values set.
	 */
	public void run();
}
