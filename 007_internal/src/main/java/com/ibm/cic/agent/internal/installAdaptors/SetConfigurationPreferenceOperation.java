/*
 * Writes one preference key and value into a preference node stored under the targeted
 * configuration's location when the operation is configuring; otherwise it does nothing and
 * reports OK. The node name, key and value all come from the EclipseSetConfigPreferenceData given
 * to the constructor.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.ConfigurationException;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.internal.preferences.RemoteConfigurationContext;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseSetConfigPreferenceData;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.BackingStoreException;

public class SetConfigurationPreferenceOperation extends EclipseConfigureOperation {

	private final EclipseSetConfigPreferenceData preferenceData;

	public SetConfigurationPreferenceOperation(EclipseSetConfigPreferenceData preference, IInstallableUnit unit, InstallContext context, ConfigurationContributorEditor targetedConfig,
			boolean configure) {
		super(unit, context, targetedConfig, configure);
		this.preferenceData = preference;
	}

	protected CommonAdapterData getData() {
		return preferenceData;
	}

	protected IStatus doPerform(IProgressMonitor monitor) throws AbstractVariableSubstitution.VariableSubstitutionException {
		if (isConfigure()) {
			// A new context is built on each call from the configuration location's absolute path;
			// the node name is used as given, while the key and value both go through getValue.
			IEclipsePreferences pref = new RemoteConfigurationContext(new Path(targetedConfig.getConfigurationLocation().getAbsolutePath())).getNode(preferenceData.getPreferenceNode());
			pref.put(getValue(preferenceData.getPreferenceKey(), false), getValue(preferenceData.getPreferenceValue(), false));
			try {
				// flush pushes the change to the backing store; a BackingStoreException becomes a
				// ConfigurationException whose message names the targeted configuration and the
				// install context.
				pref.flush();
			} catch (BackingStoreException e) {
				throw new ConfigurationException(NLS.bind(Messages.EclipseInstallAdaptor_preferences_save_failed, targetedConfig, getInstallContext()));
			}
		}
		return Status.OK_STATUS;
	}

}
