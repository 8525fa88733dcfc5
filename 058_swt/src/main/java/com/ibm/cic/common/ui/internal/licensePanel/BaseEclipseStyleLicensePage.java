package com.ibm.cic.common.ui.internal.licensePanel;

import com.ibm.cic.common.core.internal.LicenseFactory;
import com.ibm.cic.common.ui.services.IUiServices;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page showing license agreements the Eclipse way: the text, and a choice
 * to accept or decline. The page is complete once the user accepts. Its widgets
 * come from the platform's user interface services.
 */
public class BaseEclipseStyleLicensePage extends WizardPage {

	private IUiServices uiServices;
	private LicenseFactory.License[] licenses;
	protected LicensePart licensePart;

	public BaseEclipseStyleLicensePage(String pageName, IUiServices uiServices, LicenseFactory.License[] licenses) {
		super(pageName);
		this.uiServices = uiServices;
		this.licenses = licenses;
	}

	public IUiServices getUiServices() {
		return uiServices;
	}

	public LicenseFactory.License[] getLicenses() {
		return licenses;
	}

	public void createControl(Composite parent) {
		licensePart = uiServices.createLicensePart(this);
		licensePart.createControl(parent);
		// nothing is accepted yet
		setPageComplete(false);
		setControl(licensePart.getControl());
	}
}
