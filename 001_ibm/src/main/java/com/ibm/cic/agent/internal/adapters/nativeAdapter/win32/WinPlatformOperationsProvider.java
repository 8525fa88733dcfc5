/*
 * Gives Windows shortcut, file install and uninstall, and registry read, write and delete
 * operations to the agent through native code. Each interface method passes its arguments
 * unchanged to a matching static native method and returns that method's result as is. The library
 * is loaded once, when the class is initialized, so it must be on the library path before any
 * instance is created.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;

public class WinPlatformOperationsProvider implements IPlatformOperationsProvider{

	static {
		// Resolved against java.library.path. If the library is not found, an UnsatisfiedLinkError
		// ends class initialization, and every later use of the class fails.
		System.loadLibrary("winPlatformOperations"); //$NON-NLS-1$
	}

	public boolean createShortcut(String path, String targetPath, String arguments, String iconPath, int iconIndex,  String description, String workingDirectory) {
		return winCreateShortcut(path, targetPath, arguments, iconPath, iconIndex, description, workingDirectory);
	}
	
	public boolean installFile(String filePath, String type) {
		return winInstallFile(filePath, type);
	}

	public boolean uninstallFile(String filePath, String type) {
		return winUninstallFile(filePath, type);
	}

	
	public boolean regWrite(String keyOrValueName, String value, String valueType) {
		return winRegWrite(keyOrValueName, value, valueType);
	}

	public String regRead(String keyOrValueName) {
		return winRegRead(keyOrValueName);
	}

	public boolean regDelete(String keyOrValueName) {
		return winRegDelete(keyOrValueName);

	}

	/**
	 * These declarations are bound to functions in the library loaded above. Calling one before
	 * that load, or after it failed, raises UnsatisfiedLinkError.
	 */
	static native boolean winCreateShortcut(String path, String targetPath, String arguments, String iconPath, int iconIndex,  String description, String workingDirectory);
	static native boolean winInstallFile(String filePath, String type);
	static native boolean winUninstallFile(String filePath, String type);
	static native boolean winRegWrite(String keyOrValueName, String value, String valueType);
	static native boolean winRegDelete(String keyOrValueName);
	static native String winRegRead(String keyOrValueName);
	static native String winSpecialFolder(String folder);
	public static native boolean winEnvRefresh();


	
}
