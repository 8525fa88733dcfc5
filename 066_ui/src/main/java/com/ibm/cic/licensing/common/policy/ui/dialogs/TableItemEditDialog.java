/*
 * A modal, resizable dialog that shows one label and one input control per label in a two-column
 * grid and keeps the entered strings in itemValues. The constructor seeds itemValues,
 * createDialogArea builds the rows through the overridable createItemControl, and every edit calls
 * validateInput, which enables OK only while no field is blank. Pressing OK copies each control's
 * trimmed text back into itemValues before the dialog closes, so getItemValues reports the
 * accepted input. Subclasses that use other widgets override createItemControl and
 * getItemControlText together.
 */
package com.ibm.cic.licensing.common.policy.ui.dialogs;

import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Base dialog for adding and editing table items.
 */
abstract public class TableItemEditDialog extends Dialog {
	private final String title;
	private final String[] labels;
	protected String[] itemValues;

	protected Control[] itemControl;

	public TableItemEditDialog(Shell parentShell, String title, String[] labels, String[] initialValues) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.title = title;
		this.labels = labels;
		// The array always has one slot per label; initialValues is copied by position and must
		// not be longer than labels.
		itemValues = new String[labels.length];

		if (initialValues == null) {
			// With no initial values every field starts empty, so OK starts disabled.
			Arrays.fill(itemValues, "");
		} else {
			for (int i = 0; i < initialValues.length; i++) {
				itemValues[i] = initialValues[i];
			}
		}
	}

	public String[] getItemValues() {
		// Returns the live array rather than a copy, so it holds the trimmed OK values once the
		// dialog has closed with OK.
		return itemValues;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The OK button exists only after the superclass call; this first validateInput sets its
		// state for the initial values.
		validateInput();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Font font = composite.getFont();

		Composite outerContainer = new Composite(composite, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		outerContainer.setLayout(layout);

		GridData data = new GridData(GridData.FILL_BOTH);
		outerContainer.setLayoutData(data);
		outerContainer.setFont(font);

		// Indexed like labels and itemValues; the OK copy and validation loops below walk it by
		// the same index.
		itemControl = new Control[labels.length];

		for (int i = 0; i < labels.length; i++) {
			Label label = new Label(outerContainer, SWT.NULL);
			label.setText(labels[i]);
			label.setLayoutData(new GridData());
			label.setFont(font);

			itemControl[i] = createItemControl(outerContainer, i);
		}

		return composite;
	}

	/**
	 * Subclasses can override this method to create their own control in the given container.
	 * 
	 * @param parent  The parent container
	 * @param itemIndex  The index of the item in the table.
	 * @return The control of the item.
	 */
	protected Control createItemControl(Composite parent, int itemIndex) {
		Font font = parent.getFont();

		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setFont(font);

		// The text is set before the listener is attached, so filling in the initial value does
		// not call validateInput while no OK button exists yet.
		text.setText(itemValues[itemIndex]);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});

		return text;
	}

	/**
	 * Returns the current value of the given control.
	 */
	protected String getItemControlText(int itemIndex) {
		Text text = (Text) itemControl[itemIndex];
		return text.getText();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			for (int i = 0; i < itemControl.length; i++) {
				// The copy has to happen before super.buttonPressed, because closing the dialog
				// disposes the controls.
				itemValues[i] = getItemControlText(i).trim();
			}
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Validates the user input for controls supplying text (for <code>Text</code>controls)
	 */
	protected void validateInput() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(isValidInput());
	}

	protected boolean isValidInput() {
		for (int i = 0; i < itemControl.length; i++) {
			// Whitespace-only input counts as empty: "  " trims to length 0, so OK stays disabled.
			if (getItemControlText(i).trim().length() == 0) {
				return false;
			}
		}
		return true;
	}
}
