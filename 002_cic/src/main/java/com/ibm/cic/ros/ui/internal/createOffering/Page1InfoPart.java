/*
 * Builds a composite of four labelled text fields, for the name, displayed version, vendor and
 * description, and hands the Text widgets out through getters so that callers can read or fill
 * them.
 */
package com.ibm.cic.ros.ui.internal.createOffering;

import com.ibm.cic.author.ros.ui.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Part of the first page in New Install Package, defines the name, displayed version, vendor and description
 */
public class Page1InfoPart extends Page1HelperPart {
	private Text displayNameText;
	private Text displayVersionText;
	private Text vendorText;
	private Text descriptionText;

	/**
	 * Each field comes from the inherited createLabelAndText with this part as parent; only the
	 * description passes the extra argument 4.
	 */
	Page1InfoPart(Composite parent, FormToolkit toolkit, Font italic) {
		super(parent, SWT.NONE);

		displayNameText = createLabelAndText(this, Messages.Page1InfoPart_nameLabel);
		displayVersionText = createLabelAndText(this, Messages.Page1InfoPart_displayVersionLabel);
		vendorText = createLabelAndText(this, Messages.Page1InfoPart_vendorLabel);
		descriptionText = createLabelAndText(this, Messages.Page1InfoPart_descriptionLabel, 4);
	}

	/**
	 * The getters return the widgets themselves, not their text.
	 */
	public Text getDisplayNameText() {
		return displayNameText;
	}

	public Text getDisplayVersionText() {
		return displayVersionText;
	}

	public Text getVendorText() {
		return vendorText;
	}

	public Text getDescriptionText() {
		return descriptionText;
	}
}
