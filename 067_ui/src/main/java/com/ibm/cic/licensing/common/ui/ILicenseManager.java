package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.util.LicenseInfoData;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Shell;

/**
 * Applies and uninstalls licences of p2 installed products. Contributed through the extension
 * point <code>com.ibm.cic.licensing.common.licenseManager</code> (element <code>manager</code>,
 * attribute <code>class</code>); the manage-licences dialog uses the first one found.
 */
public interface ILicenseManager {

	/** The shell that the manager's own dialogs are opened over. */
	public void setOwnerShell(Shell shell);

	/** Applies a licence for the selected offering or feature. */
	public void applyLicense(LicenseInfoData licInfo) throws CoreException;

	/**
	 * Uninstalls the offering, or with <code>uninstallFeature</code> the feature of the offering
	 * that <code>licInfo</code> stands for.
	 */
	public void unInstall(LicenseInfoData licInfo, boolean uninstallFeature) throws CoreException;
}
