/*
 * Configures or unconfigures a unit's eclipse.ini arguments. The argument array is read from the
 * adapter data at construction. On configure, doPerform substitutes variables in each argument,
 * keeps the non-empty results in order and passes them to addArgs. On unconfigure, it removes the
 * unit's eclipse.ini contribution. AddProgramArgsOperation reuses this flow and overrides only
 * addArgs.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseAddVMArgumentsData;
import com.ibm.cic.common.eclipseAdapterData.EclipseVMArgumentData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Adds or removes the VM arguments that the unit contributes to the eclipse.ini.
 */
public class AddVMArgumentsOperation extends EclipseConfigureOperation {

	private final CommonAdapterData argsData;

	private final EclipseVMArgumentData[] args;

	public AddVMArgumentsOperation(EclipseAddVMArgumentsData argsData, IInstallableUnit unit, InstallContext context, ConfigurationContributorEditor targetedConfig, boolean configure) {
		this(argsData, argsData.getArguments(), unit, context, targetedConfig, configure);
	}

	/**
	 * Lets a subclass pass its own adapter data together with the argument array read from it.
	 */
	protected AddVMArgumentsOperation(CommonAdapterData argsData, EclipseVMArgumentData[] args, IInstallableUnit unit, InstallContext context, ConfigurationContributorEditor targetedConfig, boolean configure) {
		super(unit, context, targetedConfig, configure);
		this.argsData = argsData;
		this.args = args;
	}

	protected CommonAdapterData getData() {
		return argsData;
	}

	/**
	 * Each argument goes through variable substitution; empty arguments are left out. On
	 * unconfigure, every eclipse.ini contribution of this unit is removed.
	 */
	protected IStatus doPerform(IProgressMonitor monitor) throws AbstractVariableSubstitution.VariableSubstitutionException {
		if (isConfigure()) {
			List rawArgs = new ArrayList(args.length);
			for (int i = 0; i < args.length; i++) {
				String arg = getValue(args[i].getArgument(), true);
				// Null or empty substitution results are dropped, so addArgs receives only
				// non-empty arguments.
				if (arg != null && arg.length() > 0)
					rawArgs.add(arg);
			}
			// The overridable step; the program-arguments subclass sends the list to
			// addProgramArgs instead.
			addArgs(rawArgs);
		} else {
			// The subclass shares this removal because it overrides only addArgs.
			targetedConfig.removeEclipseIniContribution(getUnit());
		}
		return Status.OK_STATUS;
	}

	protected void addArgs(List rawArgs) {
		targetedConfig.addVmArgs(getUnit(), rawArgs);
	}

}
