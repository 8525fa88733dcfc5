/*
 * An install operation that adds one Eclipse bundle to the targeted configuration, or removes it,
 * depending on whether it runs in the configure or the unconfigure phase. The base class builds
 * the BundleInfo and finds the bundle among the given artifacts by id, version and the artifact
 * type this class accepts.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.BundleInfo;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;
import com.ibm.cic.common.eclipseAdapterData.EclipseBundleData;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConfigureBundleOperation extends EclipseBundleOperation {
	private final EclipseBundleData bundleData;

	public ConfigureBundleOperation(EclipseBundleData bundleData, Collection artifacts, IInstallableUnit unit, InstallContext context, ConfigurationContributorEditor targetedConfig, boolean configure) {
		super(artifacts, unit, context, targetedConfig, configure);
		this.bundleData = bundleData;
	}

	protected CommonAdapterData getData() {
		return bundleData;
	}

	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
		// add or remove the bundle in the targeted configuration
		BundleInfo bi = getInfo(bundleData);
		if (bi != null) {
			if (isConfigure()) {
				targetedConfig.addBundle(bi, getUnit());
			} else {
				targetedConfig.removeBundle(bi, getUnit());
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * The base class's artifact search calls this, so only artifacts of this type can satisfy a
	 * bundle lookup.
	 */
	protected boolean isMatchingArtifact(IArtifact artifact) {
		// type 2 denotes a bundle artifact
		if (artifact instanceof EclipseArtifact && ((EclipseArtifact) artifact).getType() == 2) {
			return true;
		}
		return false;
	}

}
