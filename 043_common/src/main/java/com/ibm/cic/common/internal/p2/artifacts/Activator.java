/*
 * A bundle activator that keeps its running instance in a static field and stores the bundle
 * context while the bundle is started. It also creates one service tracker for the p2 artifact
 * repository manager on first request. That tracker is reused until stop closes it.
 */
package com.ibm.cic.common.internal.p2.artifacts;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class Activator extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.cic.common.p2.artifacts"; //$NON-NLS-1$

	private static Activator plugin;

	private BundleContext context;

	private ServiceTracker artifactRepoManagerTracker;

	public void start(BundleContext ctxt) throws Exception {
		super.start(ctxt);
		plugin = this;
		context = ctxt;
	}

	/**
	 * Returns whatever manager service the tracker holds at the moment of the call, which is null
	 * if none is registered.
	 */
	public IArtifactRepositoryManager getArtifactRepositoryManager() throws IllegalStateException {
		if (context != null) {
			if (artifactRepoManagerTracker == null) {
				artifactRepoManagerTracker = new ServiceTracker(
						context,
						IArtifactRepositoryManager.class.getName(),
						null);
				artifactRepoManagerTracker.open();
			}
		}
		return (IArtifactRepositoryManager) artifactRepoManagerTracker.getService();
	}

	public void stop(BundleContext ctxt) throws Exception {
		// The tracker is closed while the context is still set; the instance reference is cleared
		// last, just before the superclass stops.
		if (artifactRepoManagerTracker != null) {
			artifactRepoManagerTracker.close();
			artifactRepoManagerTracker = null;
		}
		context = null;
		plugin = null;
		super.stop(ctxt);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
