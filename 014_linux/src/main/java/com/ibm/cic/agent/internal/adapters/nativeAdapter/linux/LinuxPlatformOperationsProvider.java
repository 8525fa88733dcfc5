/*
 * Supplies the platform operations interface on Linux with every operation inert: shortcut, file
 * and registry calls change nothing and report false, while registry reads and data-type queries
 * return null, so callers must handle both results.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.linux;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;

public class LinuxPlatformOperationsProvider implements IPlatformOperationsProvider {

	/**
	 * No shortcut is made; all seven arguments are ignored and false is returned.
	 */
	@Override
	public boolean createShortcut(String name, String target, String cmdLineArg, String workDir, int specialFolderId,
			String linkFolder, String iconLocation) {
		return false;
	}

	@Override
	public boolean installFile(String filename, String params) {
		return false;
	}

	@Override
	public boolean uninstallFile(String filename, String param) {
		return false;
	}

	/**
	 * Each registry write and delete overload, with or without an access mask, touches nothing and
	 * returns false.
	 */
	@Override
	public boolean regWrite(String key, String value, String regDataType) {
		return false;
	}

	@Override
	public boolean regDelete(String key) {
		return false;
	}

	@Override
	public boolean regWrite(String key, String value, String regDataType, int accessMask) {
		return false;
	}

	@Override
	public boolean regWrite(String path, String name, String value, String regDataType, int accessMask) {
		return false;
	}

	@Override
	public boolean regDelete(String key, int accessMask) {
		return false;
	}

	@Override
	public boolean regDelete(String path, String name, int accessMask) {
		return false;
	}

	/**
	 * The value flag is ignored; the result is null for any key.
	 */
	@Override
	public String regRead(String key, boolean value) {
		return null;
	}

	@Override
	public String regDataType(String keyOrValue) {
		return null;
	}

	@Override
	public String regDataType(String keyOrValue, int accessMask) {
		return null;
	}

	/**
	 * Delegates with the value flag set to true, so the result is the other overload's null.
	 */
	@Override
	public String regRead(String key) {
		return regRead(key, true);
	}
}
