package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.eclipseAdapterData.EclipseAddProgramArgumentsData;

import java.util.List;

/**
 * Adds or removes the program arguments that the unit contributes to the eclipse.ini, the way
 * {@link AddVMArgumentsOperation} does the VM arguments.
 */
public class AddProgramArgsOperation extends AddVMArgumentsOperation {

	public AddProgramArgsOperation(EclipseAddProgramArgumentsData argsData, IInstallableUnit unit, InstallContext context, ConfigurationContributorEditor targetedConfig, boolean configure) {
		super(argsData, argsData.getArguments(), unit, context, targetedConfig, configure);
	}

	protected void addArgs(List rawArgs) {
		targetedConfig.addProgramArgs(getUnit(), rawArgs);
	}

}
