/*
 * Stores the install's input as a File and keeps the launcher name and icons as parameters in the
 * inherited map. validate() first runs the base checks for input and output and then tests the
 * input folder on disk. It casts the input location to File, so it relies on the location having
 * been set through setInputLocation here.
 */
package com.ibm.cic.author.eclipse.reader.internal;

import java.io.File;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Generator information for an Eclipse install: the input location is kept as a folder.
 */
public class EclipseInstallGeneratorInfo extends GeneratorInfo {

	public void setInputLocation(String inputLocation) {
		// A null location stays null instead of becoming a File, so the base validate() still
		// reports it as missing.
		setParameter(INPUT_LOCATION, inputLocation == null ? null : new File(inputLocation));
	}

	public String getLauncherName() {
		return (String) getParameter(RCP_LAUNCHER_NAME);
	}

	public void setLauncherName(String launcherName) {
		setParameter(RCP_LAUNCHER_NAME, launcherName);
	}

	public Map getLauncherIcons() {
		return (Map) getParameter(RCP_LAUNCHER_ICON);
	}

	public void setLauncherIcons(Map launcherIcons) {
		setParameter(RCP_LAUNCHER_ICON, launcherIcons);
	}

	/**
	 * The input location must also be a readable folder.
	 */
	public IStatus validate() {
		IStatus status = super.validate();
		if (!status.isOK()) {
			return status;
		}
		// This is non-null here, because the base validate() returns OK only when an input
		// location is set.
		File input = (File) getInputLocation();
		String message = null;
		// These checks run in order and only the first failure is reported, so a missing path is
		// never also reported as not being a folder.
		if (!input.exists()) {
			message = Messages.EclipseInstallGeneratorInfo_LocationDoesNotExist;
		} else if (!input.isDirectory()) {
			message = Messages.EclipseInstallGeneratorInfo_LocationNotDir;
		} else if (!input.canRead()) {
			message = Messages.EclipseInstallGeneratorInfo_LocationCannotBeRead;
		}
		if (message != null) {
			// The placeholder is bound to the absolute path, so a relative input is shown resolved
			// against the working directory.
			return new Status(IStatus.ERROR, EclipseReaderPlugin.PLUGIN_ID, 0, NLS.bind(message, input.getAbsolutePath()), null);
		}
		return status;
	}
}
