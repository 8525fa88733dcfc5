/*
 * Builds a response file that reproduces what is already installed, adding profile awareness to
 * the generic generator. doGenerate walks every non-agent profile in the install registry, or only
 * the selected one, and keeps each profile's offerings and fixes that pass the package filter. For
 * each kept profile it then writes repositories, an install location variable, the profile's user
 * data through GenProfileData, and the install entries, in that order. The packages map ties each
 * requested package to a profile, so filtering for one profile drops packages requested for
 * another.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.custompanel.api.CustomPanelWrapper;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.core.sharedUI.TemplateCommonCustomPanelFactory;
import com.ibm.cic.agent.core.sharedUI.TemplateOfferingCustomPanelFactory;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.internal.repository.RepositoryInfo;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.MapList;
import com.ibm.cic.common.core.utils.MapMap;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

public class ResponseFileFromInstall extends ResponseFileGenerator {

	/**
	 * Maps a requested identity and version to the profile it was requested for. Only
	 * addPackage(Profile, ...) fills it, and filterPackages reads it to keep a package out of
	 * other profiles.
	 */
	private final MapMap<IIdentity, Version, Profile> packages = MapMap
			.newHashHash();
	/**
	 * When set, only this profile is included, compared by reference, and missing-package errors
	 * name its install location; null means every non-agent profile.
	 */
	private Profile profile = null;

	public ResponseFileFromInstall() {
		// The registry's cache location becomes the shared location only when the registry reports
		// one; a null location leaves the builder untouched.
		String sharedLocation = InstallRegistry.getInstance()
				.getCacheLocation();
		if (sharedLocation != null) {
			rfb.sharedLocation(sharedLocation);
		}
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public void addPackage(Profile p, IIdentity id, Version version) {
		// Registers the request with the base class as well, so base filtering and the final
		// missing-package check both see it.
		super.addPackage(id, version);
		packages.put(id, version, p);
	}

	/**
	 * Applies the base filter first, which handles the agent offering and requested versions. It
	 * then drops any package whose exact identity and version were requested for a different
	 * profile; a package with no recorded owner is kept.
	 */
	private <T extends IOfferingOrFix> Collection<T> filterPackages(
			Profile target, T[] pkgs) {
		List<T> result = new ArrayList<T>(pkgs.length);
		for (T pkg : super.filterPackages(pkgs)) {
			IIdentity id = pkg.getIdentity();
			Profile owner = packages.get(id, pkg.getVersion());
			if (owner != null && !owner.equals(target)) {
				// Not for this profile
				continue;
			}
			result.add(pkg);
		}
		return result;
	}

	@Override
	protected void doGenerate() {
		// Works in two passes: the first settles which profiles have anything to write, so the
		// second knows whether several profiles exist and each install location variable needs a
		// profile suffix.
		List<Profile> profiles = new ArrayList<Profile>();
		MapList<Profile, IOffering> offeringGroups = MapList.newMapList();
		MapList<Profile, IFix> fixGroups = MapList.newMapList();

		for (Profile p : InstallRegistry.getInstance().getProfiles()) {
			InstallRegistry.ProfileInstallRegistry registry = p.getInstallRegistry();
			if (includeProfile(p)) {
				Collection<IOffering> offerings = filterPackages(p,
						registry.getInstalledOfferings());
				Collection<IFix> fixes = filterPackages(p,
						registry.getInstalledFixes());
				// Profiles left with neither offerings nor fixes are skipped, which guarantees
				// that the collection given to profile below is never empty.
				if (!offerings.isEmpty() || !fixes.isEmpty()) {
					profiles.add(p);
					offeringGroups.addAll(p, offerings);
					fixGroups.addAll(p, fixes);
				}
			}
		}

		for (Profile p : profiles) {
			InstallRegistry.ProfileInstallRegistry registry = p.getInstallRegistry();
			List<IOffering> offerings = offeringGroups.get(p);
			List<IFix> fixes = fixGroups.get(p);
			addRepos(registry);
			// Falls back to the fixes only when the profile has no offerings. The base method
			// reads the first element when it gets a single package, so it needs a non-empty
			// collection, which the first pass guarantees.
			profile(p.getProfileId(), p.getInstallLocation(),
					profiles.size() > 1, offerings.isEmpty() ? fixes
							: offerings);

			new GenProfileData(rfb, p, offerings).perform();

			for (IOffering offering : offerings) {
				// Each offering is installed with the features the registry reports as installed
				// for it, and this also marks it as included for the base class checks.
				install(offering, registry.getInstalledFeatures(offering));
			}
			for (IFix fix : fixes) {
				install(fix);
			}
		}
	}

	@Override
	protected IStatus missingPackageError(String idv) {
		// With a selected profile, the error message also names that profile's install location.
		return profile == null ? Statuses.ERROR.get(
				Messages.AbstractCommand_PackageIsNotInstalled,
				new Object[] { idv }) : Statuses.ERROR.get(
				Messages.AbstractCommand_PackageIsNotInstalledAtDirectory,
				new Object[] { idv, profile.getInstallLocation() });
	}

	@Override
	protected IStatus nothingIncludedError() {
		return Statuses.ERROR
				.get(Messages.GenerateResponseFileCommand_No_Packages_Installed);
	}

	private boolean includeProfile(Profile p) {
		// The agent's own profile is always excluded, even when it is the selected one.
		if (!p.isAgentProfile() && (this.profile == null || this.profile == p)) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the repository recorded for every installed version of each installed offering, in the
	 * reverse of the order the registry returns those versions. It then adds the repository of
	 * each installed fix.
	 */
	private void addRepos(InstallRegistry.ProfileInstallRegistry registry) {
		for (IOffering offering : registry.getInstalledOfferings()) {
			List<IOffering> vers = Util.reverse(Arrays.asList(registry
					.getInstalledOfferings(offering.getIdentity())));
			for (IOffering offeringVersion : vers) {
				addRepo(registry.getInstalledRepositoryInfo(offeringVersion));
			}
		}

		for (IFix fix : registry.getInstalledFixes()) {
			addRepo(registry.getInstalledRepositoryInfo(fix));
		}
	}

	private void addRepo(String repoInfo) {
		if (repoInfo != null) {
			// Entries with no stored repository info are skipped; otherwise only the deserialized
			// location goes into the builder.
			rfb.repository(RepositoryInfo.deserialize(repoInfo).getLocation());
		}
	}

	/**
	 * Emits all non-default profile user data.
	 * <p>
	 * Profile data is partitioned into non-user data, common user data and
	 * offering-specific groups.
	 */
	private static class GenProfileData {
		private final ResponseFileBuilder rfb;
		private final List<IOffering> offerings;
		/**
		 * Values of user-settable properties that differ from their defaults, kept in the
		 * profile's own key order.
		 */
		private final Map<String, String> dataValues;
		/**
		 * Panel descriptions keyed by profile key. The map is empty when the panels could not be
		 * prepared, and then every value is written unmasked and without a description.
		 */
		private final Map<String, TemplateCustomPanel.AbstractUserData> allUserData;

		GenProfileData(ResponseFileBuilder rfb, Profile p,
				List<IOffering> offerings) {
			this.rfb = rfb;
			this.offerings = offerings;
			dataValues = getUserDataValues(p);
			allUserData = getUserDataDescriptions(p, offerings);
		}

		void perform() {
			// Groups are written in a fixed order: non-user data, then common user data, then one
			// group per offering in list order.
			perform(ProfileDataGroup.NON_USER_DATA);
			perform(ProfileDataGroup.COMMON_USER_DATA);
			for (IOffering offering : offerings) {
				perform(ProfileDataGroup.offeringData(offering));
			}
		}

		/**
		 * Every non-sensitive value is offered to every group and each group takes only its own
		 * keys, so each key is written exactly once.
		 */
		private void perform(ProfileDataGroup group) {
			// Values whose key has a sensitive description are skipped here; a key with no
			// description counts as non-sensitive.
			for (Map.Entry<String, String> entry : dataValues.entrySet()) {
				TemplateCustomPanel.AbstractUserData userData = allUserData.get(entry.getKey());
				if (userData == null || !userData.isSensitive()) {
					profileData(group, entry.getKey(), entry.getValue());
				}
			}
			for (Map.Entry<String, TemplateCustomPanel.AbstractUserData> entry : allUserData
					.entrySet()) {
				// Sensitive keys are taken from the descriptions, not from dataValues, so such a
				// key appears masked even when the profile holds no value for it.
				if (entry.getValue().isSensitive()) {
					// Sensitive values are masked
					profileData(group, entry.getKey(), "****"); //$NON-NLS-1$
				}
			}
		}

		private void profileData(ProfileDataGroup group, String key, String value) {
			// Each group writes only the keys that matchesData assigns to it.
			if (!group.matchesData(key)) {
				return;
			}
			rfb.profileData(key, value);
			// The group's heading is written on its first matching key only, so a group that
			// matches no keys leaves no heading.
			group.emitComment(rfb);

			TemplateCustomPanel.AbstractUserData userData = allUserData.get(key);
			if (userData != null) {
				String description = userData.getDescription();
				if (description != null) {
					rfb.comment(description);
				}
			}
		}

		private static Map<String, String> getUserDataValues(Profile p) {
			LinkedProperties properties = p.getAllData();
			Map<String, String> result = new LinkedHashMap<String, String>(
					properties.size());
			for (String key : properties.getPropertyKeys()) {
				if (Profile.isUserSettableProperty(key) && !p.hasDefaultValue(key)) {
					result.put(key, properties.getProperty(key));
				}
			}
			return result;
		}

		private static Map<String, TemplateCustomPanel.AbstractUserData> getUserDataDescriptions(
				Profile p, List<IOffering> offerings) {
			TemplateCommonCustomPanelFactory commonFactory = TemplateCommonCustomPanelFactory
					.getInstance();
			TemplateOfferingCustomPanelFactory offeringFactory = TemplateOfferingCustomPanelFactory
					.getInstance();

			try {
				StatusUtil.throwIfError(SharedUIUtils.prepareOfferingsAndFixes(
						offerings, null));

				Map<String, TemplateCustomPanel.AbstractUserData> map = new HashMap<String, TemplateCustomPanel.AbstractUserData>();
				// Creates one install job per offering for this profile and gives the same jobs to
				// both panel factories.
				AgentJob[] jobs = new AgentJob[offerings.size()];
				for (int i = 0; i < offerings.size(); ++i) {
					jobs[i] = new InstallJob(p, offerings.get(i));
				}
				for (CustomPanelWrapper panel : Util.splice(
						commonFactory.createCustomPanelTemplates(jobs),
						offeringFactory.createCustomPanelTemplates(jobs))) {
					for (TemplateCustomPanel.AbstractUserData userData : panel.getProfileUserData()) {
						// Each entry is keyed by the panel's profile key for the data id; a later
						// panel with the same key replaces the earlier entry.
						map.put(panel.getProfileKey(userData.getId()), userData);
					}
				}
				return map;
			} catch (CoreException e) {
				// A preparation or panel failure is logged, not thrown, and generation goes on
				// without descriptions.
				Logger.getLogger().status(e.getStatus());
				return Collections.emptyMap();
			}
		}

		/**
		 * A section of profile data. The two shared instances cover non-user and common user data,
		 * and offeringData makes one group per offering, whose id is that offering's id.
		 */
		private static class ProfileDataGroup {
			static final ProfileDataGroup NON_USER_DATA = new ProfileDataGroup(
					"non user data", null); //$NON-NLS-1$

			static final ProfileDataGroup COMMON_USER_DATA = new ProfileDataGroup(
					"common user data", //$NON-NLS-1$
					Messages.ResponseFileFromRepositories_Common_Data_Label);

			static ProfileDataGroup offeringData(IOffering offering) {
				return new ProfileDataGroup(offering.getIdentity().getId(),
						NLS.bind(
								Messages.ResponseFileFromRepositories_Data_For_Offering_Label,
								offering.getName()));
			}

			private final String id;
			/**
			 * Heading comment, cleared once written; the non-user group has none.
			 */
			private String comment = null;

			private ProfileDataGroup(String id, String comment) {
				this.id = id;
				this.comment = comment;
			}

			/**
			 * A key outside user data belongs only to the non-user group, and user data with no
			 * offering id belongs only to the common group. Any other key belongs to the group
			 * whose id equals the key's offering id.
			 */
			public boolean matchesData(String key) {
				if (!Profile.isUserData(key)) {
					return this == NON_USER_DATA;
				}
				String offeringId = Profile.getUserDataOfferingId(key);
				if (offeringId == null) {
					return this == COMMON_USER_DATA;
				}
				return offeringId.equals(id);
			}

			public void emitComment(ResponseFileBuilder rfb) {
				if (comment != null) {
					rfb.comment(comment);
					// Clearing the comment means this object writes its heading at most once.
					comment = null;
				}
			}
		}
	}

}
