package com.ibm.cic.common.ui.internal.licensePanel;

import com.ibm.cic.common.core.internal.LicenseFactory;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.common.ui.services.IUiServices;
import com.ibm.cic.common.ui.swt.SwtUiServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Wizard page showing license agreements the Eclipse way: the text, and a choice
 * to accept or decline. The page is complete once the user accepts. Its widgets
 * come from the platform's user interface services.
 */
public class BaseEclipseStyleLicensePage extends AbstractCicWizardPage {

	private IUiServices uiServices;
	protected LicenseFactory.License[] licenses;
	protected LicensePart licensePart;
	private boolean adaptToToolkit;

	public BaseEclipseStyleLicensePage(String pageName, IUiServices uiServices, LicenseFactory.License[] licenses) {
		super(pageName, null, null, null);
		this.uiServices = uiServices;
		this.licenses = licenses;
	}

	/**
	 * A page of a wizard drawn with the toolkit, on the SWT services, showing no license until
	 * they are set and refreshed; adaptToToolkit draws the license controls with the toolkit too.
	 */
	public BaseEclipseStyleLicensePage(FormToolkit toolkit, boolean adaptToToolkit) {
		super(BaseEclipseStyleLicensePage.class.getName(), toolkit, Messages.LicensePage_Title, null);
		this.uiServices = new SwtUiServices();
		this.licenses = new LicenseFactory.License[0];
		this.adaptToToolkit = adaptToToolkit;
	}

	/** A page of a wizard drawn with the toolkit, whose license controls are not adapted to it. */
	public BaseEclipseStyleLicensePage(FormToolkit toolkit) {
		this(toolkit, false);
	}

	/** @return the license texts of the content, in its order */
	public static LicenseFactory.License[] fetchLicenses(IOfferingOrFix[] content) {
		List all = new ArrayList();
		for (IOfferingOrFix oof : content) {
			all.addAll(Arrays.asList(LicenseFactory.getInstance().findLicenseTextFor(oof)));
		}
		return (LicenseFactory.License[]) all.toArray(new LicenseFactory.License[all.size()]);
	}

	public IUiServices getUiServices() {
		return uiServices;
	}

	public LicenseFactory.License[] getLicenses() {
		return licenses;
	}

	/** Shows the page's licenses again, after they were set. */
	public void refreshLicenses() {
		if (licensePart != null && licensePart.getControl() != null) {
			licensePart.licenseArray = licenses;
			licensePart.showLicenseText();
		}
	}

	/** Shows the licenses set since the last visit. */
	protected void setFocus() {
		refreshLicenses();
		super.setFocus();
	}

	public void createControl(Composite parent) {
		licensePart = uiServices.createLicensePart(this);
		licensePart.createControl(parent);
		if (adaptToToolkit) {
			toolkit.adapt((Composite) licensePart.getControl());
		}
		// nothing is accepted yet
		setPageComplete(false);
		setControl(licensePart.getControl());
	}
}
