package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.core.UpdateOfferingJob;
import com.ibm.cic.agent.core.sharedUI.SharedUIDependenciesCheckUtils;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.core.utils.IAgentStatusCode;
import com.ibm.cic.agent.internal.console.ConUtils;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.FixProperty;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ConDataCtxtUpdateVersionSelector extends ConDataCtxtForProfiles {

	private final IOffering[] NO_OFFERINGS = new IOffering[0];
	private final static Logger log = Logger.getLogger(ConDataCtxtUpdateVersionSelector.class);
	private final ConDataCtxtUpdate m_mainUpdateContext;
	private InstalledPackagesForProfile m_installed;

	// Available updates for installed offering
	private final Map<Profile, Map<IOffering, List<UpdateOfferingJob>>> m_availableUpdates = new HashMap<Profile, Map<IOffering, List<UpdateOfferingJob>>>();

	// The recommended update job list
	private final Map<String, UpdateOfferingJob> m_recommendedUpdateJob = new HashMap<String, UpdateOfferingJob>();

	// map to track the available fixes for a installed offering (not for the available update)
	// profile id ==> Map (installed offering --> fix jobs)
	private final Map<String, Map<IOffering, List<InstallJob>>> m_fixesForInstalledOffering = new HashMap<String, Map<IOffering, List<InstallJob>>>();

	// map to track the available recommended fixes for a installed offering (not for the available update)
	// profile id ==> Map (installed offering --> recommended fix jobs)
	private final Map<String, Map<IOffering, List<InstallJob>>> m_recommendedFixesForInstalledOffering = new HashMap<String, Map<IOffering, List<InstallJob>>>();

	// The available fixes for the remote offering update
	// the map structure is Profile ==> Map (Update offering --> Fix job)
	private final Map<String, Map<UpdateOfferingJob, List<InstallJob>>> m_fixesForUpdateOffering = new HashMap<String, Map<UpdateOfferingJob, List<InstallJob>>>();

	// The available recommended fixes for the remote offering update.
	// the map structure is Profile ==> Map (Update offering --> recommended Fix job)
	private final Map<String, Map<UpdateOfferingJob, List<InstallJob>>> m_recommendedFixesForUpdateOffering = new HashMap<String, Map<UpdateOfferingJob, List<InstallJob>>>();

	// the cache for all fix jobs
	// the map structure is Profile ==> Map (fix --> fix job)
	private final Map<String, Map<IFix, InstallJob>> m_fixToJobMap = new HashMap<String, Map<IFix, InstallJob>>();

	// the map structure is Profile ==> Map (installed Offering --> Container<Installed Offering, all
	// Fixes, recommended fixes>)
	private final Map<String, Map<IOffering, FixesForInstalledOffering>> m_installedOfferingToFixContainer = new HashMap<String, Map<IOffering, FixesForInstalledOffering>>();

	public static class FixesForInstalledOffering {

		private final IOffering installedOffering;
		private final List<InstallJob> recommendedFixes;
		private final List<InstallJob> allFixes;
		private boolean selected = false;

		public FixesForInstalledOffering(IOffering installed, List<InstallJob> recommendedFixes, List<InstallJob> allFixes) {
			this.installedOffering = installed;
			this.recommendedFixes = recommendedFixes != null ? recommendedFixes : Collections.<InstallJob> emptyList();
			this.allFixes = allFixes != null ? allFixes : Collections.<InstallJob> emptyList();
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean a_selection) {
			selected = a_selection;
		}

		public IOffering getInstalledOffering() {
			return this.installedOffering;
		}

		public List<InstallJob> getRecommendedFixes() {
			return this.recommendedFixes;
		}

		public List<InstallJob> getAllFixes() {
			return allFixes;
		}

	}

	public ConDataCtxtUpdateVersionSelector(ConDataCtxtUpdate a_mainContext) {
		m_mainUpdateContext = a_mainContext;
	}

	public IStatus prepareInstalledOfferingsInSelectedProfiles() {
		Set<Profile> selectedProfiles = m_mainUpdateContext.getSelectedProfiles().toSet();
		try {
			m_installed = new InstalledPackagesForProfile(selectedProfiles, AgentJob.AgentJobType.UPDATE_JOB);
		} catch (CoreException e) {
			// All cached results are dropped when the installed list cannot be built, so no data
			// from an earlier profile selection remains.
			m_recommendedUpdateJob.clear();
			m_availableUpdates.clear();
			m_fixesForInstalledOffering.clear();
			m_fixesForUpdateOffering.clear();
			m_recommendedFixesForInstalledOffering.clear();
			m_recommendedFixesForUpdateOffering.clear();
			m_installedOfferingToFixContainer.clear();
			return e.getStatus();
		}
		loadUpdates();
		return Status.OK_STATUS;
	}

	private void loadUpdates() {
		List<Profile> selectedProfiles = m_mainUpdateContext.getSelectedProfiles().toList();
		if (!selectedProfiles.isEmpty()) {
			IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
			try {
				monitor.beginTask(Messages.ConDataCtxtUpdateVersionSelector_SearchUpdate, IProgressMonitor.UNKNOWN);
				// For Each selected profile
				for (final Profile profile : selectedProfiles) {
					List<IOffering> installedOfferings = m_installed.getInstalledOfferings(profile);
					Map<IOffering, List<UpdateOfferingJob>> availableUpdateMap = m_availableUpdates.get(profile);
					// A profile already present in the map is skipped, so updates found in an
					// earlier call are not searched again.
					if (availableUpdateMap == null) {
						availableUpdateMap = new HashMap<IOffering, List<UpdateOfferingJob>>();
						// if there is installed offering in this profile
						if (!installedOfferings.isEmpty()) {
							Map<IIdentity, IOffering> recommended = Agent.getInstance().getRecommendedUpdates(profile, Statuses.ST.createMultiStatus(), new SubProgressMonitor(monitor, 0));
							// for each each installed offering, find all the available update for it
							// and find all the available fixes for each update.
							for (final IOffering offering : installedOfferings) {
								List<UpdateOfferingJob> updateJobList = new ArrayList<UpdateOfferingJob>();
								IOffering[] offerings = Agent.getInstance().findUpdates(profile, offering, new SubProgressMonitor(monitor, 0));

								// find all the fixes for the remote updates
								for (IOffering updateOffering : offerings) {
									UpdateOfferingJob job = new UpdateOfferingJob(profile, updateOffering, offering);
									updateJobList.add(job);

									// check whether this update represents the recommended update
									IOffering recommendedUpdate = recommended.get(offering.getIdentity());
									// Only the update that equals the recommended one for this
									// installed offering's identity is remembered, keyed by
									// identity id; a later profile with the same offering id
									// replaces the entry.
									if (recommendedUpdate != null && recommendedUpdate.equals(updateOffering)) {
										m_recommendedUpdateJob.put(offering.getIdentity().getId(), job);
									}

									List<IFix> fixesForUpdate = Agent.getInstance().findFixesForProfile(updateOffering, new SubProgressMonitor(monitor, 0), profile);
									// find all the available fixes in the repository
									if (!fixesForUpdate.isEmpty()) {
										// Fix map for this remote update. The key is UpdateOffering. The value is a list of fix jobs
										Map<UpdateOfferingJob, List<InstallJob>> offeringFixesMap = m_fixesForUpdateOffering.get(profile.getProfileId());
										if (offeringFixesMap == null) {
											offeringFixesMap = new HashMap<UpdateOfferingJob, List<InstallJob>>();
											m_fixesForUpdateOffering.put(profile.getProfileId(), offeringFixesMap);
										}
										Map<UpdateOfferingJob, List<InstallJob>> offeringRecommendedFixMap = m_recommendedFixesForUpdateOffering.get(profile.getProfileId());
										if (offeringRecommendedFixMap == null) {
											offeringRecommendedFixMap = new HashMap<UpdateOfferingJob, List<InstallJob>>();
											m_recommendedFixesForUpdateOffering.put(profile.getProfileId(), offeringRecommendedFixMap);
										}
										// get the available fixes for this remote update
										List<InstallJob> installFixJobs = offeringFixesMap.get(job);
										if (installFixJobs == null) {
											installFixJobs = new ArrayList<InstallJob>();
										}
										List<InstallJob> recommendedFixJobs = offeringRecommendedFixMap.get(job);
										if (recommendedFixJobs == null) {
											recommendedFixJobs = new ArrayList<InstallJob>();
										}
										// find out which fixes are available and populate them into installJobs and recommendedFixesJobs
										for (IFix fix : fixesForUpdate) {
											// if the fix is installed in this profile, then don't add it as available fix
											if (!isFixInstalled(fix, Agent.getInstance().getInstalledFixes(profile, updateOffering))) {
												Map<IFix, InstallJob> fixToJob = m_fixToJobMap.get(profile.getProfileId());
												if (fixToJob == null) {
													fixToJob = new HashMap<IFix, InstallJob>();
													m_fixToJobMap.put(profile.getProfileId(), fixToJob);
												}
												// One InstallJob per fix and profile is shared
												// between the update and installed-offering lists,
												// so selecting it through either list refers to the
												// same job object.
												InstallJob fixJob = fixToJob.get(fix);
												if (fixJob == null) {
													fixJob = new InstallJob(profile, fix);
													fixToJob.put(fix, fixJob);
												}
												installFixJobs.add(fixJob);
												// add the fix job to the recommended fix list if recommended
												if (FixProperty.isRecommended(fix)) {
													recommendedFixJobs.add(fixJob);
												}
											}
										}
										// sort the list based on name and version
										installFixJobs = SortUtil.sortByNameAndVersion(installFixJobs);
										offeringFixesMap.put(job, installFixJobs);
										
										recommendedFixJobs = SortUtil.sortByNameAndVersion(recommendedFixJobs);
										offeringRecommendedFixMap.put(job, recommendedFixJobs);
									}
								}
								// sort the update jobs by name and version.
								updateJobList = SortUtil.sortByNameAndVersion(updateJobList);
								availableUpdateMap.put(offering, updateJobList);

								// find all the fixes for the currently installed offerings
								// find all the available fixes in the repository for the currently installed offerings
								// find all fixes for the installed offering
								List<IFix> fixesForInstalledOffering = Agent.getInstance().findFixesForProfile(offering, new SubProgressMonitor(monitor, 0), profile);
								// create fix job for the available fixes for the currently installed offerings
								if (!fixesForInstalledOffering.isEmpty()) {
									// available fixes for the installed offerings
									// the Map key is the installed offering.
									Map<IOffering, List<InstallJob>> offeringFixesMap = m_fixesForInstalledOffering.get(profile.getProfileId());
									if (offeringFixesMap == null) {
										offeringFixesMap = new HashMap<IOffering, List<InstallJob>>();
										m_fixesForInstalledOffering.put(profile.getProfileId(), offeringFixesMap);
									}
									Map<IOffering, List<InstallJob>> offeringRecommendedFixMap = m_recommendedFixesForInstalledOffering.get(profile.getProfileId());
									if (offeringRecommendedFixMap == null) {
										offeringRecommendedFixMap = new HashMap<IOffering, List<InstallJob>>();
										m_recommendedFixesForInstalledOffering.put(profile.getProfileId(), offeringRecommendedFixMap);
									}
									// available fixes for this installed offering
									List<InstallJob> installFixJobs = offeringFixesMap.get(offering);
									if (installFixJobs == null) {
										installFixJobs = new ArrayList<InstallJob>();
									}
									// available recommended fixes for this installed offering
									List<InstallJob> recommendedFixJobs = offeringRecommendedFixMap.get(offering);
									if (recommendedFixJobs == null) {
										recommendedFixJobs = new ArrayList<InstallJob>();
									}
									// find out which fixes are available and populate them into
									// installJobs and recommendedFixesJobs
									for (IFix fix : fixesForInstalledOffering) {
										// if the fix is installed in this profile, then don't add it as available fix
										if (!isFixInstalled(fix, Agent.getInstance().getInstalledFixes(profile, offering))) {
											Map<IFix, InstallJob> fixToJob = m_fixToJobMap.get(profile.getProfileId());
											if (fixToJob == null) {
												fixToJob = new HashMap<IFix, InstallJob>();
												m_fixToJobMap.put(profile.getProfileId(), fixToJob);
											}
											InstallJob fixJob = fixToJob.get(fix);
											if (fixJob == null) {
												fixJob = new InstallJob(profile, fix);
												fixToJob.put(fix, fixJob);
											}

											installFixJobs.add(fixJob);
											// add the fix job to the recommended fix list if recommended
											if (FixProperty.isRecommended(fix)) {
												recommendedFixJobs.add(fixJob);
											}
										}
									}
									// sort the list
									installFixJobs = SortUtil.sortByNameAndVersion(installFixJobs);
									offeringFixesMap.put(offering, installFixJobs);
									recommendedFixJobs = SortUtil.sortByNameAndVersion(recommendedFixJobs);
									offeringRecommendedFixMap.put(offering, recommendedFixJobs);
								}
								// create a container object for available fixes and recommended fixes
								Map<IOffering, FixesForInstalledOffering> containerMap = m_installedOfferingToFixContainer.get(profile.getProfileId());
								if (containerMap == null) {
									containerMap = new HashMap<IOffering, FixesForInstalledOffering>();
									m_installedOfferingToFixContainer.put(profile.getProfileId(), containerMap);
								}
								FixesForInstalledOffering container = containerMap.get(offering);
								// The container is created only once, and only when the installed
								// offering has at least one available fix; an offering without
								// fixes gets no container.
								if (container == null) {
									// get the available fixes map
									List<InstallJob> allFixes = new ArrayList<InstallJob>();
									Map<IOffering, List<InstallJob>> allMap = m_fixesForInstalledOffering.get(profile.getProfileId());
									if (allMap != null) {
										allFixes = allMap.get(offering);
									}
									// if there is any available fixes
									if (allFixes != null && !allFixes.isEmpty()) {
										List<InstallJob> recommendedFixes = new ArrayList<InstallJob>();
										Map<IOffering, List<InstallJob>> recommendedMap = m_recommendedFixesForInstalledOffering.get(profile.getProfileId());
										if (recommendedMap != null) {
											recommendedFixes = recommendedMap.get(offering);
										}
										container = new FixesForInstalledOffering(offering, recommendedFixes, allFixes);
										// put it into the cache
										containerMap.put(offering, container);
									}
								}
							}
						}
						// Every profile gets an entry, even with no installed offerings, so it is
						// not searched again and later lookups find an empty map instead of null.
						m_availableUpdates.put(profile, availableUpdateMap);
					}
				}

				// Rebuilds each profile's map as a LinkedHashMap so that the offerings come out in
				// the sorter's order.
				sortAvailableUpdates();
			} finally {
				monitor.done();
			}
		}
	}

	/**
	 * Replaces each profile's map with one whose key order follows the ProfileSorter; the lists of
	 * update jobs are carried over unchanged.
	 */
	private void sortAvailableUpdates() {
		SortUtil.ProfileSorter sorter = new SortUtil.ProfileSorter();
		for (Map.Entry<Profile, Map<IOffering, List<UpdateOfferingJob>>> entry : this.m_availableUpdates.entrySet()) {
			Profile profile = entry.getKey();
			for (IOffering offering : entry.getValue().keySet()) {
				sorter.add(profile, offering);
			}
		}

		for (Profile profile : (List<Profile>) sorter.getSortedProfiles()) {
			Map<IOffering, List<UpdateOfferingJob>> sorted = new LinkedHashMap<IOffering, List<UpdateOfferingJob>>();
			Map<IOffering, List<UpdateOfferingJob>> unsorted = this.m_availableUpdates.get(profile);
			for (IOfferingOrFix oof : (List<IOfferingOrFix>) sorter.getSortedOfferings(profile)) {
				// The sorter was filled only with offering keys, so this cast holds.
				IOffering offering = (IOffering) oof;
				sorted.put(offering, unsorted.get(offering));
			}
			this.m_availableUpdates.put(profile, sorted);
		}
	}

	/**
	 * Check whether the given fix matches one of the fixes in the list.
	 * 
	 * @param fix
	 * @param fixes
	 * @return boolean
	 */
	private boolean isFixInstalled(IFix fix, IFix[] fixes) {
		for (IFix installedFix : fixes) {
			if (fix.getIdentity().equals(installedFix.getIdentity())) {
				return true;
			}
		}
		return false;
	}

	public IStatus validateSelectedUpdates(boolean isUpdateAll) {
		IStatus return_result = Status.OK_STATUS;
		IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
		try {
			monitor.beginTask(Messages.ConDataCtxtUpdateVersionSelector_ValidateMsg, IProgressMonitor.UNKNOWN);
			// check whether the selected updates support console mode
			return_result = ConUtils.checkOfferingSupportConsoleMode(getSelectedUpdateJobs().toList());

			// check whether the selected updates support current platform
			if (!StatusUtil.isErrorOrCancel(return_result))
				return_result = ConUtils.checkOfferingSupportCurrentPlatform(getSelectedUpdateJobs().toList());

			// perform the pre-check for the selected updates
			if (!StatusUtil.isErrorOrCancel(return_result)) {
				return_result = ConUtils.performPreCheck(getSelectedUpdateJobs().toList());
			}

			// validate the agent tolerance for the selected update jobs.
			if (!StatusUtil.isErrorOrCancel(return_result)) {
				return_result = SharedUIUtils.getAgentToleranceStatus(getAllSelectedJobs());
			}

			// check whether the selected updates applicable
			if (!StatusUtil.isErrorOrCancel(return_result)) {

				return_result = AgentUtil.getOfferingsApplicability(getSelectedUpdateJobs().toList(), getSelectedUpdateJobs().toArray());
				if (!StatusUtil.isErrorOrCancel(return_result)) {
					// perform checkInstall for verifying compliance
					return_result = Agent.getInstance().checkInstall(getSelectedUpdateJobs().toArray(), new SubProgressMonitor(monitor, 0));
				}
			}

			// Dependency and disk space checks run only for update all; the disk space check first
			// sets each selected update to its default features.
			if (isUpdateAll) {
				if (!StatusUtil.isErrorOrCancel(return_result)) {
					// check dependencies for selected update jobs
					List<AgentJob> allSelectedJobs = getAllSelectedJobs();
					return_result = SharedUIDependenciesCheckUtils.checkDependenciesMultiFinalProfilesPrepareUnprepare(allSelectedJobs.toArray(new AgentJob[allSelectedJobs.size()]), new SubProgressMonitor(monitor, 0));
				}

				if (!StatusUtil.isErrorOrCancel(return_result)) {

					List<UpdateOfferingJob> selectedUpdateJobs = getSelectedUpdateJobs().toList();
					for (UpdateOfferingJob job : selectedUpdateJobs) {
						IFeature[] defaultSelectedFeatures = Agent.getInstance().getDefaultFeatures(job);
						job.setFeatures(Arrays.asList(defaultSelectedFeatures));
					}
					return_result = Agent.getInstance().checkDiskSpaceInfo(selectedUpdateJobs, new SubProgressMonitor(monitor, 0));
				}

			}

		} finally {
			monitor.done();
		}

		return return_result;
	}

	public IStatus selectUpdateJob(UpdateOfferingJob updateJob, boolean validate) {
		IStatus return_value = Status.OK_STATUS;

		// unselect the update version if exist.
		unselectSimilarUpdateJob(updateJob.getOfferingOrFix());
		// unselect the fixes
		Profile profile = updateJob.getProfile();
		IOffering baseOffering = updateJob.getUpdatedOffering();
		Map<IOffering, FixesForInstalledOffering> map = this.m_installedOfferingToFixContainer.get(profile.getProfileId());
		if (map != null) {
			FixesForInstalledOffering container = map.get(baseOffering);
			if (container != null && container.isSelected()) {
				container.setSelected(false);
			}
		}
		// Preparation, sorting and validation happen only when the job was newly added; selecting
		// an already selected job returns OK without work.
		if (getSelectedUpdateJobs().addJob(updateJob)) {
			// Now we need to prepare newly added job
			IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
			try {
				monitor.beginTask(Messages.General_ConDataCtxt_PrepareAndResolve, IProgressMonitor.UNKNOWN);
				List jobsToPrepare = new ArrayList();
				jobsToPrepare.add(updateJob);
				IStatus status = SharedUIUtils.prepareAndResolveSelectedJobs(jobsToPrepare, new SubProgressMonitor(monitor, 0));
				// A failed preparation is only logged; the returned status comes from validation
				// alone.
				log.statusNotOK(status);
			} finally {
				monitor.done();
			}
			getSelectedUpdateJobs().sortByNameAndVersion();
			if (validate) {
				return_value = validateSelectedUpdates(false);
			}
		}

		return return_value;

	}

	/**
	 * Put the fixJob into the internal list of selected fix jobs for installation and prepare it. The fixJob can either be for
	 * a remote update or an installed offering.
	 * 
	 * @param fixJob
	 */
	public IStatus selectFixJob(InstallJob fixJob, boolean validate) {
		IStatus return_value = Status.OK_STATUS;
		// The status returned is always OK; preparation problems are only logged and no validation
		// is run here, despite the validate parameter.
		if (getSelectedInstallFixJobs().addJob(fixJob)) {
			// Now we need to prepare newly added job
			IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
			try {
				monitor.beginTask(Messages.General_ConDataCtxt_PrepareAndResolve, IProgressMonitor.UNKNOWN);
				List jobsToPrepare = new ArrayList();
				jobsToPrepare.add(fixJob);
				IStatus status = SharedUIUtils.prepareAndResolveSelectedJobs(jobsToPrepare, new SubProgressMonitor(monitor, 0));
				log.statusNotOK(status);
			} finally {
				monitor.done();
			}
			getSelectedInstallFixJobs().sortByNameAndVersion();
		}
		return return_value;
	}

	/**
	 * Remove the fixJob from the internal list of selected fix jobs and unload its bundles.
	 * 
	 * @param fixJob
	 */
	public void unselectInstallFixJob(InstallJob fixJob) {
		if (getSelectedInstallFixJobs().removeJob(fixJob)) {
			IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
			try {
				IOfferingOrFix oof = fixJob.getOfferingOrFix();
				ConDataCtxtUtils.unloadBundlesForOfferingOrFix(oof, monitor);
			} finally {
				monitor.done();
			}
		}
	}

	/**
	 * Remove the selected update job from the list.
	 * 
	 * @param updateJob
	 */
	private void unselectUpdateJob(UpdateOfferingJob updateJob) {
		if (getSelectedUpdateJobs().removeJob(updateJob)) {
			IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
			try {
				IOfferingOrFix oof = updateJob.getOfferingOrFix();
				ConDataCtxtUtils.unloadBundlesForOfferingOrFix(oof, monitor);
			} finally {
				monitor.done();
			}
		}
	}

	/**
	 * Toggle the selection of the passed in FixesForInstalledOffering. When selecting it, the selected update of the same
	 * installed offering is unselected. The selected updates are validated afterwards.
	 * 
	 * @param container
	 */
	public IStatus flipFixContainerSelection(FixesForInstalledOffering container) {

		if (container.isSelected()) {
			container.setSelected(false);
		} else {
			// unselect the fixes the installed offering if selected
			unselectSimilarUpdateJob(container.getInstalledOffering());
			container.setSelected(true);
		}

		return validateSelectedUpdates(false);
	}

	/**
	 * Toggle the selection of one update version.
	 */
	public IStatus flipUpdateVersionSelection(UpdateOfferingJob updateJob) {
		if (isUpdateVersionSelected(updateJob)) {
			unselectUpdateJob(updateJob);
			return validateSelectedUpdates(false);
		} else {
			return selectUpdateJob(updateJob, true);
		}
	}

	public IStatus flipFixJobSelection(InstallJob fixJob) {
		if (isFixJobSelected(fixJob)) {
			unselectInstallFixJob(fixJob);
			return validateSelectedUpdates(false);
		} else {
			return selectFixJob(fixJob, true);
		}
	}

	public IStatus setFixJobSelection(InstallJob fixJob, boolean select) {
		if (select) {
			return selectFixJob(fixJob, true);
		} else {
			unselectInstallFixJob(fixJob);
			return validateSelectedUpdates(false);
		}
	}

	/**
	 * Stops after the first match, relying on at most one selected update per offering identity.
	 */
	private void unselectSimilarUpdateJob(IOfferingOrFix oof) {
		for (UpdateOfferingJob job : getSelectedUpdateJobs().toList()) {
			if (job.getOfferingOrFix().getIdentity().equals(oof.getIdentity())) {
				unselectUpdateJob(job);
				break;
			}
		}
	}

	/**
	 * Unselect all the selected update versions
	 */
	public void unselectAllUpdateJobs() {
		for (UpdateOfferingJob job : getSelectedUpdateJobs().toList()) {
			unselectUpdateJob(job);
		}
	}

	/**
	 * Unselect all the selected fixes.
	 */
	public void unselectAllFixJobs() {
		for (InstallJob fixJob : getSelectedInstallFixJobs().toList()) {
			unselectInstallFixJob(fixJob);
		}
	}

	public boolean isUpdateVersionSelected(UpdateOfferingJob updateJob) {
		return getSelectedUpdateJobs().contains(updateJob);
	}

	public boolean isFixJobSelected(InstallJob fixJob) {
		return getSelectedInstallFixJobs().contains(fixJob);
	}

	public IOffering[] getOfferingsToUpdate() {
		Profile profile = m_mainUpdateContext.getSingleSelectedProfile();
		if (profile != null) {
			return getOfferingsToUpdate(profile);
		} else {
			return NO_OFFERINGS;
		}
	}

	public IOffering[] getOfferingsToUpdate(Profile a_profile) {

		Map<IOffering, List<UpdateOfferingJob>> map = m_availableUpdates.get(a_profile);
		if (map == null) {
			return NO_OFFERINGS;
		}
		return map.keySet().toArray(new IOffering[map.keySet().size()]);
	}

	public IStatus checkUpdateStatusOfAllProfile() {
		IStatus return_value = Status.OK_STATUS;
		List<Profile> profiles = m_mainUpdateContext.getSelectedProfiles().toList();
		for (Profile p : profiles) {
			IStatus stat = checkUpdateStatusOfSelectedProfile(p);
			// A profile that reports OK ends the loop at once and is returned as is; otherwise the
			// status with the highest severity seen so far is kept, so one profile with anything
			// to update makes the whole result OK.
			if (stat.isOK()) {
				return stat;
			}
			if (stat.getSeverity() > return_value.getSeverity()) {
				return_value = stat;
			}
		}

		return return_value;
	}

	public IStatus checkUpdateStatusOfSelectedProfile(Profile a_profile) {
		String profileId = a_profile.getProfileId();
		Map<IOffering, List<UpdateOfferingJob>> updateMap = m_availableUpdates.get(a_profile);
		Map<IOffering, List<InstallJob>> fixMap = m_fixesForInstalledOffering.get(profileId);
		// UPDATE_ERROR_NO_OFFERING_TO_UPDATE when the profile has neither updates nor fixes;
		// UPDATE_ERROR_NO_UPDATES_AVAILABLE when the maps exist but every list in them is empty.
		if (updateMap == null && fixMap == null) {
			return Statuses.ERROR.get(IAgentStatusCode.UPDATE_ERROR_NO_OFFERING_TO_UPDATE, Messages.PageUpdate_Pkg_NoOfferingsToUpdate);
		} else if (updateMap != null) {
			Collection<List<UpdateOfferingJob>> offeringJobLists = updateMap.values();
			for (List<UpdateOfferingJob> list : offeringJobLists) {
				if (!list.isEmpty()) {
					return Status.OK_STATUS;
				}
			}
		}

		if (fixMap != null) {
			Collection<List<InstallJob>> fixJobLists = fixMap.values();
			for (List<InstallJob> list : fixJobLists) {
				if (!list.isEmpty()) {
					return Status.OK_STATUS;
				}
			}
		}
		return Statuses.ERROR.get(IAgentStatusCode.UPDATE_ERROR_NO_UPDATES_AVAILABLE, Messages.PageUpdate_Pkg_NoUpdatesForOfferings);
	}

	/**
	 * Unselect all the fixes and updates that are not recommended
	 * 
	 * @return
	 */
	public IStatus unselectAllJobsButRecommended() {
		Collection<UpdateOfferingJob> allRecommendedJobs = m_recommendedUpdateJob.values();
		// find all the offering to unselect
		List<UpdateOfferingJob> toUnselect = new ArrayList<UpdateOfferingJob>();
		for (UpdateOfferingJob ouj : getSelectedUpdateJobs().toList()) {
			boolean found = false;
			for (UpdateOfferingJob oujToKeep : allRecommendedJobs) {
				// Identity comparison, not equals: a selected job is kept only if it is the very
				// job object stored as recommended in the load step.
				if (ouj == oujToKeep) {
					found = true;
					break;
				}
			}

			if (!found) {
				toUnselect.add(ouj);
			}
		}
		for (UpdateOfferingJob ouj : toUnselect) {
			unselectUpdateJob(ouj);
		}
		// Once any update was unselected, the fix containers are left as they are and the
		// remaining selection is validated instead.
		if (!toUnselect.isEmpty()) {
			return validateSelectedUpdates(false);
		}
		// find all the containers that are not for the updates
		Map<IOffering, FixesForInstalledOffering> maps = m_installedOfferingToFixContainer.get(m_mainUpdateContext.getSingleSelectedProfile().getProfileId());
		if (maps == null) {
			return Status.OK_STATUS;
		}
		Collection<FixesForInstalledOffering> values = maps.values();
		for (FixesForInstalledOffering container : values) {
			// A selected container is dropped when its offering has a recommended update, or when
			// it holds no recommended fixes.
			if (container != null && container.isSelected()) {
				String installedOfferingId = container.getInstalledOffering().getIdentity().getId();
				UpdateOfferingJob recommendedUpdate = m_recommendedUpdateJob.get(installedOfferingId);
				if (recommendedUpdate != null) {
					container.setSelected(false);
				} else {
					List<InstallJob> recommendedFixes = container.getRecommendedFixes();
					if (recommendedFixes.isEmpty()) {
						container.setSelected(false);
					}
				}
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * Select all the recommended updates and fixes
	 * 
	 */
	public IStatus selectAllRecommended() {
		// for update_all, build out the recommended fixes and updates
		if (m_mainUpdateContext.isUpdateAllRequested()) {
			// need to clear out the fix selection first.
			boolean hasRecommendedUpdateOrFix = false;
			// Fix selections are cleared first so that only recommended fixes remain selected
			// after this step.
			unselectAllFixJobs();
			Collection<UpdateOfferingJob> allRecommendedJobs = m_recommendedUpdateJob.values();
			for (UpdateOfferingJob uoJ : allRecommendedJobs) {
				// Only a recommended update or a recommended fix of an offering without a
				// recommended update counts; without either, an error is returned.
				if (!hasRecommendedUpdateOrFix) {
					hasRecommendedUpdateOrFix = true;
				}
				selectUpdateJob(uoJ, false);
			}

			// select all the recommended update fixes
			List<Profile> selectedProfiles = m_mainUpdateContext.getSelectedProfiles().toList();
			for (Profile profile : selectedProfiles) {
				List<IOffering> installedOfferings = m_installed.getInstalledOfferings(profile);
				for (IOffering installedOffering : installedOfferings) {

					UpdateOfferingJob updateOfferingJob = m_recommendedUpdateJob.get(installedOffering.getIdentity().getId());
					// find all the fixes for the update that include this installed offering
					if (updateOfferingJob != null) {
						// For an offering with a recommended update, the recommended fixes of that
						// update are selected instead of those of the installed offering.
						Map<UpdateOfferingJob, List<InstallJob>> map = m_recommendedFixesForUpdateOffering.get(profile.getProfileId());
						if (map != null) {
							List<InstallJob> recommendedFixes = map.get(updateOfferingJob);
							if (recommendedFixes != null && recommendedFixes.size() > 0) {
								for (InstallJob fixJob : recommendedFixes) {
									selectFixJob(fixJob, false);
								}
							}
						}
					} else {
						// select all the fixes for the installed offering
						Map<IOffering, List<InstallJob>> map = m_recommendedFixesForInstalledOffering.get(profile.getProfileId());
						if (map != null) {
							List<InstallJob> recommendedFixJob = map.get(installedOffering);
							if (recommendedFixJob != null && recommendedFixJob.size() > 0) {
								for (InstallJob fixJob : recommendedFixJob) {
									if (!hasRecommendedUpdateOrFix) {
										hasRecommendedUpdateOrFix = true;
									}
									selectFixJob(fixJob, false);
								}
							}
						}
					}
				}
			}
			if (!hasRecommendedUpdateOrFix) {
				return Statuses.ST.ERROR_STATUS.get(com.ibm.cic.agent.core.sharedUI.Messages.NoValidRecommendedUpdates);
			}
		} else {
			// for normal including recommended case, only select the recommended one if it exists.
			IOffering[] offerings = getOfferingsToUpdate();
			for (IOffering of : offerings) {
				// find the recommended update job if exists, otherwise find the recommended containers
				UpdateOfferingJob uoJ = m_recommendedUpdateJob.get(of.getIdentity().getId());
				// if found the recommended update, then select it.
				if (uoJ != null) {
					selectUpdateJob(uoJ, false);
				} else {
					// Without a recommended update, the offering's fix container is selected, if
					// it has recommended fixes.
					selectRecommendedFixContainer(m_mainUpdateContext.getSingleSelectedProfile(), of);
				}
			}
		}
		// validate and then return status
		return validateSelectedUpdates(m_mainUpdateContext.isUpdateAllRequested());
	}

	private void selectRecommendedFixContainer(Profile profile, IOffering offering) {
		// map for the installed offering to the fix container
		Map<IOffering, FixesForInstalledOffering> map = this.m_installedOfferingToFixContainer.get(profile.getProfileId());
		if (map != null) {
			FixesForInstalledOffering container = map.get(offering);
			if (container != null && !container.isSelected()) {
				List<InstallJob> recommendedFixes = container.getRecommendedFixes();
				if (!recommendedFixes.isEmpty())
					container.setSelected(true);
			}
		}
	}

	/**
	 * Get the selected Offering jobs with available fixes.
	 * 
	 * @return offering job list that has available fixes.
	 */
	public List<UpdateOfferingJob> getSelectedOfferingJobWithFix(boolean recommendedOnly) {
		List<UpdateOfferingJob> return_result = new ArrayList<UpdateOfferingJob>();

		List<UpdateOfferingJob> selectedUpdates = getSelectedUpdateJobs().toList();
		for (UpdateOfferingJob updateJob : selectedUpdates) {
			List<InstallJob> fixes = getAvailableFixJobsForUpdate(updateJob, recommendedOnly);
			if (fixes != null && fixes.size() > 0) {
				return_result.add(updateJob);
			}
		}
		return return_result;
	}

	/**
	 * Get all fix for the selected updates or updates in the selected container. If recommended is true, only return the
	 * recommended fixes.
	 * 
	 * @param recommended
	 * @return
	 */
	public List<InstallJob> getFixesForSelectedOfferingNUpdate(boolean recommended) {
		List<InstallJob> return_value = new ArrayList<InstallJob>();
		List<UpdateOfferingJob> updates = getSelectedOfferingJobWithFix(recommended);
		for (UpdateOfferingJob updateJob : updates) {
			List<InstallJob> fixes = getAvailableFixJobsForUpdate(updateJob, recommended);
			if (fixes != null && fixes.size() > 0) {
				return_value.addAll(fixes);
			}
		}
		List<FixesForInstalledOffering> containers = getSelectedFixContainer();
		for (FixesForInstalledOffering container : containers) {
			// Fixes of selected containers are added without removing duplicates that also come
			// from a selected update.
			List<InstallJob> fixes = recommended ? container.getRecommendedFixes() : container.getAllFixes();
			return_value.addAll(fixes);
		}
		return return_value;
	}

	/**
	 * Select the fixes for the updates to or update container that are recommended. If not recommended, unselect it.
	 * 
	 */
	public void selectRecommendedFixes() {
		// Every fix of the selected updates and containers ends up selected when recommended and
		// unselected otherwise.
		List<InstallJob> allFixes = getFixesForSelectedOfferingNUpdate(false);

		List<InstallJob> allRecommendedFixes = getFixesForSelectedOfferingNUpdate(true);

		for (InstallJob job : allFixes) {
			if (allRecommendedFixes.contains(job)) {
				selectFixJob(job, false);
			} else {
				unselectInstallFixJob(job);
			}
		}

	}

	/**
	 * Unselect all the non-recommended fixes for the selected updates or selected fix containers
	 */
	public void unselectNonRecommendedFixJobs() {
		List<InstallJob> allFixes = getFixesForSelectedOfferingNUpdate(false);
		List<InstallJob> allRecommendedFixes = getFixesForSelectedOfferingNUpdate(true);

		for (InstallJob job : allFixes) {
			if (!allRecommendedFixes.contains(job)) {
				unselectInstallFixJob(job);
			}
		}

	}

	/**
	 * Get the UpdateOfferingJobs available for the given installed offering in the selected profile.
	 * 
	 * @param offeringToUpdate
	 * @param recommendedOnly
	 *            - a flag indicates whether to return the recommended updates only.
	 * @return the available UpdateOfferingJobs for the installed offering.
	 */
	public UpdateOfferingJob[] getAvailableOfferingJobs(IOffering offeringToUpdate, boolean recommendedOnly) {
		UpdateOfferingJob[] return_value = new UpdateOfferingJob[0];
		Profile profile = m_mainUpdateContext.getSingleSelectedProfile();
		if (recommendedOnly) {
			UpdateOfferingJob recommendedUpdate = m_recommendedUpdateJob.get(offeringToUpdate.getIdentity().getId());
			if (recommendedUpdate != null) {
				return_value = new UpdateOfferingJob[] { recommendedUpdate };
			}
		} else {
			// Assumes the single selected profile was loaded and that the offering is a key of its
			// map.
			List<UpdateOfferingJob> availableJobList = m_availableUpdates.get(profile).get(offeringToUpdate);
			return_value = availableJobList.toArray(new UpdateOfferingJob[availableJobList.size()]);
		}
		return return_value;
	}

	/**
	 * Get the available fix jobs for the given update or updateOffering
	 * 
	 * @param update
	 * @param recommendedOnly
	 * @return list of available fixes or recommended fixes for the given update job.
	 */
	public List<InstallJob> getAvailableFixJobsForUpdate(UpdateOfferingJob update, boolean recommendedOnly) {
		List<InstallJob> return_value = new ArrayList<InstallJob>();
		// Looks only in the single selected profile; the returned list is a new copy, so changing
		// it does not touch the cache.
		Profile profile = m_mainUpdateContext.getSingleSelectedProfile();
		Map<UpdateOfferingJob, List<InstallJob>> map = null;
		if (recommendedOnly) {
			map = m_recommendedFixesForUpdateOffering.get(profile.getProfileId());

		} else {
			map = m_fixesForUpdateOffering.get(profile.getProfileId());
		}
		if (map != null) {
			List<InstallJob> fixes = map.get(update);
			if (fixes != null) {
				return_value.addAll(fixes);
			}
		}
		return return_value;

	}

	/**
	 * 
	 * @param installedOffering
	 * @return list of available fixes or recommended fixes for the installed offering.
	 */
	public List<InstallJob> getAvailableFixJobs(IOffering installedOffering, boolean recommendedOnly) {
		List<InstallJob> return_value = new ArrayList<InstallJob>();
		Profile profile = m_mainUpdateContext.getSingleSelectedProfile();
		Map<IOffering, List<InstallJob>> map = null;
		if (recommendedOnly) {
			map = m_recommendedFixesForInstalledOffering.get(profile.getProfileId());
		} else {
			map = m_fixesForInstalledOffering.get(profile.getProfileId());
		}
		if (map != null) {
			List<InstallJob> fixes = map.get(installedOffering);
			if (fixes != null) {
				return_value.addAll(fixes);
			}
		}
		return return_value;

	}

	public JobListManager<InstallJob> getSelectedInstallFixJobs() {
		return m_mainUpdateContext.getSelectedInstallFixJobs();
	}

	public JobListManager<UpdateOfferingJob> getSelectedUpdateJobs() {
		return m_mainUpdateContext.getSelectedJobs();
	}

	public List<AgentJob> getAllSelectedJobs() {
		return m_mainUpdateContext.getAllSelectedJobs();
	}

	public boolean hasSelectedNonRecommendedFix() {
		for (InstallJob fixInstallJob : getSelectedInstallFixJobs().getSelectedFixJobs()) {
			if (!FixProperty.isRecommended(fixInstallJob.getFix())) {
				return true;
			}
		}
		return false;
	}

	public FixesForInstalledOffering getInstalledOfferingFixContainer(IOffering offering) {
		Map<IOffering, FixesForInstalledOffering> map = m_installedOfferingToFixContainer.get(m_mainUpdateContext.getSingleSelectedProfile().getProfileId());
		if (map != null) {
			return map.get(offering);
		}
		return null;
	}

	public List<FixesForInstalledOffering> getSelectedFixContainer() {
		List<FixesForInstalledOffering> return_result = new ArrayList<ConDataCtxtUpdateVersionSelector.FixesForInstalledOffering>();

		// Uses the single selected profile; a profile without containers gives an empty list.
		Map<IOffering, FixesForInstalledOffering> map = m_installedOfferingToFixContainer.get(m_mainUpdateContext.getSingleSelectedProfile().getProfileId());
		if (map != null) {
			Collection<FixesForInstalledOffering> collection = map.values();
			for (FixesForInstalledOffering container : collection) {
				if (container != null && container.isSelected()) {
					return_result.add(container);
				}
			}
		}

		return return_result;
	}
}
