/*
 * Implements the Windows platform operations by forwarding each public call to a static native
 * method in the winPlatformOperations library. The library is loaded when the class is
 * initialized. Shortcut creation picks one of two native calls based on the target file's suffix.
 * The one-argument registry read is a convenience form of the two-argument read.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;

public class WinPlatformOperationsProvider implements IPlatformOperationsProvider {

	// Load the shared library containing native implementation of Windows specific code.
	static {
		// If the library cannot be found, loadLibrary throws an UnsatisfiedLinkError and class
		// initialization fails, so every native method below depends on this block having run
		// first.
		System.loadLibrary("winPlatformOperations"); //$NON-NLS-1$
	}

	public WinPlatformOperationsProvider() {
		super();
	}
	
	
	public boolean createShortcut(String path, String targetPath, String ars, String iconPath,
			int iconIndex, String description, String workingDirectory) {
		boolean return_value;
		// A path ending in the URL extension, such as "Docs" plus that suffix, gets an internet
		// shortcut built from the target alone, so the arguments, icon, description and working
		// directory are dropped. Any other path gets a full shortcut built from every parameter.
		if (path.endsWith(Util.URL_FILE_EXT))
			return_value = winCreateURLShortcut(path, targetPath);
		else
			return_value = winCreateShortcut(path, targetPath, ars, iconPath, iconIndex, description, workingDirectory);
		return return_value;
	}

	public boolean installFile(String filePath, String type) {
			return winInstallFile(filePath, type);
	}

	public boolean uninstallFile(String filePath, String type) {
		return winUninstallFile(filePath, type);
	}
	
	public boolean regWrite(String keyOrValueName, String value, String valueType) {
		return winRegWrite( keyOrValueName,  value,  valueType);		
	}
	
	public String regRead(String keyOrValueName, boolean expand) {
		return winRegRead(keyOrValueName, expand);		
	}
	
	public String regRead(String keyOrValueName) {
		// Defaults the expand flag to true.
		return( regRead(keyOrValueName, true) );
	}
	
	public boolean regDelete(String keyOrValueName) {
		return( winRegDelete(keyOrValueName) );
	}
	
	public String regDataType(String keyOrValueName) {
		return winRegDataType(keyOrValueName);
	}
	
	native static boolean winCreateShortcut(String path, String targetPath, String ars, String iconPath,
			int iconIndex, String description,  String workingDirectory);
	native static boolean winCreateURLShortcut(String path, String targetPath);
	native static boolean winInstallFile(String filePath, String type);
	native static boolean winUninstallFile(String filePath, String type);
	native static boolean winRegWrite(String keyOrValueName, String value, String valueType);
	native static boolean winRegDelete(String keyOrValueName);
	native static String winRegRead(String keyOrValueName, boolean expand);
	native static String winRegDataType(String keyOrValueName);
	native static String winSpecialFolder(String folder);
	native static boolean winEnvRefresh();
}
