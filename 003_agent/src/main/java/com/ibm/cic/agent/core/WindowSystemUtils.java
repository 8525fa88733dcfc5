/*
 * Decides which window system an install may use and checks that offerings and profiles agree on
 * it. The public checks first drop offerings that do not constrain the window system: anything
 * that is not an IOffering, and extension offerings. They then build a WindowSystemPlatform for an
 * os/arch pair, whose candidate window systems come from SupportedPlatforms. Each offering's
 * supported-window-system filter is matched against those candidates. A single match wins;
 * otherwise a per-platform default is used. A list of offerings yields a value only when every
 * member resolves to the same one. Either of two user options turns the checks off entirely.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.PlatformFilter;
import com.ibm.cic.common.core.model.utils.SupportedPlatforms;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class WindowSystemUtils {

	/**
	 * Static-only helper; with assertions enabled, any instantiation fails.
	 */
	private WindowSystemUtils() {
		assert false;
	}

	/**
	 * With a profile, the offerings must resolve to exactly the profile's WS. Without one, it is
	 * enough that either the 32-bit or the 64-bit arch of the running OS gives them a common
	 * window system.
	 */
	public static IStatus checkWindowSystemCompatible(List oofs, Profile profile) {
		if (suppressPlatformChecks())
			return Status.OK_STATUS;
		/*
		 * if all offerings are window system agnostic
		 */
		List<IOfferingOrFix> nwsaOofs = getNonWindowSystemAgnosticOofs(oofs);
		// Offerings that do not constrain the window system cannot conflict, so an empty filtered
		// list passes.
		if (nwsaOofs.isEmpty())
			return Status.OK_STATUS;

		if (profile != null) {
			/*
			 * if we have to comply with existing profile
			 */
			WindowSystemPlatform wsp = new WindowSystemPlatform(profile.getOS(), profile.getArch());
			String ws = wsp.getSupportedWindowSystem(nwsaOofs);
			// A null ws (offerings disagree, or no default exists) never equals the profile value,
			// so it also reports the conflict.
			if (!profile.getWS().equals(ws))
				return Statuses.ERROR.get(Messages.AgentUtil_Validate_Cannot_Coexist, new Object[0]);
			return Status.OK_STATUS;
		}

		/*
		 * we have to support list of offerings on 32bit and on 64bit platform
		 */
		String ws32 = null;
		// Only bit modes the offerings support are probed; a mode left unprobed stays null.
		if (BitModeUtils.supports32bits(nwsaOofs)) {
			WindowSystemPlatform wsp = new WindowSystemPlatform(Platform.getOS(), BitModeUtils.get32bitArch());
			ws32 = wsp.getSupportedWindowSystem(nwsaOofs);
		}
		String ws64 = null;
		if (BitModeUtils.supports64bits(nwsaOofs)) {
			WindowSystemPlatform wsp = new WindowSystemPlatform(Platform.getOS(), BitModeUtils.get64bitArch());
			ws64 = wsp.getSupportedWindowSystem(nwsaOofs);
		}
		// For example, if only 64-bit is supported and the offerings resolve to gtk and motif,
		// ws64 is null and ws32 was never set, so the check fails.
		if (ws32 == null && ws64 == null)
			return Statuses.ERROR.get(Messages.AgentUtil_Validate_Cannot_Coexist, new Object[0]);

		return Status.OK_STATUS;
	}

	/**
	 * Checks one job's offering against the profile's existing WS. On a mismatch, the profile's
	 * platform properties are reset when conversion is allowed; otherwise an update or install
	 * error is returned.
	 */
	public static IStatus checkWindowSystemSupported(AgentJob job) {
		/*
		 * profile check
		 */
		IOffering offering = job.getOffering();
		if (offering == null || suppressPlatformChecks() || isWindowSystemAgnostic(offering))
			return Status.OK_STATUS;

		Profile profile = job.getProfile();
		String os = profile.getOS();
		String arch = profile.getArch();
		WindowSystemPlatform wsp = new WindowSystemPlatform(os, arch);
		String offeringSupportedWs = wsp.getSupportedWindowSystem(offering);
		String ws = profile.getWS();
		// offeringSupportedWs may be null when no window system resolves, which also counts as a
		// mismatch.
		if (!ws.equals(offeringSupportedWs)) {

			if (isWindowSystemConversionAllowed(profile, job)) {
				// Passes the profile's current arch, so only the window-system side is re-derived
				// for this single job before the mismatch is accepted.
				BitModeUtils.setProfilePlatformProperties(profile, new AgentJob[] { job }, arch);
				return Status.OK_STATUS;
			}
			// The update and install messages take the same four values in different orders.
			if (job.isUpdate())
				return Statuses.ERROR.get(Messages.WindowSystemUtils_unsupportedWindowsSystemInUpdate, new Object[] { profile
						.getProfileId(), ws, offering.getName(), offeringSupportedWs });
			return Statuses.ERROR.get(Messages.WindowSystemUtils_unsupportedWindowsSystemInProfile, new Object[] { offering
					.getName(), offeringSupportedWs, profile.getProfileId(), ws });
		}
		return Status.OK_STATUS;
	}

	/**
	 * For a non-agent profile, this prefers the value the constrained offerings agree on for the
	 * profile's os/arch. An agent profile, an empty filtered list (which resolves to null) or
	 * disagreement all fall back to the running platform's WS.
	 */
	public static String getPreferredWsValue(Profile profile, IOfferingOrFix[] oofs) {
		if (!profile.isAgentProfile()) {
			String os = profile.getOS();
			String arch = profile.getArch();
			List<IOfferingOrFix> oofList = getNonWindowSystemAgnosticOofs(Arrays.asList(oofs));
			WindowSystemPlatform wsp = new WindowSystemPlatform(os, arch);
			String supportedWindowSystem = wsp.getSupportedWindowSystem(oofList);
			if (supportedWindowSystem != null) {
				return supportedWindowSystem;
			}
		}
		return Platform.getWS();
	}

	private static boolean suppressPlatformChecks() {
		if (AgentUserOptions.CIC_CCB_CLASSIC_ECLIPSE.isSet() || AgentUserOptions.CIC_SUPPRESS_PLATFORM_CHECKS.isSet())
			return true;
		return false;
	}

	private static List<IOfferingOrFix> getNonWindowSystemAgnosticOofs(List<IOfferingOrFix> oofs) {
		List<IOfferingOrFix> result = new ArrayList<IOfferingOrFix>(oofs.size());
		for (IOfferingOrFix oof : oofs) {
			if (!isWindowSystemAgnostic(oof))
				result.add(oof);
		}
		return result;
	}

	/**
	 * Only a non-extension IOffering constrains the window system; fixes and extension offerings
	 * are treated as agnostic.
	 */
	private static boolean isWindowSystemAgnostic(IOfferingOrFix oof) {
		if (oof instanceof IOffering && !Agent.isExtensionOffering(oof))
			return false;
		return true;

	}

	/**
	 * Conversion is allowed in two cases. One is when the agent installer is running against the
	 * agent profile. The other is when the offering has an empty share set, is not an extension
	 * offering, and either has the ordering property set to "true" or the job is a rollback.
	 * Boolean.valueOf turns a missing property into false.
	 */
	private static boolean isWindowSystemConversionAllowed(Profile profile, AgentJob job) {
		if (AgentInstall.getInstance().isAgentInstallerRunning() && profile.isAgentProfile())
			return true;
		IOffering offering = job.getOffering();
		Set shareSet = OfferingProperty.getProfileShareSet(offering);
		if (shareSet.isEmpty() && !Agent.isExtensionOffering(offering)) {
			String prop = offering.getProperties().getProperty("intuitive.uninstall.install.order.required"); //$NON-NLS-1$
			if (Boolean.TRUE.equals(Boolean.valueOf(prop))) {
				return true;
			} else if (job.isRollback()) {
				// rollback does not require same windowsystem
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds a fixed os/arch and the candidate window systems for it, loaded once in the
	 * constructor.
	 */
	public static class WindowSystemPlatform {
		private final String os;
		private final String arch;
		private final Set<String> possibleWindowSystems;

		public WindowSystemPlatform(String os, String arch) {
			this.os = os;
			this.arch = arch;
			this.possibleWindowSystems = SupportedPlatforms.getInstance().getWsValues(os, arch);

		}

		/**
		 * Collects each offering's filter string, which may be null, in list order and resolves
		 * them together.
		 */
		public String getSupportedWindowSystem(List<IOfferingOrFix> oofs) {
			String[] supportedWindowSystemsArray = new String[oofs.size()];
			int i = 0;
			for (IOfferingOrFix oof : oofs) {
				supportedWindowSystemsArray[i++] = OfferingProperty.getSupportedWindowSystems(oof);
			}
			return getSupportedWindowSystem(supportedWindowSystemsArray);
		}

		public String getSupportedWindowSystem(String... supportedWindowSystemsArray) {
			// returns the window system in which all arrayElements concur or
			// null

			/*
			 * result holds supported ws found so far
			 */
			String result = null;

			// For example, filters resolving to gtk and gtk give gtk, while gtk and motif give
			// null. Any element that resolves to null gives null, and an empty array also gives
			// null.
			for (String supportedWindowSystems : supportedWindowSystemsArray) {
				/*
				 * for each array element
				 */
				String oofWindowSystem = getSupportedWindowSystem(supportedWindowSystems);
				if (oofWindowSystem == null) {
					/*
					 * arrayelement has no possible ws
					 */
					return null;
				}
				if (result == null) {
					/*
					 * result not yet initialized
					 */
					result = oofWindowSystem;
				} else if (!result.equals(oofWindowSystem))
					/*
					 * if result not same as currently found ws
					 */
					return null;
			}

			return result;
		}

		public String getSupportedWindowSystem(IOfferingOrFix oof) {
			String supportedWindowSystems = OfferingProperty.getSupportedWindowSystems(oof);
			return getSupportedWindowSystem(supportedWindowSystems);
		}

		/**
		 * A null filter, or one matching zero or several candidates, falls back to the platform
		 * default.
		 */
		public String getSupportedWindowSystem(String supportedWindowSystems) {
			if (supportedWindowSystems != null) {
				String allowedWindowSystem = getAllowedWindowSystem(supportedWindowSystems);
				if (allowedWindowSystem != null) {
					return allowedWindowSystem;
				}
			}
			return getDefaultWindowSystem();
		}

		private String getDefaultWindowSystem() {
			String defaultWs = null;
			// The assert expects at most one candidate to qualify as default; with no candidates
			// this returns null.
			for (String ws : possibleWindowSystems) {
				if (isDefaultWindowSystem(ws)) {
					assert defaultWs == null;
					defaultWs = ws;
				}
			}
			return defaultWs;
		}

		/**
		 * On aix, ppc defaults to motif and ppc64 to gtk, and other archs have no default. On hpux
		 * ia64 or ia64_32 the default is motif. Every other platform, including hpux on other
		 * archs, is expected to have exactly one candidate, and that candidate is the default.
		 */
		private boolean isDefaultWindowSystem(String ws) {
			if ("aix".equals(os)) { //$NON-NLS-1$
				if ("ppc".equals(arch)) { //$NON-NLS-1$
					return "motif".equals(ws); //$NON-NLS-1$
				} else if ("ppc64".equals(arch)) { //$NON-NLS-1$
					return "gtk".equals(ws); //$NON-NLS-1$
				}
				return false;
			}
			if ("hpux".equals(os)) { //$NON-NLS-1$
				if ("ia64_32".equals(arch) || "ia64".equals(arch)) { //$NON-NLS-1$ //$NON-NLS-2$
					return "motif".equals(ws); //$NON-NLS-1$
				}
			}
			assert possibleWindowSystems.size() == 1;
			return possibleWindowSystems.iterator().next().equals(ws);
		}

		/**
		 * Ambiguity counts as no match. A filter accepted by both gtk and motif returns null, so
		 * the caller uses the default.
		 */
		private String getAllowedWindowSystem(String filter) {
			// return ws value matching the filter
			// null if not exists or there are more then one possible

			PlatformFilter f = new PlatformFilter(filter);
			String result = null;
			for (String ws : possibleWindowSystems) {
				if (f.matchesPlatform(ws, os, arch).isOK()) {
					if (result == null)
						result = ws;
					else
						return null;
				}
			}
			return result;
		}

	}

}
