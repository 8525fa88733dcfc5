/*
 * Holds the install-location choices for the console: the selected product jobs, a new profile
 * made for their offerings, and the existing product profiles, split into those the Agent
 * recommends and the rest ("invalid"). Both existing lists are built on the first call to either
 * getter. That build also fills a per-profile status map, which selectProfile reads to accept or
 * reject a profile. An accepted profile is set on every selected job, and the smallest allowed
 * install path length is stored on it. setInstallLocation then changes the location of the
 * selected profile when it is a shadow profile, restoring the old location if the change fails.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.BitModeUtils;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.console.manager.AConDataCtxt;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConDataCtxtInstLocation extends AConDataCtxt {

	private List<AbstractJob> m_selectedProductJobs;
	private Profile m_newProfile;
	private Profile[] m_recommendedExistingProfiles;
	private Profile[] m_invalidExistingProfiles;
	private Profile m_selectedProfile;

	/**
	 * Status per existing profile as reported by Agent.getRecommendedProfiles; it is filled only
	 * when the existing-profile lists are generated.
	 */
	private Map<Profile, IStatus> m_profileStatusMap;

	public ConDataCtxtInstLocation(List<? extends AbstractJob> selectedJobs) {
		this.m_selectedProductJobs = ConDataCtxtUtils.getSelectedProductJobs(selectedJobs);
		createNewProfile();
	}

	public Profile getNewProfile() {
		return this.m_newProfile;
	}

	/**
	 * The two getters share one generation step, so calling either fills both lists.
	 */
	public Profile[] getRecommendedExistingProfiles() {
		if (m_recommendedExistingProfiles == null) {
			generateExistingProfileList();
		}
		return m_recommendedExistingProfiles;
	}

	public Profile[] getInvalidExistingProfiles() {
		if (m_invalidExistingProfiles == null) {
			generateExistingProfileList();
		}
		return m_invalidExistingProfiles;
	}

	private void generateExistingProfileList() {
		Agent agent = Agent.getInstance();
		Profile[] profiles = agent.getProfiles();
		if (!hasProductProfile(profiles)) {
			this.m_recommendedExistingProfiles = new Profile[0];
			this.m_invalidExistingProfiles = new Profile[0];
		}

		getRecommendedProfiles();

		// Invalid profiles are the product or existingEclipse profiles that are not, by identity,
		// in the recommended list. For example, product profiles P1 and P2 with recommended [P1]
		// give invalid [P2].
		List<Profile> invalidProfiles = new ArrayList<Profile>();
		for (int i = 0; i < profiles.length; i++) {
			if (isProductProfile(profiles[i]) && profileIsNotRecommended(profiles[i])) {
				invalidProfiles.add(profiles[i]);
			}
		}
		m_invalidExistingProfiles = invalidProfiles.toArray(new Profile[invalidProfiles.size()]);
	}

	/**
	 * Preference order when recommended profiles exist: the one matching the default profile id,
	 * then the new profile, then the first recommended one. When none are recommended: the new
	 * profile, then the first invalid one, else null.
	 */
	public Profile getDefaultSelectedProfile() {
		if (this.m_recommendedExistingProfiles != null && this.m_recommendedExistingProfiles.length > 0) {
			Profile defaultRecommendedProfile = getDefaultExistingProfile();
			if (defaultRecommendedProfile != null) {
				return defaultRecommendedProfile;
			} else if (this.m_newProfile != null) {
				return m_newProfile;
			} else {
				return this.m_recommendedExistingProfiles[0];
			}
		} else {
			if (this.m_newProfile != null) {
				return m_newProfile;
			} else if (this.m_invalidExistingProfiles.length > 0) {
				return this.m_invalidExistingProfiles[0]; // pick the first
				// existing one
			} else {
				return this.m_newProfile; // default to null
			}
		}
	}

	public IStatus setInstallLocation(String location) {
		// Only a selected shadow profile can have its location changed; any other case returns an
		// error status.
		if (m_selectedProfile != null && m_selectedProfile.isShadow()) {
			String oldLocation = m_selectedProfile.getInstallLocation();
			// An unchanged location only repeats the bit-mode artifact check.
			if (location.equals(oldLocation)) {
				IStatus status = SharedUIUtils.checkBitModeArtifacts(m_selectedProductJobs, m_selectedProfile);
				return status;
			}
			IStatus setLocation = m_selectedProfile.setInstallLocation(location);
			// On success the profile is marked for requalification, and a non-OK bit-mode result
			// is returned in place of the set status.
			if (!StatusUtil.isErrorOrCancel(setLocation)) {
				m_selectedProfile.setNeedsRequalification();
				IStatus status = SharedUIUtils.checkBitModeArtifacts(m_selectedProductJobs, m_selectedProfile);
				if (!status.isOK()) {
					return status;
				}
			} else {

				// On error or cancel the old location is put back and the failing status is
				// returned.
				m_selectedProfile.setInstallLocation(oldLocation);
			}
			return setLocation;
		}
		return new Status(Status.ERROR, Agent.getBundleId(), Messages.InstalLocationPage_cannotSetLocation);
	}

	public boolean isProfileSelected(Profile profile) {
		if (profile == this.m_selectedProfile) {
			return true;
		}
		return false;
	}

	public Profile getSelectedProfile() {
		return m_selectedProfile;
	}

	public IStatus selectProfile(Profile profile) {
		m_selectedProfile = profile;
		// A profile missing from the status map counts as OK. An error or cancel status clears the
		// selection and is returned; any other status moves the jobs to the profile.
		IStatus status = m_profileStatusMap.get(profile);
		if (status == null) {
			status = Status.OK_STATUS;
		}

		if (!StatusUtil.isErrorOrCancel(status)) {
			return updateJobsProfile(profile);
		} else {
			m_selectedProfile = null;
		}

		return status;
	}

	public IOffering[] getSelectedProductOfferings() {
		return ConDataCtxtUtils.getSelectedProductOfferingArray(m_selectedProductJobs);
	}

	private boolean profileIsNotRecommended(Profile profile) {
		// With no recommended profiles, every profile counts as not recommended.
		if (m_recommendedExistingProfiles == null || m_recommendedExistingProfiles.length == 0) {
			return true;
		}
		for (int i = 0; i < m_recommendedExistingProfiles.length; i++) {
			if (m_recommendedExistingProfiles[i] == profile) {
				return false;
			}
		}
		return true;
	}

	public IStatus updateJobsProfile(Profile profile) {
		// The stored limit is the smallest offering limit among the jobs; limits of 60 and 40 give
		// 40. With no jobs, Integer.MAX_VALUE is stored.
		int length = Integer.MAX_VALUE;
		Collection<IFix> selectedFixes = new ArrayList<IFix>();

		for (AbstractJob job : m_selectedProductJobs) {
			job.setProfile(profile);
			IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
			if (offeringOrFix instanceof IFix) {
				selectedFixes.add((IFix) offeringOrFix);
			}

			int pathLength = PlatformUtils.getMaxInstallLocationLengthForOffering(job.getOffering());
			if (pathLength < length) {
				length = pathLength;
			}
		}
		profile.setMaxInstallLocationLength(length);

		// The bit-mode check against the profile covers only the selected fixes; without fixes the
		// result is OK.
		if (selectedFixes.size() > 0) {
			IStatus fixesCheckStatus = BitModeUtils.checkFixBitModeSupportedAgainstProfile(selectedFixes, profile);
			return fixesCheckStatus;
		}
		return Status.OK_STATUS;
	}

	private void getRecommendedProfiles() {
		// On CoreException the recommended list becomes empty, while the status map keeps whatever
		// was put in it; the monitor is closed either way.
		IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
		try {
			m_profileStatusMap = new LinkedHashMap<Profile, IStatus>();
			this.m_recommendedExistingProfiles = Agent.getInstance().getRecommendedProfiles(ConDataCtxtUtils.getSelectedProductOfferingArray(m_selectedProductJobs), m_profileStatusMap, monitor);
		} catch (CoreException e) {
			this.m_recommendedExistingProfiles = new Profile[0];
		} finally {
			monitor.done();
		}
	}

	private boolean hasProductProfile(Profile[] profiles) {
		if (profiles == null || profiles.length == 0) {
			return false;
		}
		for (int i = 0; i < profiles.length; i++) {
			Profile p = profiles[i];
			if (isProductProfile(p)) {
				return true;
			}
		}
		return false;
	}

	private boolean isProductProfile(Profile p) {
		if (p.getProfileKind().equals("product") || p.getProfileKind().equals("existingEclipse")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	private void createNewProfile() {
		if (m_selectedProductJobs.isEmpty()) {
			this.m_newProfile = null;
		}
		m_newProfile = AgentUtil.makeNewProfileForOfferings(ConDataCtxtUtils.getSelectedProductOfferingArray(m_selectedProductJobs), m_selectedProductJobs);
	}

	private Profile getDefaultExistingProfile() {
		String profileId = null;
		// The profile id comes from the first job whose profile is non-null and not the agent
		// profile. Otherwise it is the default-profile property of the offering with the shortest
		// path limit.
		for (AbstractJob job : m_selectedProductJobs) {
			Profile jobProfile = job.getProfile();
			if (jobProfile == null || jobProfile.isAgentProfile()) {
				continue;
			}
			profileId = jobProfile.getProfileId();
			break;
		}
		if (profileId == null) {
			IOffering shortestPathProductOffering = getOfferingWithShortestPath(ConDataCtxtUtils.getSelectedProductOfferingArray(m_selectedProductJobs));
			if (shortestPathProductOffering != null) {
				profileId = OfferingProperty.getDefaultProfile(shortestPathProductOffering);
			}
		}

		if (profileId != null) {
			// Recommended profiles are matched by profile id string, not identity; with no match
			// the result is null.
			for (int i = 0; i < m_recommendedExistingProfiles.length; i++) {
				if (m_recommendedExistingProfiles[i].getProfileId().equals(profileId)) {
					return m_recommendedExistingProfiles[i];
				}
			}

			return null;
		} else {
			return null;
		}
	}

	private IOffering getOfferingWithShortestPath(IOffering[] offerings) {
		int minLength = Integer.MAX_VALUE;
		IOffering offering = null;
		for (int i = 0; i < offerings.length; i++) {
			IOffering currentOffering = offerings[i];

			// Extension and PEK offerings are not considered
			if (Agent.isExtensionOffering(currentOffering)) {
				continue;
			}

			if (LicenseUtils.isPEKOffering(currentOffering)) {
				continue;
			}

			int pathLength = PlatformUtils.getMaxInstallLocationLengthForOffering(currentOffering);
			// The strict comparison keeps the first offering with the minimum, so limits 80, 50,
			// 50 choose the second. With no eligible offering the result is null.
			if (pathLength < minLength) {
				minLength = pathLength;
				offering = currentOffering;
			}
		}
		return offering;
	}

}
