/*
 * Resolves two variable kinds. "specialFolder" returns the folder that PlatformUtils reports for
 * the argument, and "registry" reads the named registry value with environment strings expanded.
 * Any other name, or a null argument, yields null.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.IVariableProvider;
import com.ibm.cic.agent.core.SubstitutionOperation;
import com.ibm.cic.common.core.utils.NativeUtils;
import com.ibm.cic.common.core.utils.PlatformUtils;

public class WinVariableProvider implements IVariableProvider {
	
	public String substitute(SubstitutionOperation op, String variableName, String variableArg) {
		if (variableName.equals("specialFolder")) { //$NON-NLS-1$
			if (variableArg != null) 
				return PlatformUtils.getSpecialFolder(variableArg);
		}
		
		else if (variableName.equals("registry")) { //$NON-NLS-1$
			if (variableArg != null) 
				return NativeUtils.regRead(variableArg, true);
		}
		
		return null;
	}

}
