/*
 * Runs only when the agent, reached by adapting the evaluation context, is checking prerequisites
 * and its internal version is 1.3.x. In that case run queues an interactive agent update check on
 * the UI thread, unless the run is headless or a wizard is still adding its pages. It then
 * compares the running version with the offering's "im.tolerance" range and returns an ERROR
 * status when the version falls outside it. Versions come from system properties first and fall
 * back to the installed agent offering in the profile of kind "self". Helpers that use the agent
 * field rely on run having set it first.
 */
package com.ibm.cic.check.agent13.update;

import com.ibm.cic.agent.core.HeadlessInvocation;
import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.agent.internal.ui.AgentUI;
import com.ibm.cic.agent.internal.ui.AgentUIApplication;
import com.ibm.cic.agent.internal.ui.utils.UpdateAgentUtils;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

public class CheckAgentUpdateSelectionExpressionRunnable {

	/**
	 * Agent .13 version range. This is the version range we care about for this
	 * check. I.e. we only care about whether we should check for update if
	 * we're running .13
	 */
	private static final VersionRange AGENT_13_RANGE = new VersionRange("[1.3.0,1.3.1000)"); //$NON-NLS-1$

	private static final String IM_INSTALLER_VERSION = "im.installer.version"; //$NON-NLS-1$
	private static final String IM_INSTALLER_INTERNAL_VERSION = "im.installer.internal.version"; //$NON-NLS-1$
	private static final String IM_VERSION = "im.version"; //$NON-NLS-1$
	private static final String IM_INTERNAL_VERSION = "im.internal.version"; //$NON-NLS-1$

	private ISelectionExpression.EvaluationContext context;
	/**
	 * Set only by run. getAgentProfile dereferences it without a null check, so the profile
	 * helpers are reached only inside run's non-null branch.
	 */
	private IAgent agent;

	public CheckAgentUpdateSelectionExpressionRunnable(ISelectionExpression.EvaluationContext ctx) {
		context = ctx;
	}

	public Object run() throws Exception {
		this.agent = getAgent();
		// we only perform this check if checking pre-reqs
		if (agent != null && agent.isCheckingPrerequisites()) {
			Version runningAgentVersion = getRunningAgentInternalVersion();
			// For example, 1.3.2 is included, while 1.3.1000 and 1.4.0 are not. An undetermined
			// version (0.0.0) is also excluded, so the check then does nothing.
			boolean is13agent = AGENT_13_RANGE.isIncluded(runningAgentVersion);
			if (!is13agent) {
				// not running .13 agent, no action
				return Status.OK_STATUS;
			}
			// The static flag keeps at most one update check waiting in the UI queue. Repeated
			// prerequisite evaluations before the UI thread runs it add no duplicates. The finally
			// block clears the flag even if the check throws. The check is queued whatever the
			// tolerance result below turns out to be.
			if (!HeadlessInvocation.isHeadlessInvocation(AgentUIApplication.getCmdOptions())
					&& isFinalPrereqCheck() && !updateCheckInAsyncExecQueue) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							checkForAgentUpdate();
						} finally {
							updateCheckInAsyncExecQueue = false;
						}
					}
				});
				updateCheckInAsyncExecQueue = true;
			}
			IOffering offering = getOffering();
			if (offering == null) {
				// no offering -> no action
				return Status.OK_STATUS;
			}
			LinkedProperties properties = offering.getProperties();
			// The default "1.3.1000" has no brackets, so by OSGi rules it means 1.3.1000 or higher
			// with no upper bound. For example, with no property set, a running 1.3.5 is not
			// included and the method returns ERROR.
			VersionRange agentTolerance  = new VersionRange(properties.getProperty("im.tolerance", "1.3.1000")); //$NON-NLS-1$ //$NON-NLS-2$
			// This range is used only as a message argument, never for the decision.
			VersionRange displayableAgentTolerance  = new VersionRange(properties.getProperty("displayable.im.tolerance", "1.3.1")); //$NON-NLS-1$ //$NON-NLS-2$
			if (agentTolerance.isIncluded(runningAgentVersion)) {
				// running agent is tolerated by the offering, no action
				return Status.OK_STATUS;
			}
			Version[] runningAgentVersions = getRunningAgentVersions();

			// Reaching here means a 1.3.x agent outside the offering's tolerance is running, so an
			// ERROR is returned; arguments are label, tolerance, internal version, displayable
			// tolerance, displayable version.
			String msg = NLS.bind(Messages.Agent_agentNotTolerated, new Object[] {OfferingUtil.getOfferingOrFixLabel(offering), agentTolerance, runningAgentVersions[0], displayableAgentTolerance, runningAgentVersions[1]});
			return new Status(IStatus.ERROR, "com.ibm.cic.agent.core", msg); //$NON-NLS-1$
		} else {
			// not prerequisite checking -> no action
			return Status.OK_STATUS;
		}
	}

	private static boolean updateCheckInAsyncExecQueue = false;
	/**
	 * Failures in the update check are logged and not propagated, so the UI-thread runnable still
	 * reaches its finally block.
	 */
	private void checkForAgentUpdate() {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				UpdateAgentUtils.checkForAgentUpdate(monitor);
			}
		};
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, runnable);
		} catch (InvocationTargetException e) {
			AgentUI.logException(e);
		} catch (InterruptedException e) {
			AgentUI.logException(e);
		}
	}

	private IAgent getAgent() {
		// A context that is not adaptable makes run return OK right away.
		if (!(context instanceof IAdaptable)) {
			return null;
		}

		IAdaptable adaptable = (IAdaptable)context;
		// The adapter result is checked with instanceof because getAdapter may return any object.
		Object object = 
			adaptable.getAdapter(agentClassCache != null ? agentClassCache : (agentClassCache = getClass$Agent()));
		if (object != null && object instanceof IAgent) {
			return (IAgent)object;
		}

		return null;
	}

	private IOffering getOffering() {
		if (!(context instanceof IAdaptable)) {
			return null;
		}

		IAdaptable adaptable = (IAdaptable)context;
		Object object =
			adaptable.getAdapter(offeringClassCache != null ? offeringClassCache :
			(offeringClassCache = getClass$Offering()));
		if (object != null && object instanceof IOffering) {
			return (IOffering)object;
		}

		return null;
	}

	/**
	 * An unset property yields emptyVersion. A malformed value makes the Version constructor throw
	 * IllegalArgumentException, which escapes run and becomes OK in CheckAgentUpdate.evaluate.
	 */
	private Version getVersion(String key) {
		String version = System.getProperty(key);
		if (version == null) {
			return Version.emptyVersion;
		}
		return new Version(version);
	}

	/**
	 * The order of sources is the installer internal property, then the internal property, then
	 * the agent offering's version. A property set to "0.0.0" equals emptyVersion, so it is
	 * skipped just like an unset one.
	 */
	private Version getRunningAgentInternalVersion() {
		Version version = getVersion(IM_INSTALLER_INTERNAL_VERSION);
		if (!Version.emptyVersion.equals(version)) {
			return version;
		}

		version = getVersion(IM_INTERNAL_VERSION);
		if (!Version.emptyVersion.equals(version)) {
			return version;
		}

		IOffering offering = getAgentOffering();
		if (offering != null) {
			return offering.getVersion();
		} else {
			return Version.emptyVersion;
		}
	}

	/**
	 * This follows the same precedence using the displayable properties. The offering's
	 * displayable version string is parsed into a Version, so a non-numeric form would throw.
	 */
	private Version getRunningAgentVersion() {
		Version version = getVersion(IM_INSTALLER_VERSION);
		if (!Version.emptyVersion.equals(version)) {
			return version;
		}

		version = getVersion(IM_VERSION);
		if (!Version.emptyVersion.equals(version)) {
			return version;
		}

		IOffering offering = getAgentOffering();
		if (offering != null) {
			return new Version(OfferingUtil.getDisplayableVersion(offering));
		} else {
			return Version.emptyVersion;
		}
	}

	/**
	 * Index 0 holds the internal version and index 1 the displayable one, matching the argument
	 * order of the error message.
	 */
	private Version[] getRunningAgentVersions() {
		return new Version[] {getRunningAgentInternalVersion(), getRunningAgentVersion()};
	}

	/**
	 * Returns the first profile whose kind is "self", or null when there is none. That null leads
	 * getAgentOffering to return null.
	 */
	private IProfile getAgentProfile() {
		IProfile[] profiles = agent.getAllProfiles();
		for (int i = 0; i < profiles.length; i++) {
			IProfile profile = profiles[i];
			if ("self".equals(profile.getProfileKind())) { //$NON-NLS-1$
				return profile;
			}
		}
		return null;
	}

	private IOffering getAgentOffering() {
		IProfile agentProfile = getAgentProfile();
		return agentProfile != null ? getInstalledOffering(agentProfile,
			new SimpleIdentity("com.ibm.cic.agent")) : null; //$NON-NLS-1$
	}

	private IOffering getInstalledOffering(IProfile profile, IIdentity identity) {
		IOffering[] offerings = profile.getInstalledOfferings();
		for (int i = 0; i < offerings.length; i++) {
			if (identity.equals(offerings[i].getIdentity())) {
				return offerings[i];
			}
		}
		return null;
	}

	/**
	 * Returns false when called while an update or install wizard is adding its pages.
	 */
	private boolean isFinalPrereqCheck() {
		// Getting each wizard class name also fills its static cache on first use.
		String updateWizardClass =
			(updateWizardClassCache != null ?
				updateWizardClassCache : (updateWizardClassCache = getClass$UpdateWizard())).getName();
		String installWizardClass =
			(installWizardClassCache != null ?
				installWizardClassCache : (installWizardClassCache = getClass$InstallWizard())).getName();
		try {
		    // The throw only captures the current call stack. The catch below always returns.
		    throw new Exception();
		}
		catch (Exception exception) {
		    StackTraceElement[] stack = exception.getStackTrace();
		    // Only the first 32 frames are checked. A wizard's addPages frame deeper than that is
		    // missed, and the method returns true.
		    for (int i = 0, n = Math.min(32, stack.length); i < n; i++) {
		        StackTraceElement frame = stack[i];
		        if (frame.getClassName().equals(updateWizardClass) ||
		        	frame.getClassName().equals(installWizardClass)) {
		        	if (frame.getMethodName().equals("addPages")) { //$NON-NLS-1$
		        		return false;
		        	}
		        }
		    }
		    return true;
		}
	}
	static Class agentClassCache;

	/**
	 * The NoClassDefFoundError escapes getAgent and run and is caught by
	 * CheckAgentUpdate.evaluate.
	 */
	static Class getClass$Agent() {
		try {
			return Class.forName("com.ibm.cic.agent.core.api.IAgent");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class offeringClassCache;

	static Class getClass$Offering() {
		try {
			return Class.forName("com.ibm.cic.common.core.model.IOffering");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class updateWizardClassCache;

	static Class getClass$UpdateWizard() {
		try {
			return Class.forName("com.ibm.cic.agent.internal.ui.wizards.UpdateWizard");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class installWizardClassCache;

	static Class getClass$InstallWizard() {
		try {
			return Class.forName("com.ibm.cic.agent.internal.ui.wizards.InstallWizard");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
