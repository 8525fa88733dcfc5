package com.ibm.cic.agent.gdiPlus;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;
import com.ibm.cic.common.core.model.Phases;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

/**
 * On Windows 2000 adds or removes the GdiPlus.dll directory in the system PATH;
 * elsewhere deletes GdiPlus.dll during install.
 */
public class HandleGdiPlus {
	private static final String ENV_ALL_USER_REG = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\\"; //$NON-NLS-1$
	private static final String PATH_KEY = ENV_ALL_USER_REG + "PATH"; //$NON-NLS-1$
	private static final char PATH_SEPARATOR = ';'; 

	private static final String INSTALL_PHASE = Phases.phaseToName(21);
	private static final String UNINSTALL_PHASE = Phases.phaseToName(51);

	public HandleGdiPlus() {
		super();
	}



	/**
	 * Invoked with either one argument if no work is to be done, or:
	 * argument 0 - path to GdiPlus.dll
	 * argument 1 - phase name (install or uninstall phase)
	 */
	public void run(String[] args) throws CoreException {
		// A single argument means the requirement was not met, so it is not an error.
		if (args.length == 1) {
			// requirement was not matched, nothing to do
			return;
		}
		
		if (args.length != 2) {
			throw new IllegalArgumentException("Wrong number of args to HandleGdiPlus.run: " + args.length); //$NON-NLS-1$
		}
		
		String dllPath = args[0];
		String phase = args[1];

		File dllFile = new File(dllPath);
		File dllDir = dllFile.getParentFile();
		
		boolean isInstall = INSTALL_PHASE.equalsIgnoreCase(phase);
		
		// Only the parent directory must exist, not the DLL itself.
		if (! dllDir.exists())
			throw new IllegalArgumentException("Directory not found: " + dllPath); //$NON-NLS-1$

		if (!isInstall && !UNINSTALL_PHASE.equalsIgnoreCase(phase))
			throw new IllegalArgumentException("Invalid phase: " + phase); //$NON-NLS-1$

		if (isWin2k()) {
			if (isInstall)
				appendToSystemPath(dllDir.getPath());
			else
				removeFromSystemPath(dllDir.getPath());
		}
		else {
			if (isInstall) {
				// The delete result is ignored; the exists() check afterwards decides whether to
				// report failure.
				dllFile.delete();
				if (dllFile.exists())
					System.err.println("Failed to delete: " + dllPath); //$NON-NLS-1$
			}
		}
	}

	

	private void appendToSystemPath(String path) throws CoreException {
		IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
		String currValue = regPathRead(provider);
		// A null PATH yields just the directory, with no leading ';'. The directory is appended
		// even when it is already present.
		String newValue = (currValue == null ? "" : (currValue + PATH_SEPARATOR)) +path; //$NON-NLS-1$
		if (! provider.regWrite(PATH_KEY, newValue, regPathDataType(provider)))
			System.err.println("Failed to write \"" + newValue + "\" to registry key: " + PATH_KEY); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Removes only a whole PATH entry: the directory must be the first entry, followed by ';' or
	 * the end of the value, or appear right after a ';'. An inner match must likewise be
	 * followed by ';' or the end of the value.
	 */
	private void removeFromSystemPath(String path) throws CoreException {
		IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
		String currValue = regPathRead(provider);
		int len = path.length();
		String newValue = null;
		if (currValue != null) {
			if (! currValue.startsWith(path)) {
				int i = currValue.indexOf(PATH_SEPARATOR + path);
				while (i >= 0 && i + len + 1 < currValue.length() && currValue.charAt(i + len + 1) != PATH_SEPARATOR)
					i = currValue.indexOf(PATH_SEPARATOR + path, i + 1);
				if (i >= 0)
					newValue = currValue.substring(0, i) + currValue.substring(i + len + 1);
			}
			else if (currValue.length() == len)
				newValue = ""; //$NON-NLS-1$
			else if (currValue.charAt(len) == PATH_SEPARATOR)
				newValue = currValue.substring(len + 1);
		}
		// Nothing matched or PATH unreadable: the registry is left unchanged.
		if (newValue == null) {
			System.err.println("Did not find " + path + " in PATH"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		} 
		if (! provider.regWrite(PATH_KEY, newValue, regPathDataType(provider)))
			System.err.println("Failed to write \"" + newValue + "\" to registry key: " + PATH_KEY); //$NON-NLS-1$ //$NON-NLS-2$
	}



	/**
	 * Read PATH value. Uses old method if an older OS agent is installed
	 */
	private static String regPathRead(IPlatformOperationsProvider provider) {
		try {
			return provider.regRead(PATH_KEY,false);
		} catch (NoSuchMethodError e) {
			return provider.regRead(PATH_KEY);
		}
	}

	/**
	 * returns reg_expand_sz if older OS agent does not support
	 */
	private static String regPathDataType(IPlatformOperationsProvider provider) {
		try {
			return provider.regDataType(PATH_KEY);
		} catch (NoSuchMethodError e) {
			return "reg_expand_sz"; //$NON-NLS-1$
		}
	}

	private static boolean isWin2k() {
		return "Windows 2000".equals(System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
