/*
 * Linux variable provider whose substitute method returns null for every operation, variable name
 * and argument.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.linux;

import com.ibm.cic.agent.core.SubstitutionOperation;
import com.ibm.cic.agent.core.IVariableProvider;

public class LinuxVariableProvider implements IVariableProvider {

	public String substitute(SubstitutionOperation op,
			String variableName, String variableArg) {
		return null;
	}
}
