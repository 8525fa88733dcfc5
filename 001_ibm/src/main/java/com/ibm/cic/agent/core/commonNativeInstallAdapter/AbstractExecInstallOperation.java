package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.commonNativeAdapterData.AbstractExecCommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.ArgCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.logging.Logger;

/**
 * Base of the operations that run something (a command or a Java class) with arguments taken,
 * after variable substitution, from the arg children of the data.
 */
public abstract class AbstractExecInstallOperation extends ICommonNativeInstallOperation {

	protected AbstractExecCommonNativeData data;

	public AbstractExecInstallOperation(int phase, IInstallableUnit unit, InstallContext context, AbstractExecCommonNativeData data) {
		super(phase, unit, context);
		this.data = data;
	}

	protected String[] getArguments() {
		ArgCommonNativeData[] args = data.getArguments();
		String[] result = new String[args.length];
		for (int i = 0; i < args.length; i++)
			result[i] = performVariableSubstitutions(args[i].getArgText());
		return result;
	}

	protected abstract Logger getLog();

	/**
	 * What is run, for messages.
	 */
	protected abstract String getName();
}
