/*
 * Records a Java VM location for an installable unit in the targeted configuration when
 * configuring, and removes that unit's eclipse.ini contribution when unconfiguring.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseSetVirtualMachineData;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetVMLocationOperation extends EclipseConfigureOperation {

	/**
	 * Supplies the location read in doPerform and is also what getData returns.
	 */
	private final EclipseSetVirtualMachineData vmLocation;

	public SetVMLocationOperation(EclipseSetVirtualMachineData vmLocation, IInstallableUnit unit, InstallContext context, ConfigurationContributorEditor targetedConfig, boolean configure) {
		super(unit, context, targetedConfig, configure);
		this.vmLocation = vmLocation;
	}

	protected CommonAdapterData getData() {
		return vmLocation;
	}

	protected IStatus doPerform(IProgressMonitor monitor) throws AbstractVariableSubstitution.VariableSubstitutionException {
		if (isConfigure()) {
			// The location string passes through getValue with false before setVmLocation stores
			// it against the unit.
			String location = getValue(vmLocation.getLocation(), false);
			targetedConfig.setVmLocation(getUnit(), location);
		} else {
			// Unconfiguring does not read the stored location; the removal is keyed only on the
			// unit.
			targetedConfig.removeEclipseIniContribution(getUnit());
		}
		return Status.OK_STATUS;
	}

}
