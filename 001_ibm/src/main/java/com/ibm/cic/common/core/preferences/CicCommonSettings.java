package com.ibm.cic.common.core.preferences;

import com.ibm.cic.common.core.utils.AbstractStatuses;
import com.ibm.cic.common.core.internal.Messages;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.core.utils.NativeUtils;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;

/**
 * Settings of the running process shared by all bundles: the application data location, the
 * access rights mode and the operating system it runs on.
 */
public class CicCommonSettings {

	/** System property holding the application data location. */
	public static final String APP_DATA_LOCATION_PROPERTY = "cic.appDataLocation"; //$NON-NLS-1$
	/** System property naming the beta; set only in a beta. */
	public static final String BETA_PROPERTY = "cic.beta"; //$NON-NLS-1$
	/** System property that, when true, lifts the beta restrictions. */
	public static final String BETA_OVERRIDE_PROPERTY = "cic.betaOverride"; //$NON-NLS-1$
	/** System property that, when true, runs in portable mode. */
	public static final String PORTABLE_PROPERTY = "cic.portable"; //$NON-NLS-1$
	/** Folder of the preference files under a data location. */
	public static final String PREFERENCE_DIRECTORY = ".settings"; //$NON-NLS-1$
	/** Folder of the instance area under the data location. */
	public static final String INSTANCE_DIRECTORY = "pluginState"; //$NON-NLS-1$

	/**
	 * The access rights the process runs with.
	 */
	public static class AccessRights {
		public static final AccessRights ADMIN_MODE = new AccessRights("admin"); //$NON-NLS-1$
		public static final AccessRights NON_ADMIN_MODE = new AccessRights("nonAdmin"); //$NON-NLS-1$
		public static final AccessRights GROUP_MODE = new AccessRights("group"); //$NON-NLS-1$

		private final String name;

		private AccessRights(String name) {
			this.name = name;
		}

		public boolean isAdminMode() {
			return this == ADMIN_MODE;
		}

		public boolean isNonAdminMode() {
			return this == NON_ADMIN_MODE;
		}

		public boolean isGroupMode() {
			return this == GROUP_MODE;
		}

		/**
		 * The mode named by value (case-insensitive), or null.
		 */
		public static AccessRights toMode(String value) {
			if (ADMIN_MODE.name.equalsIgnoreCase(value))
				return ADMIN_MODE;
			if (NON_ADMIN_MODE.name.equalsIgnoreCase(value))
				return NON_ADMIN_MODE;
			if (GROUP_MODE.name.equalsIgnoreCase(value))
				return GROUP_MODE;
			return null;
		}

		public String toString() {
			return name;
		}
	}

	private static String applicationDataLocation;
	private static AccessRights accessRights;
	private static Boolean nativeAdministrator;
	private static boolean ignoreRepositoryDigest;

	public static String getApplicationDataLocation() {
		if (applicationDataLocation != null && applicationDataLocation.length() > 0)
			return applicationDataLocation;
		String fromProperty = System.getProperty(APP_DATA_LOCATION_PROPERTY);
		if (fromProperty != null && fromProperty.length() > 0)
			return fromProperty;
		return getDefaultApplicationDataLocation();
	}

	public static void setApplicationDataLocation(String location) {
		applicationDataLocation = location;
	}

	/**
	 * The data location the platform gives for the current user, or a folder in the user's home
	 * when there is no native support.
	 */
	public static String getDefaultApplicationDataLocation() {
		if (NativeUtils.hasNatives()) {
			String location = NativeUtils.getDefaultAgentDataLocation();
			if (location != null && location.length() > 0)
				return location;
		}
		return new File(System.getProperty("user.home"), ".cic").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The folder of the preference files of the application data location.
	 */
	public static IPath getApplicationPreferenceLocation() {
		return getApplicationPreferenceLocation(getApplicationDataLocation());
	}

	public static IPath getApplicationPreferenceLocation(String dataLocation) {
		return new Path(dataLocation).append(PREFERENCE_DIRECTORY);
	}

	/**
	 * An error when the application data location exists as a file or cannot be created or
	 * written.
	 */
	public static IStatus validateApplicationDataLocation() {
		File dir = new File(getApplicationDataLocation());
		if ((dir.exists() && !dir.isDirectory()) || (!dir.exists() && !dir.mkdirs()) || !dir.canWrite())
			return new Status(IStatus.ERROR, AbstractStatuses.COMMON_PLUGIN_ID, 0, NLS.bind(
					Messages.CicCommonSettings_badInstanceArea, APP_DATA_LOCATION_PROPERTY, dir.getPath()), null);
		return Status.OK_STATUS;
	}

	/**
	 * Sets the OSGi instance area to the plugin state folder of the application data location,
	 * unless it is set already.
	 */
	public static IStatus setInstanceArea() {
		File pluginState = new File(getApplicationDataLocation(), INSTANCE_DIRECTORY);
		Location location = Platform.getInstanceLocation();
		if (location == null)
			return new Status(IStatus.ERROR, AbstractStatuses.COMMON_PLUGIN_ID, 0, NLS.bind(
					Messages.CicCommonSettings_badInstanceArea, "osgi.instance.area", pluginState.getPath()), null); //$NON-NLS-1$
		if (location.getURL() != null)
			return Status.OK_STATUS;
		try {
			URL url = FileURLUtil.toUnescapedFileURL(pluginState);
			location.set(url, false);
		} catch (Exception e) {
			return new Status(IStatus.ERROR, AbstractStatuses.COMMON_PLUGIN_ID, 0, e.toString(), e);
		}
		return Status.OK_STATUS;
	}

	/**
	 * The mode set, else admin for an administrator and non-admin for anyone else.
	 */
	public static AccessRights getAccessRightsMode() {
		if (accessRights != null)
			return accessRights;
		return isNativeAdministrator() ? AccessRights.ADMIN_MODE : AccessRights.NON_ADMIN_MODE;
	}

	public static void setAccessRightsMode(AccessRights mode) {
		accessRights = mode;
	}

	public static void setAccessRightsMode(String mode) {
		accessRights = AccessRights.toMode(mode);
	}

	/**
	 * Whether the user is an administrator of the system (root outside Windows).
	 */
	public static boolean isNativeAdministrator() {
		if (nativeAdministrator == null) {
			if (NativeUtils.hasNatives())
				nativeAdministrator = Boolean.valueOf(NativeUtils.isAdministrator());
			else
				nativeAdministrator = Boolean.valueOf(!isWindows() && "root".equals(System.getProperty("user.name"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return nativeAdministrator.booleanValue();
	}

	public static void setIsNativeAdministrator(boolean admin) {
		nativeAdministrator = Boolean.valueOf(admin);
	}

	/**
	 * Runs as an administrator: sets both the native administrator flag and admin mode.
	 */
	public static void setIsAdministrator(boolean admin) {
		setIsNativeAdministrator(admin);
		setAccessRightsMode(admin ? AccessRights.ADMIN_MODE : AccessRights.NON_ADMIN_MODE);
	}

	public static boolean ignoreRepositoryDigest() {
		return ignoreRepositoryDigest;
	}

	public static void setIgnoreRepositoryDigest(boolean ignore) {
		ignoreRepositoryDigest = ignore;
	}

	public static boolean isPortable() {
		return Boolean.getBoolean(PORTABLE_PROPERTY);
	}

	public static String getBetaProperty() {
		return System.getProperty(BETA_PROPERTY);
	}

	public static boolean isBeta() {
		String beta = getBetaProperty();
		return beta != null && beta.length() > 0;
	}

	public static boolean isBetaOverride() {
		return Boolean.getBoolean(BETA_OVERRIDE_PROPERTY);
	}

	private static String osName() {
		return System.getProperty("os.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isWindows() {
		return osName().startsWith("Windows"); //$NON-NLS-1$
	}

	public static boolean isLinux() {
		return osName().startsWith("Linux"); //$NON-NLS-1$
	}

	public static boolean isZOS() {
		return osName().equalsIgnoreCase("z/OS"); //$NON-NLS-1$
	}

	public static boolean isOS400() {
		return osName().equalsIgnoreCase("OS/400"); //$NON-NLS-1$
	}

	public static boolean isWindows2000() {
		return osName().equals("Windows 2000"); //$NON-NLS-1$
	}

	public static boolean isWindows2003Server() {
		return osName().equals("Windows 2003"); //$NON-NLS-1$
	}

	public static boolean isWindowsXP() {
		return osName().equals("Windows XP"); //$NON-NLS-1$
	}

	public static boolean isWindowsVista() {
		return osName().equals("Windows Vista"); //$NON-NLS-1$
	}

	public static boolean isWindows7() {
		return osName().equals("Windows 7"); //$NON-NLS-1$
	}

	public static boolean isWindows8() {
		return osName().startsWith("Windows 8"); //$NON-NLS-1$
	}

	public static boolean isWindows10() {
		return osName().equals("Windows 10"); //$NON-NLS-1$
	}

	public static boolean isWindows2008Server() {
		return osName().equals("Windows Server 2008"); //$NON-NLS-1$
	}

	public static boolean isWindows2008ServerR2() {
		return osName().equals("Windows Server 2008 R2"); //$NON-NLS-1$
	}

	public static boolean isWindows2012Server() {
		return osName().startsWith("Windows Server 2012"); //$NON-NLS-1$
	}

	public static boolean isWindows2016Server() {
		return osName().equals("Windows Server 2016"); //$NON-NLS-1$
	}

	/**
	 * Windows Vista or a later Windows (NT version 6 or above).
	 */
	public static boolean isWindowsVistaOrSimilar() {
		if (!isWindows())
			return false;
		try {
			return Integer.parseInt(System.getProperty("os.version", "0").split("\\.")[0]) >= 6; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The processor architecture in the platform's naming (x86, x86_64, ppc64...).
	 */
	public static String getArch() {
		String arch = System.getProperty("os.arch", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (arch.equals("amd64")) //$NON-NLS-1$
			return "x86_64"; //$NON-NLS-1$
		if (arch.equals("i386") || arch.equals("i686")) //$NON-NLS-1$ //$NON-NLS-2$
			return "x86"; //$NON-NLS-1$
		return arch;
	}

	public static boolean is64BitOs() {
		return System.getProperty("os.arch", "").indexOf("64") >= 0; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
