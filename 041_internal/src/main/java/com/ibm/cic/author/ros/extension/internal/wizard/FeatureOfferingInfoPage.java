/*
 * Collects the new offering's id, name, vendor, version and description and writes them into the
 * shared model on every edit. createControl builds one titled group per field and loads stored
 * values from the model. It then attaches a single modify listener to all five inputs and
 * validates once, so the page state matches the loaded values. validate copies every field into
 * the model before checking, so the model holds the latest text even while the page is incomplete,
 * and it reports only the first failing rule.
 */
package com.ibm.cic.author.ros.extension.internal.wizard;

import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FeatureOfferingInfoPage extends AbstractCicWizardPage {

	private Text fName;

	private Text fId;

	private Text fDesc;

	private Text fVendor;

	private Button fClear;

	private VersionInput fVersion;

	private ExtensionWizardModel fModel;

	public FeatureOfferingInfoPage(FormToolkit toolkit,
			ExtensionWizardModel model) {
		super(Messages.FeatureOfferingInfoPage_title, toolkit,
				Messages.FeatureOfferingInfoPage_title,
				Messages.FeatureOfferingInfoPage_desc);
		fModel = model;
	}

	public void createControl(Composite parent) {
		Composite main = getToolkit().createComposite(parent);
		GridLayout layout = new GridLayout(1, true);
		layout.marginTop = 20;
		main.setLayout(layout);

		// Creation order sets the visual order: id, name, vendor, version, description.
		fId = createGroupText(main, Messages.FeatureOfferingInfoPage_lblOId);
		fName = createGroupText(main, Messages.FeatureOfferingInfoPage_lblOName);
		fVendor = createGroupText(main, Messages.FeatureOfferingInfoPage_lblOVender);

		Group ver = new Group(main, SWT.NONE);
		ver.setLayout(new GridLayout(1, true));
		ver.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ver.setText(Messages.FeatureOfferingInfoPage_lblOVersion);
		getToolkit().adapt(ver);
		this.fVersion = new VersionInput(ver, getToolkit(), SWT.NONE);
		fVersion.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fDesc = createGroupText(main, Messages.FeatureOfferingInfoPage_lblODesc);

		fClear = getToolkit().createButton(main, Messages.FeatureOfferingInfoPage_btnClear,
				SWT.PUSH);
		fClear.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false));
		// Empties the four text fields but not the version; each setText fires the validator, so
		// the model is updated and the missing-id error appears.
		fClear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fId.setText(""); //$NON-NLS-1$
				fName.setText(""); //$NON-NLS-1$
				fVendor.setText(""); //$NON-NLS-1$
				fDesc.setText(""); //$NON-NLS-1$
			}
		});

		// The page starts incomplete and only the validate call below can complete it.
		setPageComplete(false);

		// Runs before the listeners are attached, so loading stored text triggers no validation
		// until the single call below.
		initFromModel();

		Validator v = new Validator();
		fId.addModifyListener(v);
		fName.addModifyListener(v);
		fDesc.addModifyListener(v);
		fVendor.addModifyListener(v);
		fVersion.addModifyListener(v);

		validate();

		setControl(main);
	}

	private void initFromModel() {
		if (fModel.getOfferingName() != null) {
			fName.setText(fModel.getOfferingName());
		}
		if (fModel.getOfferingId() != null) {
			fId.setText(fModel.getOfferingId());
		}
		// getOfferingVersion never returns null, so the version input always receives a value,
		// 1.0.0.qualifier when none is stored.
		if (fModel.getOfferingVersion() != null) {
			fVersion.setVersion(fModel.getOfferingVersion());
		}
		if (fModel.getOfferingDesc() != null) {
			fDesc.setText(fModel.getOfferingDesc());
		}
		if (fModel.getVendor() != null) {
			fVendor.setText(fModel.getVendor());
		}
	}

	private Text createGroupText(Composite parent, String name) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(name);
		group.setLayout(new GridLayout(1, true));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		getToolkit().adapt(group);

		Text ret = getToolkit().createText(group, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$
		ret.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return ret;
	}

	private void validate() {
		String id = this.fId.getText();
		this.fModel.setOfferingId(id);
		this.fModel.setOfferingName(fName.getText());
		this.fModel.setOfferingDesc(fDesc.getText());
		this.fModel.setVendor(fVendor.getText());
		// An invalid version hands null to the model, which ignores it, so the last valid version
		// stays stored.
		if (fVersion.isValid()) {
			this.fModel.setOfferingVersion(fVersion.getVersion());
		} else {
			this.fModel.setOfferingVersion(null);
		}

		// Rules run in this order: empty id, spaces in id, name, vendor, version, description; for
		// example, id "my ext" with an empty name reports the space error, not the name error.
		if (id.length() == 0) {
			setErrorMessage(Messages.FeatureOfferingInfoPage_errNoId);
			setPageComplete(false);
			return;
		}
		// Only the space character is rejected here; other whitespace passes this check.
		if (id.indexOf(' ') >= 0) {
			setErrorMessage(Messages.FeatureOfferingInfoPage_errSpacesInId);
			setPageComplete(false);
			return;
		}
		String name = this.fName.getText();
		if (name.length() == 0) {
			setErrorMessage(Messages.FeatureOfferingInfoPage_errNoName);
			setPageComplete(false);
			return;
		}
		String vendor = this.fVendor.getText();
		if (vendor.length() == 0) {
			setErrorMessage(Messages.FeatureOfferingInfoPage_errNoVendor);
			setPageComplete(false);
			return;
		}
		
		if (!this.fVersion.isValid()) {
			setErrorMessage(Messages.FeatureOfferingInfoPage_errBadVersion);
			setPageComplete(false);
			return;
		}
		
		String desc = this.fDesc.getText();
		if(desc.length()==0){
			setErrorMessage(Messages.FeatureOfferingInfoPage_errNoDesc);
			setPageComplete(false);
			return;
		}

		setErrorMessage(null);

		setPageComplete(true);
	}

	/**
	 * One instance is shared by all five inputs, so any edit revalidates the whole page.
	 */
	private class Validator implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			validate();
		}
	}

	protected void setFocus() {
	}
}
