package com.ibm.cic.ros.ui.bundles;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.PreparedAgentBundles;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * Loads the agent bundles that the offerings and fixes of a wizard name for their dependency
 * handlers, and unloads them again when the wizard is done.
 */
public class BundleManager {

	private static final String[] DEPENDENCY_HANDLER_SELECTOR_IDS = { "InstallDependencyHandler" }; //$NON-NLS-1$

	private static BundleManager instance;

	private PreparedAgentBundles prepared;

	public static synchronized BundleManager getInstance() {
		if (instance == null)
			instance = new BundleManager();
		return instance;
	}

	/**
	 * Loads the dependency bundles of each content; the agent is asked only for contents that
	 * name bundles.
	 * 
	 * @return the status of the first load that failed, else OK
	 */
	public synchronized IStatus loadAgentBundles(IOfferingOrFix[] contents) {
		unloadAgentBundles();
		for (IOfferingOrFix oof : contents) {
			String[] bundleIds = OfferingUtil.getUniqueBundleIds(OfferingUtil.getDependenciesBundles(oof));
			if (bundleIds.length == 0)
				continue;
			if (prepared == null)
				prepared = new PreparedAgentBundles(Agent.getInstance());
			IStatus status = prepared.prepare(oof, bundleIds, DEPENDENCY_HANDLER_SELECTOR_IDS, new NullProgressMonitor());
			if (status.matches(IStatus.ERROR | IStatus.CANCEL))
				return status;
		}
		return Status.OK_STATUS;
	}

	/** Unloads the bundles loaded since the last unload. */
	public synchronized IStatus unloadAgentBundles() {
		IStatus status = Status.OK_STATUS;
		if (prepared != null)
			status = prepared.unload();
		prepared = null;
		return status;
	}
}
