package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallationContext;

import java.util.Iterator;
import java.util.List;

/**
 * Carries an installation context of the model over to an agent install context: its properties
 * become the context's local properties and its installable units are recorded in the context's
 * install registry.
 */
public class InstallContextAdapter {

	private final InstallContext context;
	private final IInstallationContext contextData;

	public InstallContextAdapter(InstallContext context, IInstallationContext contextData) {
		this.context = context;
		this.contextData = contextData;
	}

	public void setProperties() {
		String[] keys = contextData.getPropertyKeys();
		if (keys == null)
			return;
		for (int i = 0; i < keys.length; i++) {
			String value = contextData.getProperties().getProperty(keys[i]);
			if (value != null)
				context.setLocalProperty(keys[i], value);
		}
	}

	public void installAllUnits() {
		List units = contextData.getInstallableUnits();
		if (units == null)
			return;
		InstallRegistry.ContextInstallRegistry registry = context.getInstallRegistry();
		for (Iterator it = units.iterator(); it.hasNext();) {
			registry.markInstalled((IInstallableUnit) it.next());
		}
	}
}
