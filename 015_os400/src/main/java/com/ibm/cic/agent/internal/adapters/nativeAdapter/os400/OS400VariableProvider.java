/*
 * Variable provider for the OS/400 adapter whose substitute method returns null for every
 * operation and key.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.os400;

import com.ibm.cic.agent.core.IVariableProvider;
import com.ibm.cic.agent.core.SubstitutionOperation;

public class OS400VariableProvider implements IVariableProvider {

	public OS400VariableProvider() {
		super();
	}

	public String substitute( SubstitutionOperation op, String lhs, String key) {
		return null;
	}
}
