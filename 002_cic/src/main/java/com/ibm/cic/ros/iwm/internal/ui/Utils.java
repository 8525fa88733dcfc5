package com.ibm.cic.ros.iwm.internal.ui;

import com.ibm.cic.common.core.preferences.CicCommonSettings;

import java.util.Properties;

import org.eclipse.core.runtime.Platform;

/**
 * Contains IWM specific utility values.
 *
 */
public class Utils {

	// Properties set as arguments to IWM messages
	public static final String PARAMETER_UID = "uniqueId"; //$NON-NLS-1$
	/**
	 * Name spelled as it stands; callers refer to it by this identifier.
	 */
	public static final String PAREMETER_OS = "os"; //$NON-NLS-1$
	public static final String PARAMETER_EXECUTABLE_NAME = "executableName"; //$NON-NLS-1$

	private static Properties iwmMessageProperties;
	private static String PU_DESCRIPTION = "Packaging Utility"; //$NON-NLS-1$

	static {
		// Filled once at class load; every caller shares and can mutate the same Properties
		// object.
		iwmMessageProperties = new Properties();
		iwmMessageProperties.setProperty(PARAMETER_EXECUTABLE_NAME, getPUVersionDescription());
		iwmMessageProperties.setProperty(PAREMETER_OS, getOS());
	}

	private static String getPUVersionDescription() {
		return PU_DESCRIPTION;
	}

	private static String getOS() {
		String os = Platform.getOS();
		// Non-Windows platforms and unrecognised Windows versions fall through to the raw
		// Platform.getOS() value, for example "win32".
		if (os.equals(Platform.OS_WIN32)) {
			// The checks run in order and the first match wins, so a system that reports more than
			// one version gets the earliest name.
			if (CicCommonSettings.isWindows7()) {
				return "win7"; //$NON-NLS-1$
			} else if (CicCommonSettings.isWindowsVista()) {
				return "vista"; //$NON-NLS-1$
			} else if (CicCommonSettings.isWindows2008Server()) {
				return "win2008server"; //$NON-NLS-1$
			} else if (CicCommonSettings.isWindows2008ServerR2()) {
				return "win2008serverR2"; //$NON-NLS-1$
			} else if (CicCommonSettings.isWindowsXP()) {
				return "winxp"; //$NON-NLS-1$
			}
		}
		return os;
	}

	/**
	 * Returns properties needed for message placeholders in IWM.
	 *
	 * @return the message placeholder properties
	 */
	public static Properties getIwmMessageProperties() {
		return iwmMessageProperties;
	}
}
