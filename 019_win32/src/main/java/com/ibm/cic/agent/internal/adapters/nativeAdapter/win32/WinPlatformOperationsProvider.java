/*
 * Windows implementation of the platform operations used by the install operations. Shortcuts,
 * special-file registration and reboot-time moves and deletes call native methods from a DLL
 * loaded in the static initializer, while registry calls delegate to NativeUtils. The DLL location
 * comes from the class loader's URLs: a URL containing the win32 adapter plugin id points to a DLL
 * under that location's parent folder, and otherwise System.loadLibrary searches the library path.
 * main lets the class run as a separate process that installs or uninstalls one special file and
 * exits with status 1 on failure.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.Util;
import com.ibm.cic.common.core.utils.NativeUtils;
import com.ibm.cic.common.core.utils.RebootRequest;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;

public class WinPlatformOperationsProvider implements IPlatformOperationsProvider {
	/**
	 * Name of the native library. When running from the plugin jar, the DLL is
	 * loaded from the os/win32/x86 folder next to the jar.
	 */
	private static final String WIN_PLATFORM_OPERATIONS = "winPlatformOperations"; //$NON-NLS-1$
			
	/**
	 * Printed to standard error when main receives the wrong argument count or an unknown
	 * operation.
	 */
	private static final String USAGE = "WinPlatformOperationsProvider [un]install specialFilePath specialFileType"; //$NON-NLS-1$
	
	static {
		// Runs once when the class is loaded, before any native method can be called. If the
		// library cannot be loaded, class initialization fails with an UnsatisfiedLinkError.
		String dllPath = getDllPath();
		
		if (dllPath == null) {
			System.loadLibrary(WIN_PLATFORM_OPERATIONS);
		} else {
			System.load(dllPath);
		}
	}

	public boolean createShortcut(String shortcutPath, String targetPath, String targetArgs,
			String iconPath, int iconIndex, String description, String workingDir) {

		// A path ending in the URL file extension gets an internet shortcut built from the path
		// and target only; the arguments, icon, description and working directory are ignored.
		if (shortcutPath.endsWith(Util.URL_FILE_EXT)) {
			return winCreateURLShortcut(shortcutPath, targetPath);
		} else {
			return winCreateShortcut(shortcutPath, targetPath, targetArgs, iconPath, iconIndex,
					description, workingDir);
		}
	}

	public boolean installFile(String filePath, String type) {
		return winInstallFile(filePath, type);
	}

	public boolean uninstallFile(String filePath, String type) {
		return winUninstallFile(filePath, type);
	}

	public boolean regWrite(String path, String name, String data, String type, int accessMask) {
		return NativeUtils.regWrite(path, name, data, type, accessMask);
	}

	public boolean regWrite(String path, String name, String data, String type) {
		return NativeUtils.regWrite(path, name, data, type);
	}

	public String[] regGetSubkeys(String subkey, int index, int accessMask ) {
		return NativeUtils.regGetSubkeys(subkey, index, accessMask); 
	}

	public String[] regGetSubkeys(String subkey, int index ) {
		return NativeUtils.regGetSubkeys(subkey, index); 
	}
	
	public boolean regWrite(String keyWithName, String data, String type) {
		return NativeUtils.regWrite(keyWithName, data, type);
	}

	public boolean regWrite(String keyWithName, String data, String type, int accessMask) {
		return NativeUtils.regWrite(keyWithName, data, type, accessMask);
	}

	public String regRead(String name, boolean expandEnvStrings) {
		return NativeUtils.regRead(name, expandEnvStrings);
	}

	public String regRead(String keyWithName, boolean expandEnvStrings, int accessMask) {
		return NativeUtils.regRead(keyWithName, expandEnvStrings, accessMask);
	}

	/**
	 * Environment-string expansion is always on for this overload.
	 */
	public String regRead(String keyWithName, int accessMask) {
		String value = regRead(keyWithName, true, accessMask);
		return value;
	}

	public String regRead(String keyWithName) {
		String value = regRead(keyWithName, true);
        return value;
	}

	public boolean regDelete(String pathWithName) {
		return NativeUtils.regDelete(pathWithName);
	}

	public boolean regDelete(String pathWithName, int accessMask) {
		return NativeUtils.regDelete( pathWithName, accessMask);
	}
	
	public boolean regDelete(String path, String name, int accessMask) {
		return NativeUtils.regDelete(path, name, accessMask);
	}

	public boolean regDelete(String path, String name) {
		return NativeUtils.regDelete(path, name);
	}
	
	public String regDataType( String pathWithName ) {
		// Defaults the access mask to 0.
		return regDataType(pathWithName, 0);
	}

	public String regDataType( String pathWithName, int accessMask ) {
		return NativeUtils.regDataType( pathWithName, accessMask );
	}

	/**
	 * A reboot is requested only when the native call reports success; a failed scheduling leaves
	 * the reboot flag untouched.
	 */
	public boolean deleteAfterReboot(String fileName) {
		boolean result = winDeleteAfterReboot(fileName);
		if (result)
			RebootRequest.set();

		return result;
	}
	
	public boolean moveAfterReboot(String fromFile, String toFile) {
		boolean result = winMoveAfterReboot(fromFile, toFile);
		if (result)
			RebootRequest.set();

		return result;
	}

	public boolean moveFile(String fromFile, String toFile) {
		return winMoveFile(fromFile, toFile);
	}
	
	/*============================================================================================================
	 * private interfaces to the windows DLL
	 * =============================================================================================================
	 */
	
	static native boolean winCreateShortcut(String shortcutPath, String targetPath, String targetArgs,
			String iconPath, int iconIndex, String description, String workingDir);
	
	static native boolean winCreateURLShortcut(String shortcutPath, String targetPath);
	
	static native boolean winInstallFile(String filePath, String mimetype);
	
	static native boolean winUninstallFile(String filePath, String mimetype);
	
	static native boolean winDeleteAfterReboot(String filePath);
	
	static native boolean winMoveAfterReboot(String fromFile, String toFile);

	static native boolean winMoveFile(String fromFile, String toFile);

	public static native boolean winEnvRefresh();
	
	/* =============================================================================================================
	 * 
	 * Methods used to load the DLL and to run this class out of process.
	 * 
	 * =============================================================================================================
	 */
	private static String getDllPath() {

		String jarPath = getPluginJarPath();
		if (jarPath == null)
            /*
             * If this is not running from a plugin jar, trust the functionality
             * to be provided by System.loadLibrary().
             */
			return null;
		
		File jarFile = new File(jarPath);
		
		File jarParentFolder = jarFile.getParentFile();
		File dllFile = new File(jarParentFolder, "os\\win32\\x86\\" + WIN_PLATFORM_OPERATIONS+ ".dll"); //$NON-NLS-1$ //$NON-NLS-2$
		String dllPath = dllFile.getPath();
		
		return dllPath;
	}

	private static String getPluginJarPath() {
		
		ClassLoader loader = WinPlatformOperationsProvider.class.getClassLoader();		
		// Any other loader type leads getDllPath to return null, so the library is found through
		// System.loadLibrary.
		if (!(loader instanceof URLClassLoader))
			return null;		
		
		URL[] urls = ((URLClassLoader) loader).getURLs();
		
		for (int i = 0; i < urls.length; i++) {
			
			URL url = urls[i];
			// Lowercasing makes the plugin-id match ignore the case of the folder or jar name.
			String urlStr = url.toString().toLowerCase();
			
			if (urlStr.indexOf("/com.ibm.cic.agent.core.nativeinstalladapter.win32") >= 0)  //$NON-NLS-1$
            {
                return getPathFromUrl(url);
            }
		}

		return null;
	}

	private static String getPathFromUrl(URL url) {
		try {
			// Going through URI decodes escapes, so "file:/c:/my%20dir/a.jar" gives "/c:/my
			// dir/a.jar" before the separators are converted.
			URI uri = new URI(url.toString());
			String path = uri.getPath();
			
			// convert to a Windows path and drop the leading separator, e.g. "/c:/foo/"
			path = path.replace('/', '\\');
			if (path.charAt(0) == '\\') {
				path = path.substring(1);
			}
			return path;
		} 
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Entry point for the child process started by SpecialFileInstallOperation. Success falls
	 * through to the normal exit status of 0.
	 */
	public static void main(String[] args) {
		
		WinPlatformOperationsProvider platformOperationsProvider = new WinPlatformOperationsProvider();
		boolean success = platformOperationsProvider.run(args);
		
		if (!success)
			System.exit(1);
	}
	
	private boolean run(String[] args) {
		// Expects exactly three arguments: the operation, the file path and the type.
		if (args.length != 3) {
			System.err.println(USAGE);
			return false;
		}
		
		String operation = args[0];
		String filePath = args[1];
		String type = args[2];
		
		if ("install".equals(operation)) //$NON-NLS-1$
			return installFile(filePath, type);
		else if ("uninstall".equals(operation)) //$NON-NLS-1$
			return uninstallFile(filePath, type);
		else {
			System.err.println(USAGE);
			return false;
		}
	}

}
