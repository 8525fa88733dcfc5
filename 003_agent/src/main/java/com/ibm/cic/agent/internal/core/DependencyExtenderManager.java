/*
 * Finds a dependencyExtenders contribution under the agent's namespace that matches a bundle id
 * and class name, creates it as an IDependencyExtender and asks it to validate a
 * DependencyValidationContext. The public check wraps checkWithThrows: whatever the extender
 * throws comes back as a CoreException, which check logs and rethrows, first lowering its severity
 * to warning when the profile is only preliminary. When no contribution matches, the result is an
 * OK status.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IDependencyExtender;
import com.ibm.cic.agent.core.api.IDependencyValidationContext;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.ExtensionBundleUtils;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * 
 * Handles calls to {@link IDependencyExtender}
 */
public class DependencyExtenderManager {

	private static final Logger log = Logger.getLogger(DependencyExtenderManager.class);

	private static final String NAMESPACE = Agent.PI_AGENT;
	/**
	 * Combined with NAMESPACE to form the extension point that contributions are looked up in.
	 */
	private static final String EXTN_PT = "dependencyExtenders"; //$NON-NLS-1$

	/**
	 * Carries the state an extender validates: the profile, whether it is preliminary, the running
	 * jobs, and the offerings or fixes that remain or are added and those removed. The arrays are
	 * stored and returned as given.
	 */
	public static class DependencyValidationContext implements IDependencyValidationContext {
		private boolean profileIsPreliminary;
		private IProfile profile;
		private IOfferingOrFix[] remainingOrAdded;
		private IOfferingOrFix[] removed;
		private IAgentJob[] jobs;

		public DependencyValidationContext(boolean profileIsPreliminary, IProfile profile,
				IAgentJob[] jobs, IOfferingOrFix[] remainingOrAdded, IOfferingOrFix[] removed) {
			this.profileIsPreliminary = profileIsPreliminary;
			this.profile = profile;
			this.jobs = jobs;
			this.remainingOrAdded = remainingOrAdded;
			this.removed = removed;
		}

		public IAgent getAgent() {
			return Agent.getInstance();
		}

		public IAgentJob[] getJobs() {
			return jobs;
		}

		@Override
		public boolean isProfilePreliminary() {
			return profileIsPreliminary;
		}

		@Override
		public IProfile getProfile() {
			return profile;
		}

		@Override
		public IOfferingOrFix[] getResultingOfferingsOrFixes() {
			return remainingOrAdded;
		}

		@Override
		public IOfferingOrFix[] getUninstalledOfferingsOrFixes() {
			return removed;
		}

		/**
		 * Answers the profile for IProfile or Profile, the agent singleton for IAgent or Agent,
		 * and the jobs array only for AgentJob[]. Every other type goes to the platform adapter
		 * manager.
		 */
		public Object getAdapter(Class adapter) {
			if (IProfile.class.equals(adapter) || Profile.class.equals(adapter))
				return profile;
			if (IAgent.class.equals(adapter) || Agent.class.equals(adapter))
				return Agent.getInstance();
			if (AgentJob[].class.equals(adapter))
				return this.jobs;
			return Platform.getAdapterManager().getAdapter(this, adapter);
		}
	}

	/**
	 * Returns the extender's own status, or OK when no extender matches. A failure is never turned
	 * into a returned status: it is logged and thrown.
	 */
	public static IStatus check(IDependencyValidationContext dependencyContext,
			String bundleId, String className) throws CoreException {
		CoreException e = null;
		try {
			return checkWithThrows(dependencyContext, bundleId, className);
		} catch (CoreException t) {
			e = t;
			// For a preliminary profile the failure is recoded to WARNING, but it is still thrown,
			// so callers must catch it either way.
			if (dependencyContext.isProfilePreliminary()) {
				e = reduceSeverity(e);
			}
			// The logged status is the recoded one when the severity was lowered.
			log.status(e.getStatus());
			throw e;
		}
	}

	/**
	 * Wraps the recoded status in a new CoreException, so the caller gets a new exception object
	 * rather than the original.
	 */
	private static CoreException reduceSeverity(CoreException ce) {
		IStatus status = MultiStatusUtil.recodeLevel(ce.getStatus(),
				IStatus.WARNING);
		return new CoreException(status);
	}

	private static IStatus checkWithThrows(
			IDependencyValidationContext dependencyContext, String bundleId,
			String className) throws CoreException {
		// Matches on namespace, extension point, bundle id and class name together, with null as
		// the first argument.
		IConfigurationElement ce = ExtensionBundleUtils.DEFAULT_EXTENSION_FINDER
				.findMatchingConfigurationElement(null, NAMESPACE, EXTN_PT,
						bundleId, className);
		if (ce != null) {
			// This call sits outside the try below, so a failure while creating the extension is
			// not reported as a validate failure.
			IDependencyExtender checker = (IDependencyExtender) ExtensionBundleUtils
					.createExecutableExtension(ce,
							IDependencyExtender.class);
			log.debug("Dependency checker call to {0}.{1}",
					ce.getNamespaceIdentifier(), ce.getName()); //$NON-NLS-1$
			Throwable t = null;
			// Throwable is caught, so runtime exceptions and errors from the extender also surface
			// as a CoreException that describes the failing validate call.
			try {
				IStatus status = checker.validate(dependencyContext);
				log.debug(
						"Dependency checker call to {0}.{1} returned status {2}",
						ce.getNamespaceIdentifier(), ce.getName(), status); //$NON-NLS-1$
				return status;
			} catch (Throwable t3) {
				t = t3;
			}

			CoreException e = new CoreException(
					ExtensionBundleUtils
							.getStatusForUnexpectedExtensionCallException(ce,
									"validate(IDependencyValidationContext)", t)); //$NON-NLS-1$
			log.debug("Dependency checker call to {0}.{1} threw exception,",
					ce.getNamespaceIdentifier(), ce.getName(), e.getStatus());
			throw e;
		}
		// With no matching contribution there is nothing to check, and the dependency is treated
		// as satisfied.
		return Status.OK_STATUS;
	}
}
