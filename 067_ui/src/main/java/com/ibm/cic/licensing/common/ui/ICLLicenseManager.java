package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.util.LicenseInfoData;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Shell;

/**
 * License management operations.
 *
 */
public interface ICLLicenseManager{	
	/**
	 * Launches the license manager
	 */
	public void launchManager() throws CoreException;
		
	/**
	 * installs the license for given LicenseInfoData object
	 */
	public void applyLicense(LicenseInfoData data) throws CoreException;
	
	/**
	 * uninstalls the license for given LicenseInfoData object
	 */
	public void unInstall(LicenseInfoData data, boolean isUnlock) throws CoreException;
	
	/**
	 * sets the ownerShell.
	 */
	public void setOwnerShell (Shell shell);
}
