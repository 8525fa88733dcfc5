/*
 * Holds one fixed set of properties that goes with every notification: the agent's description and
 * version, its unique instance id, and an OS label. The set is filled once, in a static
 * initializer, when the class is first loaded. It therefore reflects the agent's state at that
 * moment, and all callers share the same Properties instance.
 */
package com.ibm.cic.agent.internal.core.notify;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.preferences.CicCommonSettings;

import java.util.Properties;

import org.eclipse.core.runtime.Platform;

public class Utils {
	private static final String AGENT_UNKNOWN = "Unknown agent version";
	
	public static final String PARAMETER_UID = "uniqueId";
	public static final String PAREMETER_OS = "os";
	public static final String PARAMETER_EXECUTABLE_NAME = "executableName";

	private static Properties iwmMessageProperties = new Properties();
	static {
		iwmMessageProperties.setProperty(PARAMETER_EXECUTABLE_NAME, getAgentVersionDescription());
		// Properties rejects null values, so if getUniqueInstanceId returns null here, class
		// initialization fails.
		iwmMessageProperties.setProperty(PARAMETER_UID, Agent.getInstance().getUniqueInstanceId());
		iwmMessageProperties.setProperty(PAREMETER_OS, getOS());

	}

	private static String getAgentVersionDescription() {
		IOffering offering = Agent.getInstance().getAgentOffering();
		// Without an agent offering, a fixed placeholder text is used in place of description and
		// version.
		if (offering == null) {
			return AGENT_UNKNOWN;
		}
		return offering.getInformation().getDescription() + " " + offering.getVersion().toString(); //$NON-NLS-1$
	}

	/**
	 * On Windows, the first version check that matches wins, in the order written, and returns a
	 * short label. On other platforms, or when no Windows check matches, the raw Platform.getOS
	 * value is returned, such as "win32".
	 */
	private static String getOS() {
		String os = Platform.getOS();
		if (os.equals(Platform.OS_WIN32)) {
			if (CicCommonSettings.isWindows7()) {
				return "win7";
			}
			if (CicCommonSettings.isWindows8()) {
				return "win8";
			}
			if (CicCommonSettings.isWindows10()) {
				return "win10";
			}
			if (CicCommonSettings.isWindowsVista()) {
				return "vista";
			}
			if (CicCommonSettings.isWindows2008Server()) {
				return "win2008server";
			}
			if (CicCommonSettings.isWindows2008ServerR2()) {
				return "win2008serverR2";
			}
			if (CicCommonSettings.isWindows2012Server()) {
				return "win2012server";
			}
			if (CicCommonSettings.isWindows2016Server()) {
				return "win2016server";
			}
			if (CicCommonSettings.isWindowsXP()) {
				return "winxp";
			}
		}
		return os;
	}

	/**
	 * Returns the shared instance itself, so any change a caller makes affects all later
	 * notifications.
	 */
	public static Properties getIwmMessageProperties() {
		return iwmMessageProperties;
	}

}
