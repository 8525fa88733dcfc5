/*
 * Holds the values an About dialog shows. The shell is fixed at construction; the two version
 * strings, the full product name, the architecture and the features flag have setters and start as
 * null or false until set.
 */
package com.ibm.cic.common.ui.services;

import org.eclipse.swt.widgets.Shell;

/**
 * Holds what the About dialog shows; the platform's subclass opens it with these values.
 */
public abstract class AboutDialogService implements IAboutDialogService {

	/**
	 * The only value without a setter; it is given once at construction.
	 */
	private Shell shell;
	private String internalVersion;
	private String externalVersion;
	private String fullProductName;
	private String architecture;
	/**
	 * False until setShowFeatures is called.
	 */
	private boolean showFeatures;

	public AboutDialogService(Shell shell) {
		this.shell = shell;
	}

	public Shell getShell() {
		return shell;
	}

	public String getInternalVersion() {
		return internalVersion;
	}

	public void setInternalVersion(String internalVersion) {
		this.internalVersion = internalVersion;
	}

	public String getExternalVersion() {
		return externalVersion;
	}

	public void setExternalVersion(String externalVersion) {
		this.externalVersion = externalVersion;
	}

	public String getFullProductName() {
		return fullProductName;
	}

	public void setFullProductName(String fullProductName) {
		this.fullProductName = fullProductName;
	}

	public String getArchitecture() {
		return architecture;
	}

	public void setArchitecture(String architecture) {
		this.architecture = architecture;
	}

	public boolean isShowFeatures() {
		return showFeatures;
	}

	public void setShowFeatures(boolean showFeatures) {
		this.showFeatures = showFeatures;
	}
}
