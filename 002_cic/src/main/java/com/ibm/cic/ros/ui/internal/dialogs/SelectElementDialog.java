/*
 * Shows a MatchSectionControl over the given elements with an initial value, and reports the
 * control's selected object once the dialog closes with OK. The OK button is disabled when there
 * are no elements.
 */
package com.ibm.cic.ros.ui.internal.dialogs;

import com.ibm.cic.ros.ui.internal.parts.MatchSectionControl;

import java.util.Collection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SelectElementDialog extends Dialog {
	private String dlgTitle, labelString;
	private Collection elements;
	private MatchSectionControl comp;
	private Object initialValue;

	public SelectElementDialog(String title, String labelString, Shell parentShell, Collection elements, Object initialValue) {
		super(parentShell);
		dlgTitle = title;
		this.labelString = labelString;
		this.elements = elements;
		this.initialValue = initialValue;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		// The control is given this dialog along with the label, elements and initial value.
		// createContent is called only after its layout and layout data are set.
		comp = new MatchSectionControl(parentComposite, this, labelString, elements, initialValue);

		GridLayout layout = new GridLayout();
		comp.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		comp.setLayoutData(data);
		comp.createContent();

		return parentComposite;
	}

	/**
	 * The button bar exists only after super.createContents has built it, so the OK button is
	 * disabled here rather than in createDialogArea. A null collection and an empty one both count
	 * as no elements.
	 */
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);

		if (elements == null || elements.size() == 0) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}

		return control;
	}

	protected void configureShell(Shell newShell) {
		newShell.setText(dlgTitle);
		super.configureShell(newShell);
	}

	public Button getOkButton() {
		return getButton(IDialogConstants.OK_ID);
	}

	protected void cancelPressed() {
		super.cancelPressed();
	}

	public void okPressed() {
		comp.getSelectionIndex();
		super.okPressed();
	}

	/**
	 * Delegates to the control, which exists only after createDialogArea has run.
	 */
	public Object getSelectedObject() {
		return comp.getSelectedObject();
	}
   
}
