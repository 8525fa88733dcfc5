package com.ibm.cic.agent.iim.protocol;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;
import com.ibm.cic.common.core.preferences.CicCommonSettings;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

//======================================================================
//
//     Callback class for the IBM Installation Manager protocol registry update
//
//======================================================================
//
//     Parameters: <phase> <install manager launcher path>
//
//     Phase:
//     install    - registers the iim URL protocol
//     uninstall  - removes the iim URL protocol
//
//======================================================================

public class IimProtocol {

	private static final String USAGE = "Usage: IimProtocol <phase> <install manager launcher path>";

	private static final String PLUGIN_ID = "com.ibm.cic.agent.iim.protocol"; //$NON-NLS-1$

	// registry values
	private static final String HKLM_ROOT_ENTRY = "HKLM\\"; //$NON-NLS-1$
	private static final String HKCU_ROOT_ENTRY = "HKCU\\"; //$NON-NLS-1$

	private IPlatformOperationsProvider provider;

	private String rootEntry;

	public IimProtocol() {
	}

	public void run(String[] args)throws CoreException{
		// just return for beta builds, don't want to alter the reg
		if(isBeta())
			return;

		// init runs before argument checks because a missing provider must fail even for a usage
		// error.
		init();

		// check number of args
		if (args.length != 2) {
			// error always throws, so a wrong argument count never reaches args[0].
			error(USAGE);
		}

		// determine which phase was called for
		String phase = args[0];
		String imLauncherPath = args[1];
		// if install, set the install manager protocol registry entries
		if (phase.equals("install")) { //$NON-NLS-1$
			install(imLauncherPath);
		}

		// if uninstall, remove the install manager protocol registry entries
		else if (phase.equals("uninstall")) { //$NON-NLS-1$
			uninstall();
		}

		// phase is none of these, error
		else {
			error(USAGE);
		}
	}

	/*
	 * Installs the protocol registry entries
	 */
	private void install(String imLauncherPath) throws CoreException{
		String topLevelKey = "Software\\Classes\\iim\\"; //$NON-NLS-1$
		regWrite(topLevelKey, "URL:IBM Installation Manager Protocol"); //$NON-NLS-1$

		// create the URL protocol value
		regWrite(topLevelKey + "URL Protocol", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// set the default icon
		String iconKey = topLevelKey + "DefaultIcon\\"; //$NON-NLS-1$
		regWrite(iconKey, imLauncherPath);

		// set the shell\open\command
		String shellKey = topLevelKey + "shell\\"; //$NON-NLS-1$
		regWrite(shellKey, ""); //$NON-NLS-1$
		shellKey += "open\\"; //$NON-NLS-1$
		regWrite(shellKey, ""); //$NON-NLS-1$
		shellKey += "command\\"; //$NON-NLS-1$
		// The launcher receives the clicked URL as its -url argument; %1 is quoted so URLs
		// containing spaces arrive as one argument.
		final String cmdValue = imLauncherPath + " -url \"%1\"";//$NON-NLS-1$
		regWrite(shellKey, cmdValue);
	}

	/*
	 * Removes the protocol registry entries
	 */
	private void uninstall() throws CoreException{
		String topLevelKey = "Software\\Classes\\iim\\"; //$NON-NLS-1$

		// Keys are deleted deepest first; a parent key generally cannot be removed while it still
		// has subkeys, so reordering would make regDelete fail and throw.
		String shellKey = topLevelKey + "shell\\open\\command\\"; //$NON-NLS-1$
		regDelete(shellKey);
		shellKey = topLevelKey + "shell\\open\\"; //$NON-NLS-1$
		regDelete(shellKey);
		shellKey = topLevelKey + "shell\\"; //$NON-NLS-1$
		regDelete(shellKey);
		String iconKey = topLevelKey + "DefaultIcon\\"; //$NON-NLS-1$
		regDelete(iconKey);
		// "URL Protocol" is a value under the iim key rather than a subkey, so it has no trailing
		// backslash; the trailing backslash marks a key path for the provider.
		String protocolKey = topLevelKey + "URL Protocol"; //$NON-NLS-1$
		regDelete(protocolKey);
		// Removed last because every other entry lives beneath it.
		regDelete(topLevelKey);
	}

	private void regWrite(String subKeyOrValueName, String value) throws CoreException{
		String keyOrValueName = rootEntry + subKeyOrValueName;
		// A false return from the provider is turned into a CoreException, so the first failed
		// write aborts the remaining steps.
		if (!provider.regWrite(keyOrValueName, value, null)) {
			error("Unable to write to registry entry: " + keyOrValueName); //$NON-NLS-1$
		}
	}

	private void regDelete(String subKeyOrValueName)throws CoreException {
		String keyOrValueName = rootEntry + subKeyOrValueName;
		if (!provider.regDelete(keyOrValueName)) {
			error("Unable to delete to registry entry: " + keyOrValueName); //$NON-NLS-1$
		}
	}

	private void init() throws CoreException {
		// initialize platform operation provider
		provider = PlatformOperationsProvider.getProvider();
		if (provider == null) {
			error("Unable to retrieve platform operations provider"); //$NON-NLS-1$
		}

		// initialize the root entry
		rootEntry = isAdministrator() ? HKLM_ROOT_ENTRY : HKCU_ROOT_ENTRY;
	}
	
	private boolean isAdministrator() {
		try {
			return PlatformOperationsProvider.isAdministrator();
		} catch (NoSuchMethodError e) {
			// older providers don't implement isAdministrator
		}
		// Fallback check whether the user running this process is an administrator:
		// try to write/delete a key and see if it succeeds
		String testKey = "HKCR\\CLSID\\{59C0D127-E176-4187-B0C1-AB5A20A9B066}\\"; //$NON-NLS-1$	// using a unique ID for our test key
		if (!provider.regWrite(testKey, "", null)) { //$NON-NLS-1$
			return false;
		}
		if (!provider.regDelete(testKey)) {
			return false;
		}

		return true;
	}

	/*
	 * Answers if this is a beta build
	 * 
	 * return true if this is a beta build
	 */
	private boolean isBeta() {
		boolean value = false;
		try {
			// Any failure, including a missing class, is treated as a non-beta build.
			value = CicCommonSettings.isBeta();
		} catch (Throwable t) {
			
		}
		return value;
	}

	private void error(String msg) throws CoreException{
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, msg);
		throw new CoreException(status);
	}
}
