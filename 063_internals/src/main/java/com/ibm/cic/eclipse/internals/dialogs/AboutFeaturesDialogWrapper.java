/*
 * Builds the internal about-features dialog in the constructor and opens it on request, returning
 * the dialog's result code.
 */
package com.ibm.cic.eclipse.internals.dialogs;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.about.AboutBundleGroupData;
import org.eclipse.ui.internal.dialogs.AboutFeaturesDialog;

public class AboutFeaturesDialogWrapper {

	/**
	 * Package-visible, so classes in this package can reach the dialog directly.
	 */
	AboutFeaturesDialog dialog;

	public AboutFeaturesDialogWrapper(Shell parentShell, String productName, AboutBundleGroupData[] bundleGroupInfos, AboutBundleGroupData initialSelection) {

		dialog = new AboutFeaturesDialog(parentShell, productName, bundleGroupInfos, initialSelection);
	}

	public int open() {
		return dialog.open();
	}
}
