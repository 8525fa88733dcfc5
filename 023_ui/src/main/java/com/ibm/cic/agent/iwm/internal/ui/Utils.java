/*
 * Builds, once at class load, the Properties passed by IwmAgentListener with each notification:
 * the agent offering's description and version, the agent's unique instance id, and an OS name.
 * The same Properties object is returned on every call, so all notifications share it.
 */
package com.ibm.cic.agent.iwm.internal.ui;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.preferences.CicCommonSettings;

import java.util.Properties;

import org.eclipse.core.runtime.Platform;

public class Utils {

	private static final String AGENT_UNKNOWN = "Unknown agent version"; //$NON-NLS-1$
	
	private static final String SPACE = " "; //$NON-NLS-1$
	
	private static Properties iwmMessageProperties = new Properties();
	
	static {
		// Runs in the static initializer, so Agent.getInstance must already work when this class
		// is first used.
		iwmMessageProperties.setProperty("executableName", getAgentVersionDescription());
		iwmMessageProperties.setProperty("uniqueId", Agent.getInstance().getUniqueInstanceId());
		iwmMessageProperties.setProperty("os", getOS());
	}
	
	private static String getAgentVersionDescription() {
		IOffering offering = Agent.getInstance().getAgentOffering();
		
		if(offering == null) {
			return AGENT_UNKNOWN;
		}
		
		// String.valueOf turns a null description into the text "null". The result is description,
		// a space, then the version.
		return new StringBuffer(String.valueOf(offering.getInformation().getDescription()))
			.append(SPACE)
			.append(offering.getVersion().toString()).toString();
	}
	
	private static String getOS() {
		// Only Windows is refined, to one of three specific names. Other Windows versions, and all
		// other systems, keep Platform's value.
		String os = Platform.getOS();
		if (os.equals(Platform.OS_WIN32)) {
			if (CicCommonSettings.isWindowsVista()) {
				os = "vista"; //$NON-NLS-1$
			} else if (CicCommonSettings.isWindows2008Server()) {
				os = "win2008server"; //$NON-NLS-1$
			} else if (CicCommonSettings.isWindowsXP()) {
				os = "winxp"; //$NON-NLS-1$
			}
		}
		return os;
	}
	
	/**
	 * Returns the shared instance rather than a copy, so a change by any caller shows up in later
	 * notifications.
	 */
	public static Properties getIwmMessageProperties() {
		return iwmMessageProperties;
	}
}
