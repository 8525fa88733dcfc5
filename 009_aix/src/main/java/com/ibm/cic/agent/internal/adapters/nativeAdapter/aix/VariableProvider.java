/*
 * Variable provider that resolves nothing: substitute and getSpecialFolder both return null for
 * every input.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.aix;

import com.ibm.cic.agent.core.IVariableProvider;
import com.ibm.cic.agent.core.SubstitutionOperation;

public class VariableProvider implements IVariableProvider {

	/* @see IVariableProvider#substitute(SubstitutionOperation,String,String) */
	public String substitute(SubstitutionOperation operation, String variableName, String variableArg) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.agent.core.IVariableProvider#getSpecialFolder(java.lang
	 * .String)
	 */
	public String getSpecialFolder(String variableArg) {
		return null;
	}

}
