/*
 * Adds one config.ini property for an installable unit when configuring, or removes that unit's
 * config.ini contribution when unconfiguring, both through the targeted configuration editor.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseSetPropertyData;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetPropertyOperation extends EclipseConfigureOperation {

	private final EclipseSetPropertyData propertyData;

	public SetPropertyOperation(EclipseSetPropertyData property, IInstallableUnit unit, InstallContext context, ConfigurationContributorEditor targetedConfig, boolean configure) {
		super(unit, context, targetedConfig, configure);
		this.propertyData = property;
	}

	protected CommonAdapterData getData() {
		return propertyData;
	}

	protected IStatus doPerform(IProgressMonitor monitor) throws AbstractVariableSubstitution.VariableSubstitutionException {
		if (isConfigure()) {
			String key = getValue(propertyData.getPropertyKey(), false);
			// The key is resolved with false and the value with true as getValue's second
			// argument, so the two can be substituted differently.
			String value = getValue(propertyData.getPropertyValue(), true);
			targetedConfig.setConfigProperty(getUnit(), key, value);
		} else {
			// Removal is keyed on the unit alone, not on the property key, so it takes back the
			// config.ini contribution recorded for this unit.
			targetedConfig.removeConfigIniContribution(getUnit());
		}
		return Status.OK_STATUS;
	}

}
