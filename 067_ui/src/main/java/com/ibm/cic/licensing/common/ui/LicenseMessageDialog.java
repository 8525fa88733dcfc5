package com.ibm.cic.licensing.common.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A licence information, warning or error message (kind as in MessageDialog) with an OK button.
 */
public class LicenseMessageDialog extends MessageDialog {

	public LicenseMessageDialog(Shell parentShell, int kind, String message) {
		super(parentShell, Messages.Dialog_Title_LicInfo, null, message, kind,
				new String[] { IDialogConstants.OK_LABEL }, 0);
	}
}
