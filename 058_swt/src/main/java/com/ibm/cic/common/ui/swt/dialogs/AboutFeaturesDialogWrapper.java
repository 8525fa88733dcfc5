/*
 * Builds an AboutFeaturesDialog from a parent shell, product name, bundle group data and initial
 * selection, then opens it when open is called.
 */
package com.ibm.cic.common.ui.swt.dialogs;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.about.AboutBundleGroupData;
import org.eclipse.ui.internal.dialogs.AboutFeaturesDialog;

public class AboutFeaturesDialogWrapper {

	AboutFeaturesDialog dialog;

	public AboutFeaturesDialogWrapper(Shell parentShell, String productName,
			AboutBundleGroupData[] bundleGroupInfos,
			AboutBundleGroupData initialSelection) {

		dialog = new AboutFeaturesDialog(parentShell, productName, bundleGroupInfos, initialSelection);
	}

	/**
	 * Returns the result code of the dialog's open.
	 */
	public int open() {
		return dialog.open();
	}

}
