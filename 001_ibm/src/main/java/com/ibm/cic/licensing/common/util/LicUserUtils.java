package com.ibm.cic.licensing.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Timer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Locations of the licensing files (node-locked license file, license policy file, floating
 * license usage file), at install time under a given license directory and at run time under
 * the license directory the installer recorded, plus small file and state helpers.
 */
public class LicUserUtils {

	/** Node-locked license file name. */
	public static final String NODELOCK_FILE_NAME = "nodelock"; //$NON-NLS-1$
	/** License policy file name. */
	public static final String LICENSE_POLICY_FILE_NAME = "license.opt"; //$NON-NLS-1$
	/** Floating license usage time stamp file name. */
	public static final String FLEXLM_TS_FILE_NAME = "flexuse.ts"; //$NON-NLS-1$
	/** File in the communication channel location in which the installer records the license directory. */
	public static final String COMMUNICATION_CHANNEL_FILE_NAME = ".sdplic"; //$NON-NLS-1$
	/** Key of the license directory in that file; as a system property, the installer's data location. */
	public static final String APP_DATA_LOCATION_KEY = "cic.appDataLocation"; //$NON-NLS-1$
	/** System property giving the license directory of a p2 installed product. */
	public static final String P2_DATA_LOCATION_KEY = "com.ibm.cic.licensing.p2.home.dir"; //$NON-NLS-1$

	/** The product was not started with the installer's data location, so p2 installed it. */
	public static final boolean P2_INSTALL = System.getProperty(APP_DATA_LOCATION_KEY) == null;

	private static final String LICENSE_DIR_NAME = "license"; //$NON-NLS-1$

	private static boolean runningHeadless = true;

	private static Timer timer = null;

	public static boolean isP2Install() {
		return P2_INSTALL;
	}

	/**
	 * Checks the p2 license directory: 1 when the property is not set, 2 when the directory does
	 * not exist, 3 when it cannot be read and written, 0 when it is valid.
	 */
	public static int isP2LicenseLocationValid() {
		String dir = System.getProperty(P2_DATA_LOCATION_KEY);
		if (dir == null || dir.trim().length() == 0) {
			return 1;
		}
		File file = new File(dir);
		if (!file.isDirectory()) {
			return 2;
		}
		if (!file.canRead() || !file.canWrite()) {
			return 3;
		}
		return 0;
	}

	public static IPath getCommunicationChannelLocation() {
		return new Path(System.getProperty("user.home")); //$NON-NLS-1$
	}

	/**
	 * The run time license directory: the p2 license directory for p2 installs, else the one the
	 * installer recorded in the communication channel file, else the license folder under the
	 * installer's data location.
	 */
	static IPath getRuntimeLicenseLocation() {
		if (P2_INSTALL && System.getProperty(P2_DATA_LOCATION_KEY) != null) {
			return new Path(System.getProperty(P2_DATA_LOCATION_KEY));
		}
		File channel = getCommunicationChannelLocation().append(COMMUNICATION_CHANNEL_FILE_NAME).toFile();
		String recorded = loadProperties(channel.getAbsolutePath()).getProperty(APP_DATA_LOCATION_KEY);
		if (recorded != null) {
			return new Path(recorded);
		}
		String appData = System.getProperty(APP_DATA_LOCATION_KEY);
		if (appData != null) {
			return new Path(appData).append(LICENSE_DIR_NAME);
		}
		return getCommunicationChannelLocation().append(LICENSE_DIR_NAME);
	}

	public static IPath getRuntimeLumNodeLockFile() {
		return getRuntimeLicenseLocation().append(NODELOCK_FILE_NAME);
	}

	public static IPath getRuntimeLumNodeLockFile(String licenseDir) {
		return new Path(licenseDir).append(NODELOCK_FILE_NAME);
	}

	public static IPath getRuntimeFlexlmTSFile() {
		return getRuntimeLicenseLocation().append(FLEXLM_TS_FILE_NAME);
	}

	static IPath getRuntimeLicensePolicyFile() {
		return getRuntimeLicenseLocation().append(LICENSE_POLICY_FILE_NAME);
	}

	public static IPath getInstallTimeLumNodeLockFile(IPath licenseDir) {
		return licenseDir.append(NODELOCK_FILE_NAME);
	}

	public static IPath getInstallTimeLicensePolicyFile(IPath licenseDir) {
		return licenseDir.append(LICENSE_POLICY_FILE_NAME);
	}

	/**
	 * Loads a properties file; a file that is missing or cannot be read gives empty properties.
	 */
	public static Properties loadProperties(String fileName) {
		Properties prop = new Properties();
		File file = new File(fileName);
		if (!file.isFile()) {
			return prop;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			prop.load(in);
		} catch (IOException e) {
			Logger.logNtrace(e.getMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
		return prop;
	}

	/**
	 * Sets one key in a properties file, keeping its other keys; returns false when the file
	 * cannot be written.
	 */
	public static boolean storeProperties(String fileName, String key, String value) {
		Properties prop = loadProperties(fileName);
		prop.setProperty(key, value);
		OutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			prop.store(out, null);
			return true;
		} catch (IOException e) {
			Logger.logNtrace(e.getMessage(), e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}

	public static boolean isRunningHeadless() {
		return runningHeadless;
	}

	public static void setRunningHeadless(boolean headless) {
		runningHeadless = headless;
	}

	/** Whether the user was active in the UI at the last activity change. */
	public static boolean isUiActive() {
		return LicUserActivityEventManager.getInstance().isUiActive();
	}

	/** The shared licensing timer, created on first use. */
	public static synchronized Timer getTimer() {
		if (timer == null) {
			timer = new Timer(true);
		}
		return timer;
	}

	public static synchronized void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
