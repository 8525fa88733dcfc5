/*
 * An install operation that registers an Eclipse feature with the targeted configuration in the
 * configure phase and unregisters it in the unconfigure phase. Registering takes the location from
 * the feature's cached artifact. Unregistering builds the expected location from the cache layout
 * instead.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;
import com.ibm.cic.common.eclipseAdapterData.EclipseFeatureData;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

public class ConfigureFeatureOperation extends EclipseBundleOperation {

	private final EclipseFeatureData featureData;

	public ConfigureFeatureOperation(EclipseFeatureData featureData, Collection artifacts, IInstallableUnit unit, InstallContext context, ConfigurationContributorEditor targetedConfig, boolean configure) {
		super(artifacts, unit, context, targetedConfig, configure);
		this.featureData = featureData;
	}

	protected CommonAdapterData getData() {
		return featureData;
	}

	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
		// add or remove the feature in the targeted configuration
		if (isConfigure()) {
			// Throws CoreException when the artifact list holds no type 3 artifact with the
			// feature's id and version.
			BundleEntry be = getBundleEntry(featureData);
			if (be != null) {
				String location = be.getLocalURL().toExternalForm();
				// The plugin version is optional; when it is absent, null is passed in place of a
				// version string.
				Version pluginVersion = featureData.getPluginVersion();
				targetedConfig.addFeature(featureData.getId(), featureData.getVersion().toString(), location, featureData.getPluginId(), pluginVersion == null ? null : pluginVersion.toString(), featureData.isPrimary(), featureData.getApplication());
			}
		} else {
			// Features are expected as exploded directories under features in the cache, so no jar
			// extension is added; e.g. id f with version 1.0.0 gives a file URL ending in
			// features/f_1.0.0.
			String location = getLocation(featureData, "features", true); //$NON-NLS-1$
			targetedConfig.removeFeature(featureData.getId(), featureData.getVersion().toString(), location);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Limits the base class's artifact search to feature artifacts.
	 */
	protected boolean isMatchingArtifact(IArtifact artifact) {
		// type 3 denotes a feature artifact
		if (artifact instanceof EclipseArtifact && ((EclipseArtifact) artifact).getType() == 3) {
			return true;
		}
		return false;
	}

}
