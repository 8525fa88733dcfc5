package com.ibm.cic.author.ros.ui;

/**
 * Constants of the authoring user interface.
 */
public interface IROSAuthorUIConstants {

	/** the views that host a wizard: each is asked to close before the window closes */
	public static final String[] wizardViewIds = { "com.ibm.cic.author.ros.ui.cpy", //$NON-NLS-1$
			"com.ibm.cic.author.ros.ui.delete", //$NON-NLS-1$
			"com.ibm.cic.ros.ui.getpkgs.view", //$NON-NLS-1$
			"com.ibm.cic.ros.ui.delpkg.view", //$NON-NLS-1$
			"com.ibm.cic.ros.ui.modpkg.view", //$NON-NLS-1$
			"com.ibm.cic.author.ros.extension.create_ext_view" }; //$NON-NLS-1$
}
