/*
 * Supplies no variable substitutions: substitute returns null for every variable, operation and
 * message it receives.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.aix;

import com.ibm.cic.agent.core.IVariableProvider;
import com.ibm.cic.agent.core.SubstitutionOperation;

/**
 * No variables available
 */
public class AixVariableProvider implements IVariableProvider {

	public String substitute(SubstitutionOperation op, String variable, String msg) {
		return null;
	}


}
