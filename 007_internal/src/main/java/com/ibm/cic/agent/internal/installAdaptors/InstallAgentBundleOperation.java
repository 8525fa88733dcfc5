/*
 * Installs or uninstalls an agent bundle in the running OSGi framework as one step of an install,
 * choosing by isConfigure(). The shared BundleManager tracks installed bundles under the unit's
 * parent. install consults it to skip bundles already present, and uninstall uses it to find the
 * bundle to remove. After either change the affected bundles are refreshed through
 * refreshPackages.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.BundleInfo;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.eclipseAdapterData.EclipseAgentBundleData;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;
import com.ibm.cic.common.logging.Logger;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Version;

public class InstallAgentBundleOperation extends EclipseBundleOperation {

	private final EclipseAgentBundleData bundleData;
	private final BundleManager bundleManager;
	/**
	 * Prefix placed before the bundle location passed to installBundle.
	 */
	private static final String ReferenceSegment = "reference:"; //$NON-NLS-1$

	public InstallAgentBundleOperation(EclipseAgentBundleData bundleData, BundleManager bundleManager, Collection artifactList, IInstallableUnit unit, InstallContext installContext, ConfigurationContributorEditor configurationEditor,
			boolean configure) {
		super(artifactList, unit, installContext, configurationEditor, configure);
		this.bundleData = bundleData;
		this.bundleManager = bundleManager;
		new RemoveAgentBundleOperation(bundleManager);
	}
	
	protected CommonAdapterData getData() {
		return bundleData;
	}

	/**
	 * Linear search of the framework's bundles by symbolic name, returning the first match or
	 * null.
	 */
	private Bundle getInstalledBundle(BundleContext bundleContext, String id) {
		Bundle[] bundles = bundleContext.getBundles();
		for (Bundle bundle : bundles) {
			if (bundle.getSymbolicName().equals(id)) {
				return bundle;
			}
		}
		return null;
	}
	
	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
		BundleInfo info = getInfo(bundleData);	
		
		if (isConfigure()) {
			return install(info, monitor);
		} else {
			return uninstall(info, monitor);
		}
	}

	private IStatus install(BundleInfo info, IProgressMonitor monitor) {		
		if (AgentUserOptions.CIC_GIVE_QUALIFIER_BUNDLES_PRECEDENCE.isSet() && isWorkspaceVersionOfBundleAlreadyLoaded(info)) {
			// a workspace build of this bundle is already loaded and takes precedence.
			return Status.OK_STATUS;
		}

		// A bundle the manager already tracks for this unit's parent is not installed again; this
		// return, like the one above, also skips artifact registration below.
		Bundle bundle = bundleManager.getBundle(info, getUnit().getParent());
		if (bundle != null) {
			return Status.OK_STATUS;
		}
		
		BundleContext bundleContext = Agent.getInstance().getAgentBundleContext();
		try {		
			bundle = bundleContext.installBundle(ReferenceSegment + info.getLocation());
			if (bundle != null) {				
				Bundle[] bundles = null;			
				Bundle existingBundle = Platform.getBundle(info.getSymbolicName());				
				// When a bundle with the same symbolic name is present at a lower version, it is
				// refreshed together with the new one; otherwise only the new bundle is refreshed.
				if (existingBundle != null && bundle.getVersion().compareTo(existingBundle.getVersion()) > 0) {
					bundles = new Bundle[] { existingBundle, bundle };
				} else {
					bundles = new Bundle[] { bundle };
				}				
				refreshPackages(bundles, bundleContext);
								
				int bundleState = bundle.getState();
				// Only a bundle left in the INSTALLED, RESOLVED or STARTING state is recorded with
				// the manager, which is what uninstall later looks up.
				if (bundleState == Bundle.INSTALLED || bundleState == Bundle.RESOLVED || bundleState == Bundle.STARTING) {
					bundleManager.addBundle(bundle, getUnit().getParent());
				}								
			}
		} catch (BundleException e) {
			String msg = NLS.bind(Messages.EclipseInstallAdaptor_error_installing_agent_bundle, new Object[] { bundleData.getId(), bundleData.getVersion(), info.getLocation(), e.getLocalizedMessage() });

			// Failure is fatal only when no bundle with this symbolic name is in the framework;
			// otherwise the exception is logged and the method goes on to register artifacts.
			Bundle installedBundle = getInstalledBundle(bundleContext, info.getSymbolicName());
			if ( installedBundle == null) {
				// bundle did not get installed.
				return new Status(IStatus.ERROR, Agent.PI_AGENT, 1, msg, e);
			}
			// non fatal
			Logger.getLogger(getClass()).log(4, e, msg);				
		}
		
		// The operation's artifacts are handed to the manager only when there are any.
		if (artifacts.size() > 0) {
			bundleManager.addArtifacts(artifacts);
		}
		return Status.OK_STATUS;			
	}	
	
	private IStatus uninstall(BundleInfo info, IProgressMonitor monitor) {
		// Only a bundle the manager was tracking is uninstalled and refreshed; an untracked one
		// leaves the framework untouched and still reports OK.
		Bundle bundle = bundleManager.removeBundle(info, getUnit().getParent());
		if (bundle != null) {
			RemoveAgentBundleOperation.uninstallBundle(bundle);
			BundleContext bundleContext = Agent.getInstance().getAgentBundleContext();
			refreshPackages(new Bundle[] {bundle}, bundleContext);
		}
		return Status.OK_STATUS;
	}
	
	protected boolean isMatchingArtifact(IArtifact artifact) {
		// Only Eclipse artifacts with type code 2 belong to this operation.
		if ((artifact instanceof EclipseArtifact) && ((EclipseArtifact) artifact).getType() == 2) {
			return true;
		}
		return false;
	}
	
	/**
	 * True when the loaded bundle's qualifier is the literal qualifier and its major, minor and
	 * micro match info's version; loaded 1.2.0.qualifier against required 1.2.0.xyz returns true,
	 * and a malformed required version returns false.
	 */
	private boolean isWorkspaceVersionOfBundleAlreadyLoaded(BundleInfo info) {
		Bundle alreadyLoadedBundle = Platform.getBundle(info.getSymbolicName());
		if (alreadyLoadedBundle != null) {
			Version loadedVersion = alreadyLoadedBundle.getVersion();
			if ("qualifier".equals(loadedVersion.getQualifier())) {
				try {
					Version requiredVersion = new Version(info.getVersion());
					if (loadedVersion.getMajor() == requiredVersion.getMajor() && loadedVersion.getMinor() == requiredVersion.getMinor() && loadedVersion.getMicro() == requiredVersion.getMicro()) {
						return true;
					}
				} catch (IllegalArgumentException iae) {
					// malformed version literal. carry on. 
				}
			}
		}
		return false;
	}	
}
