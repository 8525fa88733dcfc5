/*
 * Marks a running Eclipse configuration for restart. It saves any pending edits to the targeted
 * configuration, drops an empty restart file into its configuration location, and then clears the
 * install context's needs-restart flag.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseRestartData;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RestartConfigurationOperation extends EclipseConfigureOperation {

	private static final String RESTART_FILENAME = "restart"; //$NON-NLS-1$

	public RestartConfigurationOperation(IInstallableUnit unit, InstallContext context, ConfigurationContributorEditor targetedConfig, boolean configure) {
		super(unit, context, targetedConfig, configure);
	}

	protected CommonAdapterData getData() {
		return new EclipseRestartData();
	}

	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
		// Pending edits are written first, so a save failure throws CoreException before any
		// restart file is created or the flag is cleared.
		if (targetedConfig.isDirty())
			targetedConfig.save(monitor);
		restart();
		// The flag is cleared even when restart wrote nothing, for example when the configuration
		// is not running or file creation failed.
		getInstallContext().setNeedsRestart(false);
		return Status.OK_STATUS;
	}

	/**
	 * Right now, we can only restart the running config.
	 */
	private void restart() {
		try {
			if (targetedConfig.isRunning())
				new File(targetedConfig.getConfigurationLocation(), RESTART_FILENAME).createNewFile();
		} catch (IOException e) {
			// The IOException is only printed, so doPerform still returns OK.
			e.printStackTrace();
		}
	}
}
