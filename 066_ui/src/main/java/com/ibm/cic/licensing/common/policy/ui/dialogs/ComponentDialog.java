/*
 * Two-field table item editor labelled with component ID and version, passing title and initial
 * values unchanged to TableItemEditDialog.
 */
package com.ibm.cic.licensing.common.policy.ui.dialogs;

import com.ibm.cic.licensing.common.policy.ui.Messages;

import org.eclipse.swt.widgets.Shell;

public class ComponentDialog extends TableItemEditDialog {

	public ComponentDialog(Shell parentShell, String title,
			String[] initialValues) {
		super(parentShell, title, new String[] { Messages.componentIdLabelText,
				Messages.componentVersionLabelText }, initialValues);
	}

}
