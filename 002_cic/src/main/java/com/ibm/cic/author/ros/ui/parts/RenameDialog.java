/*
 * A modal dialog with a label, a text field and an error line. validate runs on every edit and
 * once when the buttons are made. It keeps newName equal to the trimmed text and enables OK only
 * when the error message is empty. Callers read getNewName after open returns OK.
 */
package com.ibm.cic.author.ros.ui.parts;

import com.ibm.cic.author.ros.ui.Messages;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a new name. OK is enabled only for a name that is not empty and, unless existing names
 * are allowed, not one of the names given.
 */
public class RenameDialog extends Dialog {

	private final boolean allowExisting;
	private final List existingNames;
	private String newName;
	private String dialogLabel = Messages.RenameDialog_newName;
	private Text text;
	private Label error;

	public RenameDialog(Shell shell, boolean allowExisting, String[] existingNames, String oldName) {
		super(shell);
		this.allowExisting = allowExisting;
		// A null array becomes an empty list, so any non-empty name passes the duplicate check.
		this.existingNames = Arrays.asList(existingNames == null ? new String[0] : existingNames);
		// newName is the field's initial text, and it is returned unchanged if validate never
		// runs.
		this.newName = oldName == null ? "" : oldName; //$NON-NLS-1$
	}

	public void setDialogLabel(String label) {
		dialogLabel = label;
	}

	public String getNewName() {
		return newName;
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		new Label(area, SWT.NONE).setText(dialogLabel);
		text = new Text(area, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setText(newName);
		// The whole initial name is selected, so typing replaces it.
		text.selectAll();
		error = new Label(area, SWT.NONE);
		error.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The OK button exists only after the superclass creates it here, so this first validation
		// is what disables OK for an empty starting name.
		validate();
	}

	private void validate() {
		// Guards edit events that could arrive before the field or the OK button exists.
		if (text == null || getButton(IDialogConstants.OK_ID) == null)
			return;
		// newName is updated on every check, so getNewName returns the trimmed text; with existing
		// names "a" and "b", typing " a " gives "a" and disables OK.
		newName = text.getText().trim();
		String message = ""; //$NON-NLS-1$
		if (newName.length() == 0)
			message = Messages.RenameDialog_emptyName;
		else if (!allowExisting && existingNames.contains(newName))
			message = Messages.RenameDialog_nameExists;
		error.setText(message);
		// OK is enabled exactly when no message was set; the empty string in the label clears any
		// earlier error.
		getButton(IDialogConstants.OK_ID).setEnabled(message.length() == 0);
	}
}
