/*
 * Implements IPlatformOperationsProvider on Windows. Registry calls go to NativeUtils; shortcuts,
 * special-file install and uninstall, and file moves and deletes go to static native methods in
 * the winPlatformOperations library. The static initializer loads that library when the class is
 * first initialized. It uses a DLL path derived from the plugin's class-path entry when one is
 * found, and otherwise loads the library by name from the library path. main lets the class run as
 * a separate process that takes an operation, a file path and a type and exits with 1 on failure.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.common.core.utils.NativeUtils;
import com.ibm.cic.common.core.utils.RebootRequest;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;

public class WinPlatformOperationsProvider implements IPlatformOperationsProvider {

	/**
	 * Library name for System.loadLibrary, which on Windows maps to winPlatformOperations.dll.
	 */
	private static final String WIN_PLATFORM_OPERATIONS = "winPlatformOperations"; //$NON-NLS-1$

	private static final String USAGE =
	"WinPlatformOperationsProvider [un]install specialFilePath specialFileType"; //$NON-NLS-1$
	
	static{
		// Runs before any native method can be called. System.load receives the derived path
		// without checking that it exists, so a missing DLL there raises UnsatisfiedLinkError
		// instead of falling back to loadLibrary.
		String dllPath = getDllPath();
		if (dllPath == null) {
			System.loadLibrary(WIN_PLATFORM_OPERATIONS);
		} else {
			System.load(dllPath);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider#createShortcut(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int, java.lang.String, java.lang.String)
	 */
	public boolean createShortcut(String path, String targetPath,
			String arguments, String iconPath, int iconIndex,
			String description, String workingDirectory) {
		
		// Paths ending in Util.URL_FILE_EXT become URL shortcuts that use only the target; the
		// remaining arguments are ignored.
		if (path.endsWith(Util.URL_FILE_EXT)) {
			return winCreateURLShortcut(path, targetPath);
		} else {
			return winCreateShortcut(path, targetPath,
					arguments, iconPath, iconIndex,
					description, workingDirectory);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider#installFile(java.lang.String, java.lang.String)
	 */
	public boolean installFile(String filePath, String type) {
		return winInstallFile(filePath, type);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider#uninstallFile(java.lang.String, java.lang.String)
	 */
	public boolean uninstallFile(String filePath, String type) {
		return winUninstallFile(filePath, type);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider#regWrite(java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean regWrite(String keyOrValueName, String value, String valueType) {
		return NativeUtils.regWrite(keyOrValueName, value, valueType);
	}

	public boolean regWrite(String path, String name, String value, String valueType)
	{
		return NativeUtils.regWrite( path, name, value, valueType);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider#regGetSubkeys(java.lang.String, int)
	 */
	public String[] regGetSubkeys(String key, int option) {
		return NativeUtils.regGetSubkeys(key, option);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider#regRead(java.lang.String, boolean)
	 */
	public String regRead(String keyOrValueName, boolean expand) {
		return NativeUtils.regRead(keyOrValueName, expand);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider#regRead(java.lang.String)
	 */		
	public String regRead(String keyOrValueName) {
		// XXX: Determine automatically whether key or value
		String return_value = regRead(keyOrValueName, true);
		return return_value;
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider#regDelete(java.lang.String)
	 */
	public boolean regDelete(String keyOrValueName) {
		return NativeUtils.regDelete(keyOrValueName);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider#regDelete(java.lang.String, java.lang.String)
	 */		
	public boolean regDelete( String path, String name)
	{
		return NativeUtils.regDelete( path, name);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider#regDataType(java.lang.String)
	 */
	public String regDataType(String keyOrValueName) {
		return NativeUtils.regDataType(keyOrValueName);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider#deleteAfterReboot(java.lang.String)
	 */
	public boolean deleteAfterReboot(String fileName){
		// RebootRequest is set only on success, so a failed scheduling never asks for a reboot.
		boolean return_value = winDeleteAfterReboot(fileName);
		if (return_value)
			RebootRequest.set();
		return return_value;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider#moveAfterReboot(java.lang.String, java.lang.String)
	 */		
	public boolean moveAfterReboot(String srcFile, String destFile) {		
		boolean return_value = winMoveAfterReboot(srcFile,destFile);
		if (return_value)
			RebootRequest.set();
		return return_value;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider#moveFile(java.lang.String, java.lang.String)
	 */
	public boolean moveFile(String srcFile, String destFile){
		return winMoveFile(srcFile,destFile);
	}
	
	static native boolean winCreateShortcut(String path, String targetPath,
		String arguments, String iconPath, int iconIndex,
		String description, String workingDirectory);
	
	static native boolean winCreateURLShortcut(String path, String targetPath);

	static native boolean winInstallFile(String filePath, String type);
	
	static native boolean winUninstallFile(String filePath, String type);
	
	static native boolean winDeleteAfterReboot(String fileName);
	
	static native boolean winMoveAfterReboot(String srcFile, String destFile);
		
	static native boolean winMoveFile(String srcFile, String destFile);
	
	static native boolean winEnvRefresh();
	
	/**
	 * Places the DLL under the parent folder of the matched class-path entry. Example:
	 * C:\p\com.ibm.cic.agent.core.nativeinstalladapter.win32.jar gives
	 * C:\p\os\win32\x86\winPlatformOperations.dll.
	 */
	private static String getDllPath() {
		
		String jarPath = getPluginJarPath();
		if (jarPath == null) {
			return null;
		}
		
		File jarFile = new File(jarPath);
		File jarParentFolder = jarFile.getParentFile();
		File dllFile = new File(jarParentFolder,
				"os\\win32\\x86\\winPlatformOperations.dll"); //$NON-NLS-1$
		String dllPath = dllFile.getPath();
		return dllPath;
	}
	
	/**
	 * Works only when the class loader is a URLClassLoader. It compares each URL in lower case
	 * against the plugin id preceded by "/", and the first match wins. Other loaders, or no match,
	 * return null, so the library is then loaded by name.
	 */
	private static String getPluginJarPath() {
		
		ClassLoader loader = WinPlatformOperationsProvider.class.getClassLoader();
		if (!(loader instanceof URLClassLoader))
			return null;
		
		URLClassLoader urlLoader = (URLClassLoader)loader;
		URL[] urls = urlLoader.getURLs();
		for (int i=0; i<urls.length; i++) {
			URL url = urls[i];
			String urlStr = url.toString().toLowerCase();
			if ((urlStr.indexOf("/com.ibm.cic.agent.core.nativeinstalladapter.win32") >= 0)) //$NON-NLS-1$
				return getPathFromUrl(url);
		}
		return null;
	}
	
	/**
	 * Decodes percent escapes through URI, so "file:/C:/a%20b/x.jar" becomes "C:\a b\x.jar"; any
	 * exception gives null.
	 */
	private static String getPathFromUrl(URL url) 
	{
		try 
		{		
			URI uri = new URI(url.toString());
			String file = uri.getPath();
			file = file.replace('/', '\\');
			if (file.charAt(0) == '\\')
				file = file.substring(1);
			return file; 
		}
		catch (Exception e) 
		{	// ignore
 			return null;
		}
	}
	
	/**
	 * Entry point of the forked process from SpecialFileInstallOperation. It exits with 1 on
	 * failure; on success it returns normally.
	 */
	public static void main(String[] args) 
	{	
		WinPlatformOperationsProvider provider = new WinPlatformOperationsProvider();
		if (!provider.run(args)) {
			System.exit(1);
		}
	}
	
	/**
	 * Expects exactly three arguments, and the operation must be "install" or "uninstall" in that
	 * exact case. Anything else prints the usage to stderr and returns false.
	 */
	private boolean run(String[] args) {
		if (args.length != 3)
		{
			System.err.println(USAGE);
			return false;
		}
		
		String operation = args[0];
		String filePath = args[1];
		String type = args[2];
		
		if ("install".equals(operation)) //$NON-NLS-1$
		{
			return installFile(filePath, type);
		}
		else if ("uninstall".equals(operation)) //$NON-NLS-1$
		{
			return uninstallFile(filePath, type);
		}
		else
		{
			System.err.println(USAGE);
			return false;
		}
	}
}
