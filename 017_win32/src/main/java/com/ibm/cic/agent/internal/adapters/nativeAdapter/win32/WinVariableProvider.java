/*
 * Resolves specialFolder and registry variable references through WinPlatformOperationsProvider.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.AbstractInstallOperation;
import com.ibm.cic.agent.core.IVariableProvider;

public class WinVariableProvider implements IVariableProvider {

	public String substitute(AbstractInstallOperation op, String varRef, String varParam) {
		if (varRef.equals("specialFolder")) { //$NON-NLS-1$
			if (varParam != null) {
				return getSpecialFolder(varParam);
			}
		}
		else if (varRef.equals("registry")) { //$NON-NLS-1$
			if (varParam != null) {
				return WinPlatformOperationsProvider.winRegRead(varParam);
			}
		}
		
		// An unknown reference or a null parameter yields null.
		return null;
	}

	public String getSpecialFolder(String varParam) {
		return WinPlatformOperationsProvider.winSpecialFolder(varParam);
	}
}
