/*
 * An abstract composite with a two-column, margin-free grid on which the page-one parts build rows
 * of a label followed by a text field. A multi-line text gets a height hint computed from the
 * current font and its line count.
 */
package com.ibm.cic.ros.ui.internal.createOffering;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Provides the shared painting utilities needed for constructing parts of page1
 */
public abstract class Page1HelperPart extends Composite {

	protected Page1HelperPart(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
	}

	protected Text createLabelAndText(Composite parent, String label) {
		return createLabelAndText(parent, label, 1, SWT.BORDER);
	}

	protected Text createLabelAndText(Composite parent, String label,
			int numTextLines) {
		return createLabelAndText(parent, label, numTextLines, SWT.BORDER);
	}

	/**
	 * The label sits at the top for a multi-line text and centered for a single line; scrolling
	 * and wrapping styles are added to the caller's style.
	 */
	protected Text createLabelAndText(Composite parent, String label,
			int numTextLines, int style) {
		boolean isMultiline = numTextLines > 1;
		int valign = isMultiline ? SWT.TOP : SWT.CENTER;
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText(label);
		lbl.setLayoutData(new GridData(0, valign, false, false));
		style |= (isMultiline ? (SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL)
				: SWT.SINGLE);
		Text text = new Text(parent, style);
		text.setLayoutData(createHorizontalFillData(valign));
		if (isMultiline) {
			GC gc = new GC(text);
			Point textSize = gc.stringExtent(" "); //$NON-NLS-1$
			gc.dispose();
			GridData gd = (GridData)text.getLayoutData();
			// Height is one space's line height times the line count plus two, e.g. 15 pixels × 3
			// lines + 2 = 47.
			gd.heightHint = textSize.y * numTextLines + 2;
		}
		return text;
	}

	protected GridData createHorizontalFillData(int valign) {
		return new GridData(SWT.FILL, valign, true, false);
	}

	/**
	 * Spans both grid columns, for a widget that should use the label column as well.
	 */
	protected GridData create2ColFillData() {
		return new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1);
	}
}
