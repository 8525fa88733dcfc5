/*
 * Shows a summary page for a MergeOfferingsJob with two check boxes embedded in form text: one
 * sets whether the merged offering stays modifiable, the other whether the job copies metadata
 * only. createControl creates both boxes unchecked as children of the form text and registers them
 * under keys that addContent's control markup refers to. setFocus picks up the job's merged
 * offering, pushes the current check box states onto that offering and the job, and only then
 * calls the base setFocus. addContent reads the offering's name for the banner.
 */
package com.ibm.cic.ros.ui.internal.createOffering;

import com.ibm.cic.author.ros.ui.IROSAuthorUIConstants;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.ros.ui.internal.basepages.BaseFormTextPage;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Wizard page that displays a summary of what will happen
 * if the user hits finish
 */
public class Page4Summary extends BaseFormTextPage implements IROSAuthorUIConstants {

	/*
	 * Reference to the parent job
	 */
	protected MergeOfferingsJob moj;
	/**
	 * Merged offering the page was last set up for; null until the first setFocus.
	 */
	protected IOffering offering;
	private Button makeModifiableButton;
	private Button metadataOnlyButton;
	/**
	 * Keys linking each button to its control element in the form markup; the setControl calls and
	 * the control markup must use the same key.
	 */
	protected static final String METADATA_ONLY_BTN = "metadataOnly"; //$NON-NLS-1$
	protected static final String LEAVE_MODIFIABLE_BTN = "leaveModifiable"; //$NON-NLS-1$

	public Page4Summary(FormToolkit toolkit, MergeOfferingsJob moj) {
		this(Messages.Page4Summary_progressHint3, toolkit,
				Messages.Page4Summary_description, moj);
	}

	protected Page4Summary(String id, FormToolkit toolkit, String description,
			MergeOfferingsJob moj) {
		super(id, toolkit, description);
		this.moj = moj;
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		FormText formText = getFormText();
		metadataOnlyButton = toolkit.createButton(formText,
				Messages.Page4Summary_copyMetadataOnlyButton, SWT.CHECK);
		metadataOnlyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moj.setCopyMetadataOnly(metadataOnlyButton.getSelection());
			}
		});
		metadataOnlyButton.setSelection(false);
		makeModifiableButton = toolkit.createButton(formText,
				Messages.Page4Summary_leaveOfferingModifiableButton, SWT.CHECK);
		makeModifiableButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Acts on the offering cached by setFocus, not on a fresh lookup from the job.
				OfferingProperty.setModifiable(offering, makeModifiableButton
						.getSelection());
			}
		});
		makeModifiableButton.setSelection(false);
		formText.setControl(METADATA_ONLY_BTN, metadataOnlyButton);
		formText.setControl(LEAVE_MODIFIABLE_BTN, makeModifiableButton);
	}

	@Override
	protected void setFocus() {
		// Runs only on first focus or when the job returns a different offering instance, compared
		// by identity, so revisiting the page keeps its state. Example: if A was cached and the
		// job now returns B, B gets the current modifiable flag and the base setFocus runs again.
		if (offering == null || offering != moj.getMergedOffering()) {
			offering = moj.getMergedOffering();
			OfferingProperty.setModifiable(offering, makeModifiableButton
					.getSelection());
			moj.setCopyMetadataOnly(metadataOnlyButton.getSelection());
			super.setFocus();
		}
	}

	@Override
	protected void addContent(StringBuffer sb) {
		String banner = Messages.Page4Summary_banner;
		sb.append(para(span("banner", "banner", NLS.bind(banner, //$NON-NLS-1$ //$NON-NLS-2$
				offering.getName()))));

		sb.append(para(Messages.Page4Summary_leaveModifiableDescription));
		// Embeds the check box registered under LEAVE_MODIFIABLE_BTN, set to fill its row.
		sb.append(para(control(LEAVE_MODIFIABLE_BTN, new String[] { "fill", "true" }))); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(br());

		sb.append(para(Messages.Page4Summary_metadataOnlyDescription));
		sb.append(para(control(METADATA_ONLY_BTN, new String[] { "fill", "true" }))); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
