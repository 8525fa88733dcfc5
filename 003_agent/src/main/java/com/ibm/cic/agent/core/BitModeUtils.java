package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.definitions.CommonDef;
import com.ibm.cic.common.core.definitions.ProfileArch;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.model.utils.PlatformFilter;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.SliceUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.IdentityUtil;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Utility class that helps with issues around multi-bit mode profiles (32-bit,
 * 64-bit).
 */
public class BitModeUtils {

	private BitModeUtils() {
		assert false;
	}

	public static final int BITS32 = 32;
	public static final int BITS64 = 64;
	
	/**
	 * Check how well all the offerings can fall into the specified
	 * profile.
	 */
	public static IStatus checkBitModeCompatible(List oofs, Profile profile) {
		boolean supports32;
		boolean supports64;
			supports32 = supports32bits(oofs);
			supports64 = supports64bits(oofs);
		
		// With a profile, only its own bit mode counts. With no profile, either mode is enough. An
		// empty list passes.
		if (profile!= null) {
			if (profile.is32bit()) {
				supports64 = false;
			}else {
				supports32 = false;
			}
		}
		
		if (!supports32 && !supports64) {
			return Statuses.ERROR.get(Messages.AgentUtil_Validate_Cannot_Coexist);
		}
		return Status.OK_STATUS;
	}


	/**
	 * Check that bit mode set in offerings and profile are compatible and provide
	 * helpful error status to how to correct problem if not.
	 */
	public static IStatus checkBitmodeSupported(AgentJob job) {
		IOffering offering = job.getOffering();
		if (offering == null) {
			return Status.OK_STATUS;
		}

		Profile profile = job.getProfile();
		int profileBits = 0;
		int offeringBits = 0;
		String requiredOfferingArch = null;
		if (profile.is32bit()) {
			if (!supports32bits(offering)) {
				profileBits = BITS32;
				offeringBits = BITS64;
				requiredOfferingArch= get64bitArch();
			}
		} else {
			if (!supports64bits(offering)) {
				profileBits = BITS64;
				offeringBits = BITS32;
				requiredOfferingArch= get32bitArch();
			}
		}
		
		// Zero bits means no mismatch was found for the profile's mode.
		if (profileBits==0  || offeringBits==0 || requiredOfferingArch == null) {
			return Status.OK_STATUS;
		}
		
		IStatus result;
		// Shadow profiles and profiles whose location can still change get the message without a
		// profile id.
		if (profile.isShadow() || profile.isInstallLocationChangeable()) {
			result = Statuses.ERROR.get(Messages.BitModeUtils_Unsupported_Bit_Mode, 
					new Object[]{new Integer(offeringBits), offering.getName(), new Integer(profileBits)});
		} else {
			result = Statuses.ERROR.get(Messages.BitModeUtils_Unsupported_Bit_Mode_In_Profile, 
					new Object[]{new Integer(offeringBits), offering.getName(), new Integer(profileBits), profile.getProfileId()});
		}
		return result;
	}


	/**
	 * Set various platform props in the specified profile based on the specified
	 * arch.
	 */
	public static void setProfilePlatformProperties(Profile profile, String arch) {
		setProfilePlatformProperties(profile, arch, true);
	}
		
	/**
	 * Set various platform props in the specified profile based on the specified
	 * arch. If override is false, then only set platform properties which have
	 * not already been set.
	 */
	public static void setProfilePlatformProperties(Profile profile, String arch, boolean override) {
		setProfilePlatformProperty(profile, "cic.selector.os", Platform.getOS(), override); //$NON-NLS-1$
		setProfilePlatformProperty(profile, "cic.selector.ws", Platform.getWS(), override); //$NON-NLS-1$
		setProfilePlatformProperty(profile, "cic.selector.arch", arch, override); //$NON-NLS-1$
	}

	/**
	 * Set the platform props in the specified profile for the specified arch, taking the
	 * window system the offerings of the jobs support on that arch.
	 */
	public static void setProfilePlatformProperties(Profile profile, AgentJob[] jobs, String arch) {
		setProfilePlatformProperties(profile, arch);
		List<IOfferingOrFix> offerings = new ArrayList<IOfferingOrFix>();
		for (AgentJob job : jobs) {
			if (job.getOffering() != null) {
				offerings.add(job.getOffering());
			}
		}
		String ws = new WindowSystemUtils.WindowSystemPlatform(profile.getOS(), arch).getSupportedWindowSystem(offerings);
		if (ws != null) {
			setProfilePlatformProperty(profile, "cic.selector.ws", ws, true); //$NON-NLS-1$
		}
	}

	/**
	 * Set value for the specified key. If override is false, then don't set
	 * value if a value has already been set.
	 */
	public static void setProfilePlatformProperty(Profile profile, String key, String value, boolean override) {
		if (override || profile.getData(key)==null) {
			profile.setData(key, value);
		}
	}
	
	
	
	/**
	 * Return true if specified offering supports 32 bit mode.
	 */
	public static boolean supports32bits(IOffering offering) {
		// The agent's own offering, while the agent installer runs, supports exactly the bit mode
		// of the running IM, whatever its properties say.
		if (Agent.getInstance().isAgentOffering(offering) && AgentInstall.getInstance().isAgentInstallerRunning()) {
			return !is64bitIM();
		}
		
		String supports32bits = OfferingProperty.getSupports32bits(offering);
		if (supports32bits != null) {
			PlatformFilter f = new PlatformFilter(supports32bits);
			// The supports-32-bit property is a platform filter matched against the current
			// platform arch, not the 32-bit arch, so a filter naming only the 32-bit arch fails on
			// a 64-bit OS.
			if (!f.matchesPlatform(Platform.getOS(), getPlatformArch()).isOK()) {
				return false;
			}
		}

		
		String supportedPlatforms = OfferingProperty.getSupportedPlatforms(offering);
		if (supportedPlatforms != null) {
			PlatformFilter f = new PlatformFilter(supportedPlatforms);
			// The supported platforms filter is matched against the 32-bit arch here; an offering
			// with neither property counts as supporting 32 bits.
			if (!f.matchesPlatform(Platform.getOS(), get32bitArch()).isOK()) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Return true if specified offering supports 64 bit mode.
	 */
	public static boolean supports64bits(IOffering offering) {
		// A 32-bit OS rules out 64-bit mode before any offering property, agent check or forced
		// option is consulted.
		if (!CicCommonSettings.is64BitOs()) {
			return false;
		}
		if (Agent.getInstance().isAgentOffering(offering) && AgentInstall.getInstance().isAgentInstallerRunning()) {
			return is64bitIM();
		}
		
		// The user option can force 64-bit support even when the offering's properties would deny
		// it.
		if (isForced64bitSupport(offering)) {
			return true;
		}
		
		String supports64bits = OfferingProperty.getSupports64bits(offering);
		String supportedPlatforms = OfferingProperty.getSupportedPlatforms(offering);
		if (supports64bits ==null && supportedPlatforms == null) {
			//neither property is set
			return false;
		}

		// An explicit "false" wins even when supported platforms is set.
		if (CommonDef.False.equalsIgnoreCase(supports64bits)) {
			return false;
		}
		
		// Any value other than "true" or "false" is treated as a platform filter and must match
		// the current OS and platform arch.
		if (supports64bits!= null && 
				!CommonDef.True.equalsIgnoreCase(supports64bits)) {
			//extended filter property
			PlatformFilter f = new PlatformFilter(supports64bits);
			if (!f.matchesPlatform(Platform.getOS(), getPlatformArch()).isOK()) {
				return false;
			}
		}
		
		if (supportedPlatforms != null) {
			PlatformFilter f = new PlatformFilter(supportedPlatforms);
			if (!f.matchesPlatform(Platform.getOS(), getPlatformArch()).isOK()) {
				return false;
			}

		}
		return true;
	}

	/**
	 * Return true if all specified offering supports 32 bit mode.
	 */
	public static boolean supports32bits(IOfferingOrFix[] oofs) {
		for (int i = 0; i < oofs.length; i++) {
			IOfferingOrFix oof = oofs[i];
			if (oof instanceof IOffering) {
				if (!supports32bits((IOffering)oof)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Return true if all specified offering supports 32 bit mode.
	 */
	public static boolean supports32bits(List oofsList) {
		// Non-offering entries such as fixes are ignored by the array form. An empty list returns
		// true.
		IOfferingOrFix[] oofs = (IOfferingOrFix[])oofsList.toArray(new IOfferingOrFix[oofsList.size()]);
		return supports32bits(oofs);
		
	}
	
	/**
	 * Return true if all specified offering supports 64 bit mode.
	 */
	public static boolean supports64bits(IOfferingOrFix[] oofs) {
		for (int i = 0; i < oofs.length; i++) {
			IOfferingOrFix oof = oofs[i];
			if (oof instanceof IOffering) {
				if (!supports64bits((IOffering)oof)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Return true if all specified offering supports 64 bit mode.
	 */
	public static boolean supports64bits(List oofsList) {
		IOfferingOrFix[] oofs = (IOfferingOrFix[])oofsList.toArray(new IOfferingOrFix[oofsList.size()]);
		return supports64bits(oofs);
		
	}

	
	private static IOfferingOrFix[] getJobOofs(List jobs) {
		ArrayList oofs = new ArrayList(jobs.size());
		for (Iterator iterator = jobs.iterator(); iterator.hasNext();) {
			AgentJob job = (AgentJob) iterator.next();
			IOfferingOrFix oof = job.getOfferingOrFix();
			oofs.add(oof);
		}
		return (IOfferingOrFix[])oofs.toArray(new IOfferingOrFix[oofs.size()]);
	}
	
	public static boolean jobsSupport64bits(List jobs) {
		IOfferingOrFix[] oofs = getJobOofs(jobs);
		return supports64bits(oofs);
	}
	
	/**
	 * Return true if any of the specified offering defaults to 32 bit.
	 */
	public static boolean defaultProfileIs32bit(IOfferingOrFix[] oofs) {
		for (int i = 0; i < oofs.length; i++) {
			IOfferingOrFix oof = oofs[i];
			if (oof instanceof IOffering) {
				if (OfferingProperty.defaultProfileIs32bit((IOffering)oof)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean jobsDefaultProfileIs32bit(List jobs) {
		IOfferingOrFix[] oofs = getJobOofs(jobs);
		return defaultProfileIs32bit(oofs);
	}
	
	
	/**
	 * @return the architecture a new profile for the jobs gets: 64 bit when the offerings support
	 *         it and none defaults to 32 bit, else 32 bit
	 */
	public static String getRecommendedProfileArch(AgentJob[] jobs) {
		List jobList = java.util.Arrays.asList(jobs);
		return jobsSupport64bits(jobList) && !jobsDefaultProfileIs32bit(jobList) ? get64bitArch() : get32bitArch();
	}

	/**
	 * Return 32 bit architecture for current platform.
	 */
	public static String get32bitArch() {
		return ProfileArch.get32bitArch(Platform.getOSArch());
	}


	/**
	 * Return 64 bit architecture for current platform.
	 */
	public static String get64bitArch() {
		return ProfileArch.get64bitArch(Platform.getOSArch());
	}

	/**
	 * Return the architecture of the current platform, either 32 or 64 bit. This is
	 * the arch for the running on the current platform and not necessarily the
	 * one for the IM installed on this platform.
	 */
	public static String getPlatformArch() {
		return CicCommonSettings.is64BitOs()? get64bitArch() : get32bitArch();
	}
	
	/**
	 * Return the generic arch name for the current platform. The generic arch
	 * name does not account for whether the platform runs 64 or 32 bit; it is
	 * the shorter of the 32-bit and 64-bit arch names.
	 */
	public static String getGenericArch() {
		String arch32 = get32bitArch();
		String arch64 = get64bitArch();
		// Equal lengths return the 64-bit name.
		if (arch32.length() < arch64.length()) {
			return arch32;
		}
		return arch64;
	}
	
	/**
	 * Return true if we are running 64-bit IM on this platform.
	 */
	public static boolean is64bitIM() {
		return ProfileArch.is64bitArch(Platform.getOSArch());
	}

	/**
	 * This fills missing selector properties in the profile itself, as a side effect, before
	 * returning its data. The arch defaults to 32-bit here, not to the platform arch.
	 */
	public static LinkedProperties getMassagedData(Profile profile) {
		if (profile.getData("cic.selector.ws")==null) { //$NON-NLS-1$
			profile.setData("cic.selector.ws", Platform.getWS()); //$NON-NLS-1$
		}
		if (profile.getData("cic.selector.os")==null) { //$NON-NLS-1$
			profile.setData("cic.selector.os", Platform.getOS()); //$NON-NLS-1$
		}
		if (profile.getData("cic.selector.arch")==null) { //$NON-NLS-1$
			profile.setData("cic.selector.arch", get32bitArch()); //$NON-NLS-1$
		}
		LinkedProperties data = profile.getAllData();
		return data;
	}

	/**
	 * Initialize the platform properties in the profile based on the current platform
	 * and the jobs we're installing, overriding platform props that are already set.
	 */
	public static void initializeProfilePlatformProperties(Profile profile, AgentJob[] jobs) {
		initializeProfilePlatformProperties(profile, jobs, true);
	}
		
	public static void initializeProfilePlatformProperties(Profile profile, AgentJob[] jobs, boolean override) {
		ArrayList list = new ArrayList(jobs.length);
		for (int i = 0; i < jobs.length; i++) {
			AgentJob job = jobs[i];
			IOffering offering = job.getOffering();
			if (offering != null) {
				list.add(offering);
			}
		}
		IOffering[] offerings = (IOffering[])list.toArray(new IOffering[list.size()]);
		initializeProfilePlatformProperties(profile, offerings, override);
	}
	
	public static void initializeProfilePlatformProperties(Profile profile, IOffering[] offerings) {
		initializeProfilePlatformProperties(profile, offerings, true);
	}
		
	public static void initializeProfilePlatformProperties(Profile profile, IOffering[] offerings, boolean override) {
		if (profile == null) {
			return;
		}
		//leave property value as it is if user cannot make install location changes in this
		//profile (e.g., shadow profile)
		if (!profile.isInstallLocationChangeable()) {
			return;
		}
		
		// 64-bit is chosen only if the OS is 64-bit, every offering supports it and none asks for
		// a 32-bit default profile. An empty array yields 64-bit on a 64-bit OS.
		if (CicCommonSettings.is64BitOs() && supports64bits(offerings) && !defaultProfileIs32bit(offerings)) {
			setProfilePlatformProperties(profile, get64bitArch(), override);	
		}else {
			setProfilePlatformProperties(profile, get32bitArch(), override);
		}
		// The install location is moved to the other bit mode's root only when overriding;
		// otherwise existing settings are kept.
		if (override) {
			setProfileInstallLocationForBitMode(profile);
		}
	}

	
	/**
	 * Set the profile install location based on the profile BitMode.
	 */
	public static void setProfileInstallLocationForBitMode(Profile profile) {
		String newLocation = getProfileInstallLocationForBitMode(profile);
		profile.setInstallLocation(newLocation);
		// The location is moved first and then adjusted so it does not clash with another
		// profile's location.
		profile.makeNonConflictingInstallLocation();
	}

	
	/**
	 * Return an install location for the profile based on the profile BitMode. If the
	 * current install location lies under the default install root of the other bit mode,
	 * the same relative path under the default install root of the profile's bit mode is
	 * returned; otherwise the current location is returned unchanged.
	 */
	public static String getProfileInstallLocationForBitMode(Profile profile) {
		String location = profile.getInstallLocation();
		String oldDefaultInstallRootLocation = PlatformUtils.getDefaultInstallRootLocation(!profile.is64bit());
		String newDefaultInstallRootLocation = PlatformUtils.getDefaultInstallRootLocation(!!profile.is64bit());
		// A location shorter than the other mode's root cannot lie under it. For example, with
		// roots /opt/a32 and /opt/a64, a 64-bit profile at /opt/a32/x/y becomes /opt/a64/x/y, and
		// /opt/a32 itself becomes /opt/a64.
		if (oldDefaultInstallRootLocation.length()>location.length()) {
			//current location is too short to worry about it
			return location;
		}
		File oldDefaultInstallRootDir = new File(oldDefaultInstallRootLocation);
		File installDir = new File(location);
		if (!FileUtil.directoriesAreRelated(oldDefaultInstallRootDir, installDir)) {
			return location;
		}

		if (FileUtil.filesAreSame(oldDefaultInstallRootDir, installDir)) {
			return newDefaultInstallRootLocation;
		}
		
		String relativePath = FileUtil.getRelativePath(oldDefaultInstallRootDir, installDir);
		File relDir = new File(relativePath);
		// If the computed path is absolute, it cannot be appended to the new root, so the location
		// is kept.
		if (relDir.isAbsolute()) {
			return location;
		}
		
		String newLocation = newDefaultInstallRootLocation + File.separator + relativePath;
		return newLocation;
		
	}
	
	
	/**
	 * Return true if the os is 64-bit and its 32-bit arch differs from its
	 * 64-bit arch.
	 */
	public static boolean isMultiBitModePlatform() {			
		if (CicCommonSettings.is64BitOs()) {
			if (get32bitArch().equals(get64bitArch())) {
				return false;
			}
			return true;
		}else {
			return false;
		}
	}


	public static String getBitModeText(int bits) {
		return NLS.bind(Messages.BitModeUtils_bitModeText, String.valueOf(bits));
	}
		
	public static String getBitModeText(Profile profile) {
		int bits = profile.is32bit()?32:64;
		return getBitModeText(bits);
	}

	/**
	 * Check that that the current platform is one of the supported platforms.
	 */
	public static IStatus checkSupportedPlatformsInOffering(IOffering offering) {
		IStatus result = Status.OK_STATUS;
		String filter = OfferingProperty.getSupportedPlatforms(offering);

		if (filter == null) {
			return result;
		}
		
		PlatformFilter f = new PlatformFilter(filter);
		result = f.matchesPlatform(Platform.getOS(), BitModeUtils.get32bitArch());
		
		// An invalid filter is returned as is, without trying the 64-bit arch.
		if (result.isOK() || result.getCode()==PlatformFilter.CODE_INVALID_FILTER) {
			return result;
		}
		
		// The 64-bit arch is tried only where it differs from the 32-bit one. The error reports
		// the generic arch because neither arch matched.
		if (isMultiBitModePlatform()) {
			result = f.matchesPlatform(Platform.getOS(), BitModeUtils.get64bitArch());
			if (result.isOK()) {
				return result;
			}
		}


		result = Statuses.ERROR.get(Messages.BitModeUtils_Unsupported_Platform, 
				new Object[]{offering.getName(), Platform.getOS(), BitModeUtils.getGenericArch()});
		return result;

	}
	
	
	/**
	 * Check that that the current platform is one of the supported platforms in repo.
	 */
	public static IStatus checkSupportedPlatformsInRepository(IOfferingOrFix offering) {
		IStatus status = SliceUtils.checkPlatform(offering, Platform.getOS(), BitModeUtils.get32bitArch());
		if (status.isOK()) {
			return status;
		}
		
		if(isMultiBitModePlatform()) {
			status = SliceUtils.checkPlatform(offering, Platform.getOS(), BitModeUtils.get64bitArch());
		}
		return status;
	}

	/**
	 * Check that that the current platform is one of the supported platforms for offering.
	 */
	public static IStatus checkSupportedPlatforms(IOffering offering) {
		IStatus status = checkSupportedPlatformsInOffering(offering);
		if (status.isOK()) {
			// The repository is checked only after the offering's own filter passes, so the first
			// failure is the one reported.
			status  = checkSupportedPlatformsInRepository(offering);
		}
		return status;
	}

	
	/**
	 * Check that the current platform is one of the supported platforms for the offering or fix.
	 */
	public static IStatus checkSupportedPlatforms(IOfferingOrFix oof) {
		if (oof instanceof IOffering) {
			return checkSupportedPlatforms((IOffering) oof);
		}
		return checkSupportedPlatformsInRepository(oof);
	}

	/**
	 * Check that the profile's os and arch match the supported platforms filter of the offering
	 * or fix.
	 */
	public static IStatus checkSupportedPlatformsAgainstProfile(IOfferingOrFix oof, Profile profile) {
		String filter = oof.getProperty(OfferingProperty.SUPPORTED_PLATFORMS);
		if (filter == null) {
			return Status.OK_STATUS;
		}
		IStatus result = new PlatformFilter(filter).matchesPlatform(profile.getOS(), profile.getArch());
		if (result.isOK() || result.getCode() == PlatformFilter.CODE_INVALID_FILTER) {
			return result;
		}
		return Statuses.ERROR.get(Messages.BitModeUtils_Unsupported_Platform,
				new Object[] { oof.getName(), profile.getOS(), profile.getArch() });
	}

	/**
	 * Return true if the fix supports the given os and arch, by its supported platforms filter
	 * and by its repository's platform slices.
	 */
	public static boolean checkSupportsSpecificPlatform(IFix fix, String os, String arch) {
		String filter = fix.getProperty(OfferingProperty.SUPPORTED_PLATFORMS);
		if (filter != null && !new PlatformFilter(filter).matchesPlatform(os, arch).isOK()) {
			return false;
		}
		return SliceUtils.checkPlatform(fix, os, arch).isOK();
	}

	/**
	 * Return true if the fix supports the current os in a bit mode the offering supports.
	 */
	public static boolean checkFixSupportedPlatforms(IFix fix, IOffering offering) {
		if (supports32bits(offering) && checkSupportsSpecificPlatform(fix, Platform.getOS(), get32bitArch())) {
			return true;
		}
		return supports64bits(offering) && checkSupportsSpecificPlatform(fix, Platform.getOS(), get64bitArch());
	}

	/**
	 * Check that each fix supports the os and arch of the profile.
	 */
	public static IStatus checkFixBitModeSupportedAgainstProfile(Collection<IFix> fixes, Profile profile) {
		CicMultiStatus result = Statuses.OK.getMultiStatus();
		for (IFix fix : fixes) {
			if (!checkSupportsSpecificPlatform(fix, profile.getOS(), profile.getArch())) {
				result.add(Statuses.ERROR.get(Messages.BitModeUtils_Unsupported_Platform,
						new Object[] { fix.getName(), profile.getOS(), profile.getArch() }));
			}
		}
		return result;
	}

	/**
	 * Check that the offerings of the jobs, all going into one profile, can share one bit mode:
	 * the profile's, when its location is already fixed.
	 */
	public static IStatus checkBitnessConflictAgainstSingleProfile(List<InstallJob> jobs) {
		if (jobs.isEmpty()) {
			return Status.OK_STATUS;
		}
		List<IOfferingOrFix> offerings = new ArrayList<IOfferingOrFix>();
		for (InstallJob job : jobs) {
			if (job.getOffering() != null) {
				offerings.add(job.getOffering());
			}
		}
		Profile profile = jobs.get(0).getProfile();
		boolean newProfile = profile == null || profile.isShadow() || profile.isInstallLocationChangeable();
		return checkBitModeCompatible(offerings, newProfile ? null : profile);
	}

	/**
	 * Return true if the offerings together support both the 32 and the 64 bit mode.
	 */
	public static boolean hasBitModeChoice(IOffering[] offerings) {
		return supports32bits(offerings) && supports64bits(offerings);
	}

	/**
	 * Indicate whether the bit mode category is applicable to specified package. Return false
	 * if the current platform is 32-bit, if the package sets neither the 64-bit nor the
	 * supported platforms property, or if the package explicitly claims not to support
	 * 64-bit mode.
	 */
	public static boolean isBitModeApplicable(IOffering offering) {
		// Unlike supports64bits, this does not evaluate filters; it only needs a property to be
		// present and not "false".
		if (!CicCommonSettings.is64BitOs()) {
			return false;
		}
		
		if (isForced64bitSupport(offering)) {
			return true;
		}
		
		String supportedPlatforms = OfferingProperty.getSupportedPlatforms(offering);
		String supports64bits = OfferingProperty.getSupports64bits(offering);
		if (supports64bits ==null && supportedPlatforms == null) {
			//neither property is set
			return false;
		}

		if (CommonDef.False.equalsIgnoreCase(supports64bits)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Indicate whether the bit mode category is applicable to any of the specified packages.
	 */
	public static boolean isBitModeApplicable(IOffering[] offerings) {
		for (int i = 0; i < offerings.length; i++) {
			IOffering offering = offerings[i];
			if (isBitModeApplicable(offering)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Indicate whether the bit mode category is applicable to any of the specified actions.
	 */
	public static boolean isBitModeApplicable(Profile profile, IOffering[] offerings) {
		boolean applicable = false;
		if (isBitModeApplicable(offerings)) {
			applicable = true;
		}
		// Shadow profiles skip the installed-offering check. If only the new offerings qualify,
		// any validation error or cancel against the profile turns the category off.
		if (!profile.isShadow()) {
			if (isBitModeApplicable(profile)) {
				applicable = true;
			}
			else if (applicable) {
				//avoid problem were one is specified but not the other (e.g.,
				//profile provides arch mode but offering says no or vice versa)
				IStatus status = AgentUtil.validateCompatibleOfferings(profile, offerings);
				if (StatusUtil.isErrorOrCancel(status)) {
					applicable=false;
				}			
			}
		}
		return applicable;
	}

	/**
	 * Indicate whether the bit mode category is applicable to the specified profile.
	 */

	public static boolean isBitModeApplicable(Profile profile) {
		IOffering[] installedOfferings = profile.getInstalledOfferings();
		return isBitModeApplicable(installedOfferings);
	}
 
	
	/**
	 * Check that the specified packages, and the packages installed in their
	 * profiles, are supported by the 64-bit IM.
	 * 
	 * @return Status indicating whether the packages are supported by the 64-bit
	 *         IM.
	 */
	public static IStatus check64bitImSupported(AgentJob[] jobs) {
		if (!is64bitIM())
			return Status.OK_STATUS;

		// A linked set drops duplicate messages and keeps the order in which they were found.
		Set<String> unsupported = new LinkedHashSet<String>();

		for (AgentJob job : jobs) {
			IOffering offering = job.getOffering();
			if (offering != null) {
				// Agent and PEK offerings are exempt. The job's profile is still checked even when
				// the job has no offering.
				if (!Agent.getInstance().isAgentOffering(offering)
						&& !LicenseUtils.isPEKOffering(offering)) {
					
					String msg = (job.isModify() || job.isUninstall())
						? Messages.BitModeUtils_IM64_notSupportedByInstalledPackage
						: Messages.BitModeUtils_IM64_notSupportedByPackage;
					
					check64bitImSupported(unsupported, offering, msg);
				}
			}

			check64bitImSupportedByInstalled(unsupported, job.getProfile(), false);
		}

		return get64bitImStatus(unsupported);
	}

	
	/**
	 * Check that all installed packages, including prior installed versions,
	 * are supported by the 64-bit IM.
	 * 
	 * @return Status indicating whether a package is supported by the 64-bit IM.
	 */
	public static IStatus check64bitImSupportedByInstalled() {
		if (!is64bitIM())
			return Status.OK_STATUS;

		Set<String> unsupported = new LinkedHashSet<String>();

		Profile[] profiles = Agent.getInstance().getProfiles();
		for (Profile profile : profiles) {
			check64bitImSupportedByInstalled(unsupported, profile, true);
		}

		return get64bitImStatus(unsupported);
	}


	private static void check64bitImSupported(Set<String> unsupported, IOffering offering, String msg) {
		if (!OfferingProperty.supports64bitIm(offering)) {
			unsupported.add(NLS.bind(
					msg,
					offering.getName(),
					OfferingUtil.getDisplayableVersion(offering)));
		}
	}

	
	private static void check64bitImSupportedByInstalled(Set<String> unsupported, Profile profile, boolean allVersions) {
		String profileKind = profile.getProfileKind();
		// Self and license profiles are never checked.
		if (profileKind.equals("self") || profileKind.equals("license")) //$NON-NLS-1$ //$NON-NLS-2$
			return;

		IOffering[] installedOfferings = Agent.getInstance().getInstalledOfferings(profile);
		for (IOffering offering : installedOfferings) {
			check64bitImSupported(unsupported, offering, Messages.BitModeUtils_IM64_notSupportedByInstalledPackage);
		}

		if (!allVersions) {
			return;
		}

		for (IOffering offering : installedOfferings) {
			Version version = offering.getVersion();

			IOffering[] installedVersions = Agent.getInstance().getInstalledOfferings(profile, offering.getIdentity());
			for (IOffering vOffering : installedVersions) {
				// Installed versions other than the current one are reported as prior installed
				// packages.
				if (!version.equals(vOffering.getVersion())) {
					check64bitImSupported(unsupported, vOffering, Messages.BitModeUtils_IM64_notSupportedByPriorInstalledPackage);
				}
			}
		}
	}


	private static IStatus get64bitImStatus(Set<String> unsupported) {
		// The result is a warning, not an error, and it is also logged as a side effect.
		if (unsupported.isEmpty()) return Status.OK_STATUS;

		IStatus status = Statuses.WARNING.get(
			Messages.BitModeUtils_IM64_notSupported,
			new Object[] { Util.toString(unsupported, new Util.Formatter(", ")) } //$NON-NLS-1$
		);
		Logger.getGlobalLogger().status(status);
		return status;
	}
	
	
	private static HashSet<String> forced64bitSupport = null;
	
	/**
	 * The option is parsed once, on first use, and cached for the life of the process, so later
	 * changes to it are not seen. Entries must match the offering's versioned id exactly; empty
	 * entries from doubled commas are dropped.
	 */
	private static boolean isForced64bitSupport(IOffering offering) {
		if (forced64bitSupport==null) {
			forced64bitSupport = new HashSet<String>();
			
			//Comma-separated list of versioned offering ids forced to support 64-bit mode.
			String value = AgentUserOptions.CIC_FORCE_64_BIT_MODE.value();
			if (value!=null && value.length()>0) {
				String[] versionedIds = Util.splitString(value, ",");
				for (int i = 0; i < versionedIds.length; i++) {
					String versionedId = versionedIds[i];
					if (versionedId.length()>0) {
						forced64bitSupport.add(versionedId);
					}
				}			
			}
		}
		
		String versionedId = IdentityUtil.getVersionedId(offering);
		return forced64bitSupport.contains(versionedId);
	}

}
