/*
 * Creates and removes a Windows environment variable by editing its registry value. The value
 * lives under the machine-wide session-manager key when the data asks for all users, and under the
 * current user's key otherwise. Name and value pass through variable substitution first. Phase 21
 * then writes the value, either replacing it or joining it with ';' to what is stored, and phase
 * 51 deletes the value or takes one entry out of it. Every registry write or delete is followed by
 * winEnvRefresh, and other phases change nothing.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.nativeAdapterData.win32.EnvironmentNativeData;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Handles windows environment variables.
 */
public class EnvironmentInstallOperation extends ICommonNativeInstallOperation {

	/**
	 * Both key prefixes end in a backslash, so adding the variable name gives the full value path,
	 * e.g. HKEY_CURRENT_USER\Environment\PATH for the name PATH.
	 */
	private static final String ENV_ALL_USER_REG = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\\";//$NON-NLS-1$

	private static final String ENV_CURR_USER_REG = "HKEY_CURRENT_USER\\Environment\\";//$NON-NLS-1$

	private static final char PATH_SEPARATOR_WIN = ';';

	private final EnvironmentNativeData data;

	public EnvironmentInstallOperation(int phase, IInstallableUnit unit, InstallContext context,
			EnvironmentNativeData data) {
		super(phase, unit, context);
		this.data = data;
	}

	@Override
	protected CommonAdapterData getData() {
		return data;
	}

	@Override
	protected IStatus doPerform(IProgressMonitor monitor)
			throws AbstractVariableSubstitution.VariableSubstitutionException {
		String name = performVariableSubstitutions(data.getName());
		String value = performVariableSubstitutions(data.getValue());
		boolean append = data.isAppend();
		boolean prepend = data.isPrepend();

		// 21: install phase, 51: uninstall phase
		if (getPhase() == 21) {
			createEnvForWindows(name, value, append, prepend, data.installForAllUsers());
		} else if (getPhase() == 51) {
			removeEnvForWindows(name, value, append, prepend, data.installForAllUsers());
		}
		return Status.OK_STATUS;
	}

	private void createEnvForWindows(String name, String value, boolean append, boolean prepend,
			boolean installForAllUsers) {
		WinPlatformOperationsProvider provider = new WinPlatformOperationsProvider();

		String parentKey = installForAllUsers ? ENV_ALL_USER_REG : ENV_CURR_USER_REG;

		String key = parentKey + name;
		String newValue;
		// Without append or prepend, the new value replaces whatever is stored. When both flags
		// are set, append wins because it is tested first, and with no current value the new value
		// is written alone. Example: current 'C:\a' and value 'C:\b' give 'C:\a;C:\b' with append
		// and 'C:\b;C:\a' with prepend.
		if (!(append || prepend)) {
			newValue = value;
		} else {
			String currValue = provider.regRead(key, false);
			if (currValue == null) {
				newValue = value;
			} else if (append) {
				newValue = currValue + PATH_SEPARATOR_WIN + value;
			} else if (prepend) {
				newValue = value + PATH_SEPARATOR_WIN + currValue;
			} else {
				//this should never happen
				newValue = null;
			}
		}

		if (newValue != null) {
			// The write reuses the data type that regDataType reports for the existing key.
			String type = provider.regDataType(key);
			provider.regWrite(key, newValue, type);
			//this will result in a broadcast message to signal this change to all running apps
			WinPlatformOperationsProvider.winEnvRefresh();
		}
	}

	private void removeEnvForWindows(String name, String value, boolean append, boolean prepend,
			boolean installForAllUsers) {
		WinPlatformOperationsProvider provider = new WinPlatformOperationsProvider();

		String parentKey = installForAllUsers ? ENV_ALL_USER_REG : ENV_CURR_USER_REG;
		String key = parentKey + name;

		String currValue = provider.regRead(key, false);
		// Nothing is stored under this name, so there is nothing to remove and no refresh is sent.
		if (currValue == null) {
			return;
		}
		if (!(append || prepend)) {
			provider.regDelete(key);
			WinPlatformOperationsProvider.winEnvRefresh();
		} else {
			// StringTokenizer drops empty segments, so 'A;;B' is rebuilt as 'A;B' even when no
			// entry matches. Only the first token equal to value is skipped, so current 'A;B;A'
			// with value 'A' becomes 'B;A'.
			StringTokenizer st = new StringTokenizer(currValue, String.valueOf(PATH_SEPARATOR_WIN));
			StringBuffer strBuf = new StringBuffer();
			boolean emptyBuf = true;
			boolean varFound = false;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (token.equals(value) && !varFound) {
					varFound = true; //remove only 1st occurence
				} else {
					if (!emptyBuf) {
						strBuf.append(PATH_SEPARATOR_WIN);
					} else {
						emptyBuf = false;
					}
					strBuf.append(token);
				}
			}

			// rewrite the registry value or delete entire value since none left
			if (emptyBuf) {
				provider.regDelete(key);
				//this will result in a broadcast message to signal this change to all running apps
				WinPlatformOperationsProvider.winEnvRefresh();
			} else {
				String newValue = strBuf.toString();

				// only write registry if value was changed
				if (!newValue.equals(currValue)) {
					String type = provider.regDataType(key);
					provider.regWrite(key, newValue, type);
					//this will result in a broadcast message to signal this change to all running apps
					WinPlatformOperationsProvider.winEnvRefresh();
				}
			}
		}
	}
}
