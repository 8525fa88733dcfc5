/*
 * Implements the platform operations interface on Windows. Shortcut, special-file and move or
 * delete calls go to native methods in the winPlatformOperations library, and registry calls go to
 * NativeUtils. The static initializer loads that library when the class is first initialized, so
 * every native method depends on that load succeeding. It prefers a DLL path derived from the
 * plugin jar found on a URLClassLoader and otherwise loads by library name. main lets the class
 * run in its own JVM to install or uninstall one special file, reporting failure through exit code
 * 1.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.common.core.utils.NativeUtils;
import com.ibm.cic.common.core.utils.RebootRequest;

import java.io.File;

public class WinPlatformOperationsProvider implements IPlatformOperationsProvider {

	private static final String WIN_PLATFORM_OPERATIONS = "winPlatformOperations"; //$NON-NLS-1$
	/**
	 * Printed to stderr when the argument count is wrong or the operation name is not recognised.
	 */
	private static final String USAGE = "WinPlatformOperationsProvider [un]install specialFilePath specialFileType"; //$NON-NLS-1$

	static {
		// load dll from next to the plugin jar if it can be found
		String dllPath = getDllPath();
		// A non-null path is loaded as is, with no existence check; only a null path falls back to
		// loading by name from java.library.path.
		if (dllPath == null) {
			// otherwise the dll has to be on the library path
			System.loadLibrary(WIN_PLATFORM_OPERATIONS);
		} else {
			System.load(dllPath);
		}
	}

	@Override
	public boolean createShortcut(String path, String targetPath, String arguments, String iconPath, int iconIndex,
			String description, String workingDirectory) {

		// Paths ending in .url get an Internet shortcut built from the target alone; the
		// arguments, icon, description and working directory are not passed for them.
		if (path.endsWith(".url")) { //$NON-NLS-1$
			return winCreateURLShortcut(path, targetPath);
		}
		return winCreateShortcut(path, targetPath, arguments, iconPath, iconIndex, description, workingDirectory);
	}

	@Override
	public boolean installFile(String filePath, String type) {
		return winInstallFile(filePath, type);
	}

	@Override
	public boolean uninstallFile(String filePath, String type) {
		return winUninstallFile(filePath, type);
	}

	@Override
	public boolean regWrite(String keyOrValueName, String value, String valueType, int accessMask) {
		return NativeUtils.regWrite(keyOrValueName, value, valueType, accessMask);
	}

	/**
	 * Each overload without an access mask passes the fixed mask 512 to NativeUtils.
	 */
	@Deprecated
    public boolean regWrite(String keyOrValueName, String value, String valueType) {
        return NativeUtils.regWrite(keyOrValueName, value, valueType, 512);
    }

	@Override
	public boolean regWrite(String path, String name, String value, String valueType, int accessMask) {
		return NativeUtils.regWrite(path, name, value, valueType, accessMask);
	}

	@Deprecated
    public boolean regWrite(String path, String name, String value, String valueType) {
        return NativeUtils.regWrite(path, name, value, valueType, 512);
    }

	public String[] regGetSubkeys(String key, int option, int accessMask) {
		return NativeUtils.regGetSubkeys(key, option, accessMask);
	}

	@Deprecated
    public String[] regGetSubkeys(String key, int option) {
        return NativeUtils.regGetSubkeys(key, option, 512);
    }

	public String regRead(String keyOrValueName, boolean expand, int accessMask) {
		return NativeUtils.regRead(keyOrValueName, expand, accessMask);
	}

	@Deprecated
    public String regRead(String keyOrValueName, boolean expand) {
        return NativeUtils.regRead(keyOrValueName, expand, 512);
    }

	/**
	 * Reads with expansion turned on, through the three-argument overload.
	 */
	public String regRead(String keyOrValueName, int accessMask) {
		String result = regRead(keyOrValueName, true, accessMask);
		return result;
	}

	@Deprecated
    public String regRead(String keyOrValueName) {
        String result = regRead(keyOrValueName, true, 512);
        return result;
    }

	@Deprecated
    public boolean regDelete(String keyOrValueName) {
        return NativeUtils.regDelete(keyOrValueName, 512);
    }

	@Override
	public boolean regDelete(String keyOrValueName, int accessMask) {
		return NativeUtils.regDelete(keyOrValueName, accessMask);
	}

	@Override
	public boolean regDelete(String path, String name, int accessMask) {
		return NativeUtils.regDelete(path, name, accessMask);
	}

	@Deprecated
    public boolean regDelete(String path, String name) {
        return NativeUtils.regDelete(path, name, 512);
    }

	@Deprecated
    public String regDataType(String keyOrValueName) {
        return regDataType(keyOrValueName, 512);
    }

	public String regDataType(String keyOrValueName, int accessMask) {
		return NativeUtils.regDataType(keyOrValueName, accessMask);
	}

	/**
	 * A reboot is requested only when the native call succeeds; a failed call leaves RebootRequest
	 * untouched.
	 */
	public boolean deleteAfterReboot(String fileName) {
		boolean result = winDeleteAfterReboot(fileName);
        if (result)
			RebootRequest.set();
		return result;
	}

	public boolean moveAfterReboot(String srcFile, String destFile) {
		boolean result = winMoveAfterReboot(srcFile, destFile);
        if (result)
			RebootRequest.set();
		return result;
	}

	/**
	 * Unlike the after-reboot variants, this direct move never requests a reboot.
	 */
	public boolean moveFile(String srcFile, String destFile) {
		return winMoveFile(srcFile, destFile);
	}

	/**
	 * Native entry points implemented in the DLL loaded by the static initializer; each one
	 * reports success as a boolean.
	 */
	static native boolean winCreateShortcut(String path, String targetPath, String arguments, String iconPath,
			int iconIndex, String description, String workingDirectory);

	static native boolean winCreateURLShortcut(String path, String targetPath);

	static native boolean winInstallFile(String filePath, String type);

	static native boolean winUninstallFile(String filePath, String type);


	static native boolean winDeleteAfterReboot(String fileName);

	static native boolean winMoveAfterReboot(String srcFile, String destFile);

	static native boolean winMoveFile(String srcFile, String destFile);

	static native boolean winEnvRefresh();

	/**
	 * Derives the DLL location from the jar's folder, e.g. C:\p\plugin.jar gives
	 * C:\p\os\win32\x86\winPlatformOperations.dll; it returns null only when no jar path was
	 * found.
	 */
	private static String getDllPath() {
		String jarPath = getPluginJarPath();
		if (jarPath == null) {
			return null;
		}

		// construct dll path
		File jarFile = new File(jarPath);
		File jarParentFolder = jarFile.getParentFile();
		File dllFile = new File(jarParentFolder, "os\\win32\\x86\\winPlatformOperations.dll"); //$NON-NLS-1$
		String dllPath = dllFile.getPath();
		return dllPath;
	}

	private static String getPluginJarPath() {
		ClassLoader loader = WinPlatformOperationsProvider.class.getClassLoader();

		// Other class loaders expose no URL list, so the DLL is then loaded by name from the
		// library path.
		if (!(loader instanceof java.net.URLClassLoader)) {
			return null;
		}

		java.net.URL[] urls = ((java.net.URLClassLoader) loader).getURLs();

		for (int i = 0; i < urls.length; ++i) {
			java.net.URL u = urls[i];
			// The match ignores case, and the first URL containing the plugin's bundle name wins.
			String s = u.toString().toLowerCase();
			if (s.indexOf("/com.ibm.cic.agent.core.nativeinstalladapter.win32") >= 0) { //$NON-NLS-1$
				return getPathFromUrl(u);
			}
		}
		return null;
	}

	/**
	 * Converts a URL to a Windows path, e.g. file:/C:/a/b.jar gives C:\a\b.jar, with escapes
	 * decoded by URI.getPath; an invalid URI, a missing path or an empty path throws inside the
	 * try, so the method returns null.
	 */
	private static String getPathFromUrl(java.net.URL url) {
		try {
			java.net.URI uri = new java.net.URI(url.toString());
			String file = uri.getPath();
			file = file.replace('/', '\\');
			// Drops the separator left in front of the drive letter.
			if (file.charAt(0) == '\\') {
				file = file.substring(1);
			}
			return file;

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Entry point for the child process started by SpecialFileInstallOperation; class
	 * initialization loads the DLL before main runs, and a false result exits with status 1 so the
	 * parent sees a failure.
	 */
	public static void main(String[] args) {
		WinPlatformOperationsProvider provider = new WinPlatformOperationsProvider();
		if (!provider.run(args)) {
			System.exit(1);
		}
	}

	/**
	 * Expects exactly an operation, a file path and a type; the operation name is compared
	 * case-sensitively.
	 */
	private boolean run(String[] args) {
		if (args.length != 3) {
			System.err.println(USAGE);
			return false;
		}
		String operation = args[0];
		String filePath = args[1];
		String type = args[2];

		if ("install".equals(operation)) { //$NON-NLS-1$
			return installFile(filePath, type);
		} else if ("uninstall".equals(operation)) { //$NON-NLS-1$
			return uninstallFile(filePath, type);
		} else {
			System.err.println(USAGE);
			return false;
		}
	}

}
