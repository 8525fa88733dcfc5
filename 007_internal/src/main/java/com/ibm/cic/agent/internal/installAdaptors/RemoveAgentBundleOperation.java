/*
 * Uninstalls OSGi bundles from the agent's framework: first the bundles held by the given
 * BundleManager, then any still-loaded bundle whose canonical location path starts with the
 * canonical agent bundle location. Each bundle is stopped if active and then uninstalled. Failures
 * are logged rather than thrown, and packages are refreshed once per batch. Bundle locations
 * become file paths by stripping leading "reference:" and "file:" prefixes before comparison or
 * logging.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

public class RemoveAgentBundleOperation {

	private final BundleManager bundleManager;
	
	private static final Logger log = Logger.getLogger(RemoveAgentBundleOperation.class);

	private static final String ReferenceSegment = "reference:"; //$NON-NLS-1$
	private static final String FileSegment = "file:"; //$NON-NLS-1$

	public RemoveAgentBundleOperation(BundleManager manager) {
		bundleManager = manager;
	}

	public void perform(IProgressMonitor monitor) {
		BundleContext bundleContext = Agent.getInstance().getAgentBundleContext();
		
		// A null or empty manager is skipped. After uninstalling, the manager is cleared so a
		// later perform does not handle those bundles again.
		if (bundleManager != null && bundleManager.hasBundles()) {
			Bundle[] bundles = bundleManager.getBundles();
			uninstallBundles(bundles, bundleContext);
			bundleManager.clear();
		}
		
		// uninstall any other offering bundles that are still loaded
		{
			Bundle[] bundles = getLoadedOfferingBundles(bundleContext);
			if (bundles.length != 0) {
				uninstallBundles(bundles, bundleContext);
				// Logged only when leftover offering bundles were actually found and removed.
				log.info(Messages.EclipseInstallAdaptor_loadedOfferingBundlesDetected,
						new Object[] { bundlesToString(bundles) });
			}
		}
	}

	private void uninstallBundles(Bundle[] bundles, BundleContext bundleContext) {
		for (Bundle nextBundle : bundles) {
			uninstallBundle(nextBundle);
		}
		// Packages are refreshed once, after every bundle in the array has been handled, rather
		// than after each uninstall.
		EclipseBundleOperation.refreshPackages(bundles, bundleContext);
	}

	public static void uninstallBundle(Bundle bundle) {
		try {
			// Only an ACTIVE bundle is stopped first. A bundle that is already UNINSTALLED is
			// skipped, because uninstalling it again would raise IllegalStateException.
			if (bundle.getState() == Bundle.ACTIVE) {
				bundle.stop();
			}
			if (bundle.getState() != Bundle.UNINSTALLED){
				bundle.uninstall();
			}
		}
		
		catch (BundleException be) {
			log.error(be, Messages.EclipseInstallAdaptor_error_removing_agent_bundle, new Object[] { bundle
							.getSymbolicName(), getBundlePath(bundle), be });
		}
		catch (IllegalStateException ise) {
			log.error(ise, Messages.EclipseInstallAdaptor_error_removing_agent_bundle, new Object[] { bundle
					.getSymbolicName(), getBundlePath(bundle), ise });
		}
	}

	/**
	 * Returns the bundle location with any leading "reference:" and "file:"
	 * prefixes removed
	 * 
	 * @param bundle the bundle whose location is read
	 * @return String with the path part of the bundle location
	 */
	private static String getBundlePath(Bundle bundle) {
		String bundlePath = bundle.getLocation();
		// Prefixes are stripped only at index 0 and in this order. For example,
		// "reference:file:/opt/a.jar" becomes "file:/opt/a.jar" and then "/opt/a.jar".
		int indexOfReference = bundlePath.indexOf(ReferenceSegment);
		if (indexOfReference == 0) {
			bundlePath = bundlePath.substring(ReferenceSegment.length(), bundlePath.length());
		}

		int indexOfFile = bundlePath.indexOf(FileSegment);
		if (indexOfFile == 0) {
			bundlePath = bundlePath.substring(FileSegment.length(), bundlePath.length());
		}

		return bundlePath;
	}

	protected boolean isMatchingArtifact(IArtifact artifact) {
		// Any other artifact, including null, yields false.
		if (artifact instanceof EclipseArtifact
				&& ((EclipseArtifact) artifact).getType() == 2) {
			return true;
		}

		return false;
	}
	
	private static Bundle[] getLoadedOfferingBundles(BundleContext context) {
		String agentBundleLocation = FileUtil.getCanonicalPath(Agent.getInstance().getAgentBundleLocation());
		ArrayList<Bundle> result = new ArrayList<Bundle>();
		for (Bundle bundle : context.getBundles()) {
			String location = FileUtil.getCanonicalPath(getBundlePath(bundle));
			// This is a plain string-prefix test. For example, with agent location /opt/agent, the
			// path /opt/agent/plugins/x.jar is selected.
			if (location.startsWith(agentBundleLocation)) {
				result.add(bundle);
			}
		}
		return result.toArray(new Bundle[result.size()]);
	}
	
	private static String bundlesToString(Bundle[] bundles) {
		StringBuilder sb = new StringBuilder();
		for (Bundle bundle : bundles) {
			// A separator goes before every entry except the first, giving text such as "a_1.0.0,
			// b_2.0.0".
			if (sb.length() != 0) {
				sb.append(", ");//$NON-NLS-1$
			}
			sb.append(bundle.getSymbolicName());
			sb.append('_');
			sb.append(bundle.getVersion());
		}
		return sb.toString();
	}
}
