/*
 * An SWT form that lays out labeled text fields in two columns: a heading spanning both columns,
 * then name, ID, version and description, with the description field given extra height. All
 * widgets are built in the constructor, so setDefaults and the getters work on any constructed
 * instance. setDefaults prefills the fields from an IContent, and the getters return the user's
 * edited values with surrounding whitespace trimmed.
 */
package com.ibm.cic.author.ros.ui.parts;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.Information;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EditOfferingIdentityBlock extends Composite {
	private Text nameText, idText, versionText, descrText;

	public EditOfferingIdentityBlock(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		Label lbl = new Label(this, SWT.NONE);
		lbl.setText("Identify the new offering:"); //$NON-NLS-1$
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, false, false, 2, 1));

		createLabel("Name:"); //$NON-NLS-1$
		nameText = createText();

		createLabel("ID:"); //$NON-NLS-1$
		idText = createText();

		createLabel("Version:"); //$NON-NLS-1$
		versionText = createText();

		// The description label is top-aligned so it sits beside the first line of the taller
		// field, not centered against it.
		lbl = createLabel("Description:"); //$NON-NLS-1$
		lbl.setLayoutData(new GridData(SWT.DEFAULT, SWT.TOP, false, false));
		descrText = createText();
		// createText always installs a GridData, so this cast holds; that object is changed in
		// place so the description field fills spare vertical space, starting from a 40-pixel
		// height hint.
		GridData gd = (GridData) descrText.getLayoutData();
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.heightHint = 40;
	}

	private Label createLabel(String text) {
		Label lbl = new Label(this, SWT.NONE);
		lbl.setText(text);
		return lbl;
	}

	private Text createText() {
		Text txt = new Text(this, SWT.BORDER);
		txt.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		return txt;
	}

	/**
	 * ID and version are read unconditionally, while name and description are read only when the
	 * content has Information; a null value leaves its field as it was.
	 */
	public void setDefaults(IContent content) {
		setTextDefault(idText, content.getIdentity().getId());
		setTextDefault(versionText, content.getVersion().toString());

		Information info = content.getInformation();
		if (info != null) {
			setTextDefault(nameText, info.getName());
			setTextDefault(descrText, info.getDescription());
		}
	}

	private void setTextDefault(Text txt, String string) {
		if (string != null) {
			txt.setText(string);
			// Puts the caret after the last character of the new text.
			txt.setSelection(txt.getText().length());
		}
	}

	/**
	 * Trimming means input made only of whitespace comes back as an empty string.
	 */
	public String getNewName() {
		return nameText.getText().trim();
	}

	public String getNewId() {
		return idText.getText().trim();
	}

	public String getNewVersion() {
		return versionText.getText().trim();
	}

	public String getNewDescription() {
		return descrText.getText().trim();
	}

}
