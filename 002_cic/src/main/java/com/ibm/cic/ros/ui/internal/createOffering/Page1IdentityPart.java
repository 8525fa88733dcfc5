/*
 * A page-one part with a label and a single-line text for the package id, and another for the
 * version.
 */
package com.ibm.cic.ros.ui.internal.createOffering;

import com.ibm.cic.author.ros.ui.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Part of the first page in New Install Package, defines the id and version
 * info
 */
public class Page1IdentityPart extends Page1HelperPart {
	private Text identityText;
	private Text versionText;

	/**
	 * The toolkit and italic font are accepted but not used; both texts are built through the
	 * helper with a border.
	 */
	Page1IdentityPart(Composite parent, FormToolkit toolkit, Font italic) {
		super(parent, SWT.NONE);

		identityText = createLabelAndText(this, Messages.Page1DefineOffering_identityLabel);

		versionText = createLabelAndText(this, Messages.Page1DefineOffering_versionLabel);
	}

	public Text getIdentityText() {
		return identityText;
	}

	public Text getVersionText() {
		return versionText;
	}
}
