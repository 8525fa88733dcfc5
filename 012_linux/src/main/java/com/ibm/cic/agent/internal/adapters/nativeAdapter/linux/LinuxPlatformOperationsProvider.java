/*
 * Linux implementation of the platform operations interface in which every shortcut, file install
 * or uninstall, and registry write or delete call returns false and a registry read returns null,
 * so none of these operations is carried out.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.linux;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;

public class LinuxPlatformOperationsProvider implements
		IPlatformOperationsProvider {

	public boolean createShortcut(String shortcutFileName, String appPath,
			String appArgs, String appIconPath, int appIconIdx,
			String description, String workingDirectory) {
		return false;
	}

	public boolean installFile(String filePath, String type) {
		return false;
	}

	public boolean uninstallFile(String filePath, String type) {
		return false;
	}

	public boolean regWrite(String keyOrValueName, String value, String valueType) {
		return false;
	}

	public boolean regDelete(String keyOrValueName) {
		return false;
	}

	public String regRead(String keyOrValueName) {
		return null;
	}

}
