/*
 * Runs installs, uninstalls, modifies and rollbacks of offerings and fixes into profiles, and
 * prepares agent bundles into a separate cache. The public install and uninstall entry points
 * first add uninstall jobs for fixes that will no longer apply and sort the jobs. They then call
 * every adaptor's pre-session hook and run each job through performJob, which expands the job into
 * context trees, lets adaptors qualify it, gathers artifacts into the default CacheManager, drives
 * the Engine tree by tree and saves the install registry. collect and checkJobs repeat the
 * expansion ahead of time: the first to gather files early, the second to report problems without
 * running anything. The collected and disableCancel fields hold per-session state, and sizeCache
 * holds computed sizes until a successful job clears it.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.CacheManager;
import com.ibm.cic.agent.core.Engine;
import com.ibm.cic.agent.core.IInstallAdaptor;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.InstallContextTree;
import com.ibm.cic.agent.core.InstallTransaction;
import com.ibm.cic.agent.core.InstallationContextTree;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.UserFeedback;
import com.ibm.cic.agent.core.internal.expander.ExpansionResult;
import com.ibm.cic.agent.internal.core.history.HistoryStore;
import com.ibm.cic.agent.internal.core.history.IActivity;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitContainer;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.IncludedShareableEntity;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.model.InstallationContextScope;
import com.ibm.cic.common.core.model.PredefinedSelectors;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.internal.InstallationContext;
import com.ibm.cic.common.core.model.utils.MaxInstallSizeInfo;
import com.ibm.cic.common.core.model.utils.MaxInstallSizeUtil;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.model.validation.ValidationService;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Coordinates installation and uninstallation of offerings and fixes.
 */
public class Director {
	/**
	 * Static so the static nested helpers (InstallContextMerger, Util) can log through the same
	 * logger as the instance methods.
	 */
	private static final Logger log = Logger.getLogger(Director.class, AgentActivator.getDefault());
	/**
	 * Debug-only logger for size computation; getSizeInfo brackets its work between slog.start and
	 * slog.stop.
	 */
	private static final Logger slog = Logger.getLoggerUsingDebug("com.ibm.cic.agent.core/debug/Director/sizes"); //$NON-NLS-1$


	/**
	 * Created unstarted by the constructor; start and stop pass straight to it, and every unit
	 * install or uninstall below goes through it.
	 */
	private Engine engine;
	/**
	 * False until setValidating(true); when set, the per-job install validates each offering
	 * before it expands or runs it.
	 */
	private boolean shouldValidate;
	/**
	 * Supplies the event manager, history store, skip-install flag and resolve step used during a
	 * session.
	 */
	private Agent agent;

	/**
	 * Created lazily by getSizeInfo and dropped (set to null) by performJob after a successful run
	 * and by saveInstallRegistry, because installed state changes the sizes it holds.
	 */
	private SizeCache sizeCache = null;

	// artifacts collected and the cancel control of the running install or uninstall session
	private Agent.IAssignedArtifacts collected;
	/**
	 * Both stay null outside the four-argument install and uninstall; performJob reads them, so
	 * with collected null it gathers artifacts itself for every job.
	 */
	private Agent.IDisableCancel disableCancel;

	/**
	 * The engine is only constructed here; start must be called for it to be started.
	 */
	public Director(Agent agent) {
		this.agent = agent;
		this.engine = new Engine();
		this.shouldValidate = false;
	}

	/**
	 * Returns the engine's own start status unchanged.
	 */
	public IStatus start() {
		return engine.start();
	}

	public IStatus stop() {
		return engine.stop();
	}

	/**
	 * Takes effect for jobs installed after the call; uninstalls don't validate.
	 */
	public void setValidating(boolean value) {
		this.shouldValidate = value;
	}

	/**
	 * Fills profileSize and cacheSize in place for the given jobs, expanding each job as an
	 * install and summing the sizes of the target IUs that aren't already held in the default
	 * cache. Results are memoised per job list in sizeCache, so a repeated call with equal jobs
	 * copies the stored sizes and returns without expanding.
	 */
	public void getSizeInfo(AgentJob[] jobs, SizeInfo profileSize, MaxInstallSizeInfo cacheSize,
			IProgressMonitor monitor) {
		// On a cache hit the monitor is returned without beginTask or done being called on it.
		if (sizeCache == null)
			sizeCache = new SizeCache();
		if (sizeCache.get(jobs, profileSize, cacheSize))
			return;
		slog.start(slog.debug("getSizeInfo: {0}", (Object) jobs)); //$NON-NLS-1$

		// One slice per job plus one for listing cached artifacts; the extra slice is consumed by
		// pm.done. Example: 3 jobs give 5 slices, 4 of which are taken with next().
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, jobs.length + 2);
		// A set, so an IU reached by several jobs is counted once.
		Set allIUs = new HashSet();
		for (int i = 0; i < jobs.length; i++) {
			AgentJob job = jobs[i];
			// Three equal steps per job: expansion, modify pairs, and collecting the target IUs.
			SplitProgressMonitor pm2 = new SplitProgressMonitor(pm.next(), 3);
			IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
			Profile profile = job.getProfile();
			// An unresolved offering or fix has no assembly to expand; it is logged and skipped,
			// and its progress slice is left unused.
			if (offeringOrFix.getAssembly() == null) {
				log.error(Messages.Director_Offering_Or_Fix_Is_Not_Resolved, offeringOrFix);
				continue;
			}
			// Features are adjusted the same way install adjusts them, so the sizes cover the
			// installed features merged in for a reinstall.
			IFeature[] features = OfferingUtil.toFeaturesAsArray(Util.adjustInstallFeatures(job));
			SelectorExpander expander = new SelectorExpander(profile, offeringOrFix, features,
					true);

			expander.expand(pm2.next());
			// For an installed offering whose predefined selectors changed, this adds the pairs
			// that the selector change brings in or drops.
			addModifyIUs(expander, pm2.next());

			IProgressMonitor sub = pm2.next();
			InstallableUnitPair.List pairs = expander.getAllIUPairs();
			sub.beginTask(null, pairs.size());
			for (Iterator j = pairs.iterator(); j.hasNext();) {
				InstallableUnitPair pair = (InstallableUnitPair) j.next();
				// Only the target side of a pair counts; a pair that only removes a unit (no
				// target) adds nothing to the size.
				IInstallableUnit iu = pair.getTo();
				if (iu != null)
					allIUs.add(iu);
				sub.worked(1);
			}
		}

		List haveArtifacts;
		try {
			// Lists the artifacts already in the default cache. If that fails, the list is taken
			// as empty, so every IU counts toward the cache size.
			haveArtifacts = CacheManager.getDefaultInstance().getArtifacts(pm.next());
		} catch (CoreException e) {
			haveArtifacts = Collections.EMPTY_LIST;
		}
		// Writes the results into the caller's profileSize and cacheSize objects.
		MaxInstallSizeUtil.getSizeInfo(haveArtifacts, allIUs, profileSize, cacheSize);
		// Stores copies of the results, keyed by the same job description used for lookup.
		sizeCache.put(jobs, profileSize, cacheSize);
		slog.debug("Sizes for {0}:\n  profile: {1}, cache: {2}", jobs, profileSize, cacheSize); //$NON-NLS-1$
		slog.stop();
		pm.done();
	}

	/**
	 * Passes an OK status through as is. Otherwise it rebuilds a multi-status that keeps the code
	 * and children and names the offering in its message.
	 */
	public IStatus validate(IOffering offering, IProgressMonitor monitor) {
		IStatus status = ValidationService.getDefault().validate(offering, monitor);
		if (status.isOK()) {
			return status;
		}
		return new MultiStatus(AgentActivator.getPluginId(), status.getCode(), status.getChildren(),
				NLS.bind(Messages.Director_Validation_Failed_For_Offering, offering.getIdentity()), null);
	}

	/**
	 * Prepares a package for installation/import into a cache
	 */
	public IStatus prepare(IOfferingOrFix toPrepare, String[] selectorIds, Profile target,
			IProgressMonitor monitor) {
		// A null id list means every unit selected by the selectors is prepared.
		return prepareAgentBundles(toPrepare, null, selectorIds, target, monitor);
	}

	/**
	 * Prepares the units of the package whose ids are given, or all its selected units when
	 * <code>agentBundleIds</code> is null.
	 */
	public IStatus prepareAgentBundles(IOfferingOrFix toPrepare, String[] agentBundleIds,
			String[] selectorIds, Profile target, IProgressMonitor monitor) {
		// Units are chosen by selector expressions first, then narrowed to the requested agent
		// bundle ids.
		InstallableUnitPair.List selectedUnits = selectAgentBundles(computeIUsForPrepare(toPrepare,
				selectorIds, target), agentBundleIds);
		// Returns before touching the agent bundle cache or logging when no unit is chosen.
		if (selectedUnits.size() == 0) {
			return Status.OK_STATUS;
		}

		log.start(log.info(Messages.Director_Preparing, toPrepare.getIdentity()));

		String msg = NLS.bind(Messages.Director_Preparing, toPrepare.getName());
		// Five parts of the work go to gathering artifacts and one to the engine install.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, msg, new int[] { 5, 1 });
		MultiStatus status = new MultiStatus();

		// set up the agent bundle cache
		CacheManager bundleManager = Agent.getInstance().getAgentBundleCacheManager();
		// Remembers whether the cache was already open, so that only a cache opened here is closed
		// again.
		boolean managerWasOpen = bundleManager.isOpen();
		try {
			if (!managerWasOpen)
				bundleManager.open();
			// Swaps the default cache for the agent bundle cache: gatherArtifacts and the engine
			// both read CacheManager.getDefaultInstance(), so the files land in the bundle cache.
			CacheManager.setDefaultInstance(bundleManager);

			status.add(gatherArtifacts(selectedUnits, pm.next()));
			// The engine runs only if gathering succeeded; otherwise its slice is consumed by
			// pm.done.
			if (status.isOK()) {

				// Runs in a fresh transaction that has no monitor of its own, against the
				// profile's root context.
				status.add(engine.install(newTransaction(msg), toArray(selectedUnits), target.getRootContext(), pm.next()));
			}
		} catch (CacheManager.CacheManagerException cme) {
			status.add(StatusUtil.getError(NLS.bind(
					Messages.Director_Error_Opening_Agent_Bundle_Cache, cme.getMessage())));
		} finally {
			// Closes the cache only when this call opened it; a cache the caller already had open
			// stays open.
			if (bundleManager.isOpen() && !managerWasOpen)
				bundleManager.close();
			// Runs even when opening or gathering fails, so the swapped default cache doesn't
			// remain in place after the call.
			CacheManager.removeDefaultInstance();
		}
		pm.done();
		log.stop();
		return status;
	}

	/**
	 * Unloads what {@link #prepareAgentBundles} loaded for the same arguments.
	 */
	public IStatus unloadAgentBundles(IOfferingOrFix toUnload, Profile target,
			String[] agentBundleIds, String[] selectorIds, IProgressMonitor monitor) {
		// Uses the same selection as prepareAgentBundles, so the same units are found for the same
		// arguments.
		InstallableUnitPair.List units = selectAgentBundles(computeIUsForPrepare(toUnload,
				selectorIds, target), agentBundleIds);
		if (units.size() == 0)
			return Status.OK_STATUS;
		// Each prepared unit is put on the from side only, which turns the list into pure removals
		// for the engine.
		InstallableUnitPair.List pairs = new InstallableUnitPair.List(units.size());
		for (Iterator i = units.iterator(); i.hasNext();)
			pairs.addFrom(((InstallableUnitPair) i.next()).getTo());
		String msg = NLS.bind(Messages.Director_Uninstalling, toUnload.getName());
		// The list is reversed, so units come out in the opposite order to the one in which
		// prepare installed them.
		IStatus status = engine.uninstall(newTransaction(msg), toArray(pairs.reverse()), target
				.getRootContext(), monitor);
		log.statusNotOK(status);
		return status;
	}

	/**
	 * Returns the input list itself when ids is null. Otherwise it keeps the pairs whose identity
	 * id is listed, in their original order; for example ids {x} over units x, y, x2 keeps only x.
	 */
	private static InstallableUnitPair.List selectAgentBundles(InstallableUnitPair.List units,
			String[] agentBundleIds) {
		if (agentBundleIds == null)
			return units;
		Set ids = new HashSet(Arrays.asList(agentBundleIds));
		InstallableUnitPair.List result = new InstallableUnitPair.List(agentBundleIds.length);
		for (Iterator i = units.iterator(); i.hasNext();) {
			InstallableUnitPair pair = (InstallableUnitPair) i.next();
			if (ids.contains(pair.getIdentity().getId()))
				result.add(pair);
		}
		return result;
	}

	/**
	 * Builds a map from profile to its jobs. The LinkedHashMap keeps profiles in the order they
	 * first appear, and each job list keeps input order; grouping relies on Profile's equals and
	 * hashCode.
	 */
	private static Map groupByProfile(AgentJob[] jobs) {
		Map result = new LinkedHashMap(); // Profile -> List(AgentJob)
		for (int i = 0; i < jobs.length; i++) {
			List profileJobs = (List) result.get(jobs[i].getProfile());
			if (profileJobs == null)
				result.put(jobs[i].getProfile(), profileJobs = new ArrayList());
			profileJobs.add(jobs[i]);
		}
		return result;
	}

	/**
	 * Puts the artifacts of the jobs into the cache ahead of the install. The collection status
	 * is returned in <code>status[0]</code>.
	 */
	public Agent.IAssignedArtifacts collect(CicMultiStatus[] status, AgentJob[] jobs,
			IProgressMonitor monitor) {
		// Repository to artifacts, in first-seen order; the LinkedHashSet values drop an artifact
		// named by several IUs.
		final Map<IRepository, Collection<IArtifact>> assigned = new LinkedHashMap<IRepository, Collection<IArtifact>>();
		// Holds only the profiles whose artifacts were gathered without error; performJob skips
		// gathering for these.
		final Set<Profile> profiles = new HashSet<Profile>();
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		Map byProfile = groupByProfile(jobs);
		// At least one slice, so an empty job array still gives a valid monitor.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, Messages.Director_Finding_Installation_Files,
				Math.max(1, byProfile.size()));
		// Stops at the first error or cancel; profiles not reached are absent from profiles and
		// assigned, so install gathers for them again.
		for (Iterator i = byProfile.entrySet().iterator(); i.hasNext() && !result.isErrorOrCancel();) {
			Map.Entry entry = (Map.Entry) i.next();
			SplitProgressMonitor pm2 = new SplitProgressMonitor(pm.next(), 2);
			// with the uninstalls of the fixes that no longer apply, as install and uninstall run them
			ExpansionResult expansion = ExpansionResult.expand(AgentUtil.addUninstallFixJobs(AgentJob.toArray((List) entry.getValue()), true), pm2.next());
			// An expansion failure is recorded and ends the loop, so no further profile is
			// processed.
			if (!expansion.isOK()) {
				result.add(expansion.getStatus());
				break;
			}
			// Pairs from every tree of the profile go into one list, and removeIdentical drops the
			// units that don't change before gathering.
			InstallableUnitPair.List pairs = new InstallableUnitPair.List(64);
			for (Iterator t = expansion.getFullContextTree().iterator(); t.hasNext();)
				pairs.addAll(((InstallContextTree) t.next()).getPairs());
			pairs.removeIdentical();
			// The result is added whatever its severity; only error or cancel ends the loop.
			IStatus gathered = gatherArtifacts(pairs, pm2.next());
			result.add(gathered);
			if (StatusUtil.isErrorOrCancel(gathered))
				break;
			// Recorded only after a clean gather, so hasArtifactsForProfile answers true only for
			// fully gathered profiles.
			profiles.add((Profile) entry.getKey());
			for (Iterator p = pairs.iterator(); p.hasNext();) {
				IInstallableUnit iu = ((InstallableUnitPair) p.next()).getTo();
				// A pair without a target only removes a unit and has nothing to download.
				if (iu == null)
					continue;
				// Artifacts are grouped by the repository of the IU that names them.
				Collection<IArtifact> artifacts = assigned.get(iu.getRepository());
				if (artifacts == null)
					assigned.put(iu.getRepository(), artifacts = new LinkedHashSet<IArtifact>());
				artifacts.addAll(iu.getAdapterData().getArtifacts());
			}
		}
		pm.done();
		// The status output is optional: with a null or empty array the result is not returned.
		if (status != null && status.length > 0)
			status[0] = result;
		// The returned view reads the maps built above rather than copies of them.
		return new Agent.IAssignedArtifacts() {
			public boolean hasArtifactsForProfile(Profile profile) {
				return profiles.contains(profile);
			}

			public Collection<IRepository> getRepositories() {
				return assigned.keySet();
			}

			public Collection<IArtifact> getAssignedArtifacts(IRepository repository) {
				Collection<IArtifact> artifacts = assigned.get(repository);
				// A repository with nothing assigned gives an empty set rather than null.
				return artifacts != null ? artifacts : Collections.<IArtifact> emptySet();
			}

			// Each missing artifact adds its failure status to validateStatus, and the loop goes
			// on over the rest, so one call reports every missing file.
			public void validate(CicMultiStatus validateStatus, IArtifactSession session,
					IProgressMonitor validateMonitor) {
				// every collected artifact must still be in the cache
				for (Iterator<Collection<IArtifact>> i = assigned.values().iterator(); i.hasNext();) {
					for (Iterator<IArtifact> j = i.next().iterator(); j.hasNext();) {
						try {
							// The lookup itself is the check; the returned location is not used.
							CacheManager.getDefaultInstance().getArtifactLocation(j.next(), validateMonitor);
						} catch (CacheManager.CacheManagerException e) {
							validateStatus.add(e.getStatus());
						}
					}
				}
			}
		};
	}

	/**
	 * Checks that the jobs can be installed (or uninstalled) without performing them: locations,
	 * expansion of each profile with its jobs, then the adaptors' qualification on install or the
	 * capabilities left on uninstall.
	 */
	public IStatus checkJobs(boolean install, AgentJob[] jobs, IProgressMonitor monitor) {
		// Profiles are checked in first-seen order, and the loop stops at the first error or
		// cancel.
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		Map byProfile = groupByProfile(jobs);
		// At least one slice, so an empty job array is accepted.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, Math.max(1, byProfile.size()));
		for (Iterator i = byProfile.entrySet().iterator(); i.hasNext() && !result.isErrorOrCancel();) {
			Map.Entry entry = (Map.Entry) i.next();
			Profile profile = (Profile) entry.getKey();
			AgentJob[] profileJobs = AgentJob.toArray((List) entry.getValue());
			SplitProgressMonitor pm2 = new SplitProgressMonitor(pm.next(), 2);
			// Locations are checked only for installs; uninstalls don't need the cache or install
			// directories to be creatable.
			if (install) {
				IStatus locationStatus = Util.checkLocations(profile);
				if (!locationStatus.isOK()) {
					result.add(locationStatus);
					break;
				}
			}
			// with the uninstalls of the fixes that no longer apply, as install and uninstall run them
			ExpansionResult expansion = ExpansionResult.expand(AgentUtil.addUninstallFixJobs(profileJobs, true), pm2.next());
			if (!expansion.isOK()) {
				result.add(expansion.getStatus());
				break;
			}
			// For installs each adaptor qualifies the expansion's root tree; for uninstalls the
			// expansion's capability status is reported instead.
			result.add(install ? qualify(profileJobs, expansion.getRootContextTree(), profile, pm2.next())
					: expansion.getCapabilityStatus());
		}
		pm.done();
		log.statusNotOK(result);
		return result;
	}

	/**
	 * Gives an error status the message of the failed operation, naming the jobs' packages.
	 */
	public static CicMultiStatus fixErrorMessage(CicMultiStatus status, AgentJob[] jobs) {
		// Anything that isn't an error, or an empty job array, comes back untouched.
		if (!status.matches(IStatus.ERROR) || jobs.length == 0)
			return status;
		// The first job's type stands for all jobs. The checks run modify, rollback, update,
		// uninstall, then install, so a modify job that is also an update gets the modify message.
		AgentJob.AgentJobType type = jobs[0].getType();
		String message = type.isModify() ? Messages.Director_Error_Modifying
				: type.isRollback() ? Messages.Director_Error_Rolling_Back
						: type.isUpdate() ? Messages.Director_Error_Updating
								: type.isUninstall() ? Messages.Director_Error_Uninstalling
										: Messages.Director_Error_Installing;
		// Package names are joined with ", "; jobs for packages A and B give "A, B" bound into the
		// message.
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < jobs.length; i++) {
			if (i > 0)
				names.append(", "); //$NON-NLS-1$
			names.append(jobs[i].getOfferingOrFix().getName());
		}
		// The status is changed in place and the same object is returned.
		status.setMessage(NLS.bind(message, names));
		return status;
	}

	/**
	 * Returns the job with the features the director applies: an offering job gets the installed
	 * features merged in on install and cut down to the installed ones on uninstall.
	 */
	public static AgentJob getAdjustedJob(AgentJob job) {
		// Fixes and profile-less jobs are returned unchanged.
		if (job.getOffering() == null || job.getProfile() == null)
			return job;
		// Uses the same feature rules as the per-job install and uninstall.
		List features = job.getType().isUninstall() ? Util.adjustUninstallFeatures(job) : Util
				.adjustInstallFeatures(job);
		// Returns the same job object when the features are unchanged, and a new job only when
		// they differ.
		if (features.equals(job.getFeatures()))
			return job;
		return new AgentJob(job.getType(), job.getOfferingOrFix(), job.getProfile(), OfferingUtil
				.toFeaturesAsArray(features));
	}

	/**
	 * The fields are cleared in finally, even when install throws. The nested fix-removal
	 * uninstall that install starts runs while they are still set.
	 */
	public IStatus install(AgentJob[] jobs, Agent.IAssignedArtifacts collected,
			Agent.IDisableCancel disableCancel, IProgressMonitor monitor) {
		this.collected = collected;
		this.disableCancel = disableCancel;
		try {
			return install(jobs, monitor);
		} finally {
			this.collected = null;
			this.disableCancel = null;
		}
	}

	public IStatus uninstall(AgentJob[] jobs, Agent.IAssignedArtifacts collected,
			Agent.IDisableCancel disableCancel, IProgressMonitor monitor) {
		this.collected = collected;
		this.disableCancel = disableCancel;
		try {
			return uninstall(jobs, monitor);
		} finally {
			this.collected = null;
			this.disableCancel = null;
		}
	}

	/**
	 * An empty array returns OK without firing any session event or calling any adaptor.
	 */
	public IStatus install(AgentJob[] jobs, IProgressMonitor monitor) {
		IStatus result = Status.OK_STATUS;
		if (jobs.length == 0)
			return result;
		// the installed fixes that no longer apply once the jobs have run are uninstalled first
		AgentJob[] withFixes = AgentUtil.addUninstallFixJobs(jobs, true);
		// The added jobs are appended after the caller's jobs, so copyOfRange takes only them;
		// with 2 jobs and 3 returned, only the job at index 2 is uninstalled. That removal reports
		// no progress, and its failure returns before any install event fires.
		if (withFixes.length > jobs.length) {
			result = uninstall(Arrays.copyOfRange(withFixes, jobs.length, withFixes.length), new NullProgressMonitor());
			if (!result.isOK())
				return result;
		}

		// Sorted for install order; the fix-removal jobs are not part of this list.
		AgentJob[] sortedJobs = AgentJob.sort(jobs, true);
		// Weights 1, 94 and 5 go to the pre-session hooks, the jobs and the post-session hooks.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 1, 94, 5 });

		// The before-session event fires before the adaptor hooks, and the after-session event
		// fires whatever the outcome.
		agent.getEventManager().fireBeforeInstallSession(sortedJobs);
		IStatus preInstallStatus = preInstallSession(sortedJobs, pm.next());
		if (preInstallStatus.isOK()) {
			SplitProgressMonitor jobsMonitor = new SplitProgressMonitor(pm.next(),
					sortedJobs.length);
			// The first failing job ends the loop; later jobs neither run nor fire their events.
			for (int i = 0; i < sortedJobs.length; i++) {
				AgentJob job = sortedJobs[i];
				fireBeforeInstall(job);
				IStatus status = install(job, jobsMonitor.next());
				fireAfterInstall(job, status);
				if (!status.isOK()) {
					result = status;
					break;
				}
			}
		} else {
			result = preInstallStatus;
			// Consumes the jobs' slice so the post-session hooks still get the last one.
			pm.next();
		}
		// Post-session hooks run even after a failure and receive that failure as the session
		// status.
		IStatus postInstallStatus = postInstallSession(sortedJobs, result, pm.next());
		// A post-session problem replaces only an OK result; an earlier failure keeps precedence.
		if (result.isOK() && !postInstallStatus.isOK())
			result = postInstallStatus;
		agent.getEventManager().fireAfterInstallSession(sortedJobs, result);
		return result;
	}

	/**
	 * Mirrors install, except that the fix-removal jobs are merged into the sorted list and run
	 * inside the same session.
	 */
	public IStatus uninstall(AgentJob[] jobs, IProgressMonitor monitor) {
		IStatus result = Status.OK_STATUS;
		if (jobs.length == 0)
			return result;

		// with the fixes that no longer apply once the jobs have run; they sort before the offerings
		AgentJob[] sortedJobs = AgentJob.sort(AgentUtil.addUninstallFixJobs(jobs, true), false);
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 1, 94, 5 });
		agent.getEventManager().fireBeforeUninstallSession(sortedJobs);
		IStatus preUninstallStatus = preUninstallSession(sortedJobs, pm.next());

		if (preUninstallStatus.isOK()) {
			SplitProgressMonitor jobsMonitor = new SplitProgressMonitor(pm.next(),
					sortedJobs.length);
			for (int i = 0; i < sortedJobs.length; i++) {
				AgentJob job = sortedJobs[i];
				fireBeforeUninstall(job);
				IStatus status = uninstall(job, jobsMonitor.next());
				fireAfterUninstall(job, status);
				if (!status.isOK()) {
					result = status;
					break;
				}
			}
		} else {
			result = preUninstallStatus;
			pm.next();
		}

		IStatus postUninstallStatus = postUninstallSession(sortedJobs, result, pm.next());
		if (result.isOK() && !postUninstallStatus.isOK())
			result = postUninstallStatus;
		agent.getEventManager().fireAfterUninstallSession(sortedJobs, result);
		return result;
	}

	/**
	 * Jobs without an offering or fix fire no per-package event; the same holds for the three
	 * helpers below.
	 */
	private void fireBeforeInstall(AgentJob job) {
		IOfferingOrFix oof = job.getOfferingOrFix();
		if (oof == null)
			return;
		agent.getEventManager().fireBeforeInstallOfferingOrFix(job);
	}

	private void fireAfterInstall(AgentJob job, IStatus status) {
		IOfferingOrFix oof = job.getOfferingOrFix();
		if (oof == null)
			return;
		agent.getEventManager().fireAfterInstallOfferingOrFix(job, status);
	}

	private void fireBeforeUninstall(AgentJob job) {
		IOfferingOrFix oof = job.getOfferingOrFix();
		if (oof == null)
			return;
		agent.getEventManager().fireBeforeUninstallOfferingOrFix(job);
	}

	private void fireAfterUninstall(AgentJob job, IStatus status) {
		IOfferingOrFix oof = job.getOfferingOrFix();
		if (oof == null)
			return;
		agent.getEventManager().fireAfterUninstallOfferingOrFix(job, status);
	}

	/**
	 * Installs one job. The checks run in this order: rollback support, profile registration,
	 * locations, then either validation or the fix's base offering. Each check returns before any
	 * history activity is created.
	 */
	private IStatus install(AgentJob job, IProgressMonitor monitor) {
		// Rollback jobs are refused unless user options enable rollback.
		if (!UserOptions.isRollbackEnabled() && job.getType().isRollback())
			return StatusUtil.getError("Rollback is not supported"); //$NON-NLS-1$
		Profile profile = job.getProfile();
		// Throws IllegalArgumentException rather than returning a status when the profile isn't
		// registered.
		Util.checkProfileRegistered(profile);
		IStatus locationStatus = Util.checkLocations(profile);
		if (!locationStatus.isOK())
			return locationStatus;

		IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
		if (offeringOrFix instanceof IOffering) {
			IOffering offering = (IOffering) offeringOrFix;
			if (shouldValidate) {
				// Validation takes 1 part of 11; afterwards monitor is replaced by the 10-part
				// slice, so the rest of the job reports into it.
				SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 1, 10 });
				IStatus validationStatus = validate(offering, pm.next());
				// A validation warning is put to the user; continuing turns it into OK.
				IStatus userFeedback = Util.operationPassed(validationStatus);
				if (!userFeedback.isOK()) {
					if (userFeedback.matches(IStatus.CANCEL)) { // only cancellations are logged here
						log.status(userFeedback);
					}
					pm.done();
					return userFeedback;
				}
				monitor = pm.next();
			}

			// Features get fixed up based on what offering is being replaced
			job.setFeatures(Util.adjustInstallFeatures(job));
		} else if (offeringOrFix instanceof IFix) {
			IFix fix = (IFix) offeringOrFix;
			// A fix applies only when its base offering is installed in this profile at exactly
			// the fix's offering version.
			if (Util.getBaseOffering(profile, fix) == null) {
				return StatusUtil.getError(NLS.bind(
						Messages.Director_Fix_Is_Not_Applicable,
						new Object[] { fix.getIdentity(), fix.getOfferingId(), fix.getOfferingVersion() }));
			}
		} else {
			// Only an assertion guards other types; with assertions disabled the job goes on.
			assert false : "Bad type: " + offeringOrFix; //$NON-NLS-1$
		}

		log.start(log.info(job));

		IFeature[] features = job.getFeaturesArray();
		// A rollback activity is recorded only for offerings; a fix job marked as rollback gets an
		// install activity.
		IActivity activity = job.getType().isRollback() && offeringOrFix instanceof IOffering ? getHistory().createRollbackActivity(
				(IOffering) offeringOrFix, features, profile) : getHistory().createInstallActivity(offeringOrFix, features, profile);

		IStatus status = performJob(job, true, monitor);

		// done is called on whatever monitor the job ended with, even when the job fails.
		monitor.done();

		// The activity is closed with the unwrapped status, before the error wrapping below.
		endActivity(activity, status);
		log.stop();
		// Only errors are wrapped under a message naming the package; warnings and cancellations
		// pass through as they are.
		if (status.matches(IStatus.ERROR))
			status = new MultiStatus(NLS
					.bind(Messages.Director_Error_Installing, offeringOrFix.getName()), status);
		log.statusNotOK(status);
		return status;
	}

	/**
	 * Uninstalls one job after checking that exactly this version is installed. A partial feature
	 * removal is turned into a modify of the remaining features.
	 */
	private IStatus uninstall(AgentJob job, IProgressMonitor monitor) {
		IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
		Profile profile = job.getProfile();
		Util.checkProfileRegistered(profile);
		IIdentity id = offeringOrFix.getIdentity();
		InstallRegistry.ProfileInstallRegistry registry = profile.getInstallRegistry();
		if (offeringOrFix instanceof IOffering) {
			// The installed offering with this id must be equal to the one requested; a different
			// installed version gives an error that names both versions.
			IOffering installedOffering = registry.getInstalledOffering(id);
			if (installedOffering == null) {
				return StatusUtil.getError(NLS.bind(
						Messages.Director_No_Version_Of_Offering_Installed, id));
			} else if (!offeringOrFix.equals(installedOffering)) {
				return StatusUtil.getError(NLS.bind(
						Messages.Director_Cannot_Uninstall_Offering,
						new Object[] { id, offeringOrFix.getVersion(), installedOffering.getVersion() }));
			}
		} else if (offeringOrFix instanceof IFix) {
			// Also fails when no fix with this id is installed, since the registry then returns no
			// fix to compare with.
			if (!offeringOrFix.equals(registry.getInstalledFix(id))) {
				return StatusUtil.getError(NLS.bind(Messages.Director_Fix_Is_Not_Installed, id,
						offeringOrFix.getVersion()));
			}
		} else {
			assert false : "Bad type: " + offeringOrFix; //$NON-NLS-1$
		}

		// Only features that are actually installed count for removal; an empty feature list on a
		// non-modify job means all installed features.
		IFeature[] features = OfferingUtil.toFeaturesAsArray(Util.adjustUninstallFeatures(job));

		log.start(log.info(job));
		IActivity activity = getHistory().createUninstallActivity(offeringOrFix, features, profile);

		// removing some of the features modifies the offering to the features that remain
		Set remaining = offeringOrFix instanceof IOffering ? registry.getInstalledFeatures((IOffering) offeringOrFix) : Collections.EMPTY_SET;
		// Example: installed {f1, f2, f3} and removing {f2} leaves {f1, f2} minus nothing but f2,
		// that is {f1, f3}, so a modify job to {f1, f3} runs instead of a full uninstall. For
		// fixes the set is empty, so removeAll does nothing.
		remaining.removeAll(Arrays.asList(features));
		// Resolves the offering only when a modify follows; a failed resolve skips performJob and
		// goes straight to ending the activity.
		IStatus status = !remaining.isEmpty() ? agent.resolve(offeringOrFix, null) : Status.OK_STATUS;
		if (status.isOK())
			status = performJob(remaining.isEmpty() ? job : new AgentJob(AgentJob.AgentJobType.MODIFY_JOB, offeringOrFix, profile,
				OfferingUtil.toFeaturesAsArray(remaining)), false, monitor);

		monitor.done();

		endActivity(activity, status);
		log.stop();
		if (status.matches(IStatus.ERROR)) {
			status = new MultiStatus(NLS.bind(Messages.Director_Error_Uninstalling, offeringOrFix
					.getName()), status);
		}
		log.statusNotOK(status);
		return status;
	}

	/**
	 * Every activity is created and updated through the agent's history store.
	 */
	private HistoryStore getHistory() {
		return agent.getHistoryStore();
	}

	/**
	 * A null activity is ignored. Otherwise the log path, end, and status are set first, and only
	 * then is the history written, so the stored record includes all three.
	 */
	private void endActivity(IActivity activity, IStatus status) {
		if (activity != null) {
			activity.setLogFile(LogManager.getDefaultLogFile().getAbsolutePath());
			activity.endActivity();
			activity.setStatus(status);
			getHistory().updateHistory(activity.getHistory());
		}
	}

	/**
	 * Wraps the arguments into a job and runs it as an install through performJob.
	 */
	private IStatus installOfferingOrFix(AgentJob.AgentJobType jobType,
			IOfferingOrFix offeringOrFix, IFeature[] features, Profile profile,
			IProgressMonitor monitor) {
		return performJob(new AgentJob(jobType, offeringOrFix, profile, features), true, monitor);
	}

	/**
	 * Same as installOfferingOrFix, but runs the job with installing false.
	 */
	private IStatus uninstallOfferingOrFix(AgentJob.AgentJobType jobType, IOfferingOrFix offeringOrFix,
			IFeature[] features, Profile profile, IProgressMonitor monitor) {
		return performJob(new AgentJob(jobType, offeringOrFix, profile, features), false, monitor);
	}

	/**
	 * Installs or uninstalls one job: the profile is expanded with the job, and every context of
	 * the resulting tree goes through the engine, parents first on install and last on uninstall.
	 * When a context fails to install, the contexts installed before it are undone in reverse order.
	 */
	private IStatus performJob(AgentJob job, boolean installing, IProgressMonitor monitor) {
		IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
		Profile profile = job.getProfile();
		// The message is chosen in this order: modify, then uninstall, rollback, update, install,
		// so a modify is named as such whether installing or not.
		String msg = NLS.bind(job.getType().isModify() ? Messages.Director_Modifying
				: !installing ? Messages.Director_Uninstalling
						: job.getType().isRollback() ? Messages.Director_Rolling_Back
								: job.getType().isUpdate() ? Messages.Director_Updating
										: Messages.Director_Installing, offeringOrFix.getName());
		// Seven slices: expansion 2, qualification 1, metadata 1, gathering 9, engine 11, registry
		// save 1, cache clean 2 (27 in all).
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, msg, new int[] { 2, 1, 1, 9, 11, 1, 2 });
		AgentJob[] jobs = new AgentJob[] { job };

		// Expands only this single job; the fix-removal jobs are handled by the session callers.
		ExpansionResult expansion = ExpansionResult.expand(jobs, pm.next());
		// Errors return directly; warnings are put to the user, and stopping gives a cancel
		// status.
		IStatus userFeedback = Util.operationPassed(expansion.getStatus());
		if (!userFeedback.isOK())
			return userFeedback;
		// Adaptors qualify both installs and uninstalls here, unlike checkJobs, which qualifies
		// installs only.
		userFeedback = Util.operationPassed(qualify(jobs, expansion.getRootContextTree(), profile, pm.next()));
		if (!userFeedback.isOK())
			return userFeedback;
		if (installing) {
			try {
				// Metadata for the package is saved before any unit runs; a failure returns an
				// error before artifacts are gathered.
				InstallRegistry.getInstance().saveMetadata(profile, offeringOrFix, pm.next());
			} catch (CoreException e) {
				return StatusUtil.getError(NLS.bind(Messages.Director_Error_Saving_Install_Registry, e
						.getMessage()));
			}
		} else
			pm.next();

		// the pairs below are made with the IUs installed in the profile, which are resolved first
		profile.getInstallRegistry().resolveIUs(null);
		// Copies the list so reversing it for uninstall leaves the expansion's own list in
		// parent-first order.
		List trees = new ArrayList(expansion.getFullContextTree());
		if (!installing)
			Collections.reverse(trees);
		InstallableUnitPair.List allPairs = new InstallableUnitPair.List(64);
		for (Iterator i = trees.iterator(); i.hasNext();) {
			InstallContextTree tree = (InstallContextTree) i.next();
			// Each tree gets a fresh list without unchanged pairs. The engine, the undo loop and
			// the registry save then see the filtered pairs.
			InstallableUnitPair.List pairs = new InstallableUnitPair.List(tree.getPairs().size());
			pairs.addAll(tree.getPairs());
			pairs.removeIdentical();
			tree.setPairs(pairs);
			// The pairs of all trees are combined so gathering and the logged count cover the
			// whole job.
			allPairs.addAll(pairs);
		}
		log.info(installing ? Messages.Director_Units_To_Install : Messages.Director_Units_To_Uninstall,
				Integer.toString(allPairs.size()));

		MultiStatus status = new MultiStatus();
		// in skip-install mode the job is only recorded: no files are gathered and no unit runs
		boolean skip = agent.isSkipInstall();
		// Gathering is skipped in skip-install mode, or when collect has already gathered this
		// profile's artifacts.
		if (!skip && (collected == null || !collected.hasArtifactsForProfile(profile)))
			status.add(gatherArtifacts(allPairs, pm.next()));
		else
			pm.next();
		// A gathering failure returns before the cancel state is touched or any unit runs.
		if (status.isErrorOrCancel())
			return status;

		// Cancel is disabled while units run; the finally block restores it even if the engine
		// throws.
		DisableRestoreCancelEnablementHelper cancelHelper = new DisableRestoreCancelEnablementHelper(
				disableCancel, true);
		try {
			// One transaction, carrying the job's monitor, is shared by every tree of the job and
			// by the undo steps.
			InstallTransaction transaction = new InstallTransaction(msg, true, Statuses.ST
					.createMultiStatus(), monitor);
			// One slice per tree, with at least one so a job with no trees still has a valid
			// monitor.
			SplitProgressMonitor engineMonitor = new SplitProgressMonitor(pm.next(), Math.max(1, trees.size()));
			// In skip mode no tree runs, but the registry is still saved below.
			for (int i = 0; !skip && i < trees.size(); i++) {
				InstallContextTree tree = (InstallContextTree) trees.get(i);
				InstallableUnitPair[] pairs = toArray(tree.getPairs());
				IStatus treeStatus = installing ? engine.install(transaction, pairs, tree
						.getInstallContext(), engineMonitor.next()) : engine.uninstall(transaction,
						pairs, tree.getInstallContext(), engineMonitor.next());
				status.add(treeStatus);
				// Stops on an error or cancel status from the tree, or on a cancelled monitor; in
				// the latter case the status is marked cancelled even though the tree itself
				// succeeded.
				if (StatusUtil.isErrorOrCancel(treeStatus) || monitor.isCanceled()) {
					if (!StatusUtil.isErrorOrCancel(treeStatus))
						status.setCanceled();
					// Undo the contexts that were installed, last first
					for (int j = i - 1; installing && j >= 0; j--) {
						tree = (InstallContextTree) trees.get(j);
						log.statusNotOK(engine.uninstall(transaction, toArray(tree.getPairs().reverseList()),
								tree.getInstallContext(), null));
					}
					break;
				}
			}
			// The size cache and the registry are updated only after a clean run.
			if (!status.isErrorOrCancel()) {
				sizeCache = null;
				status.add(expansion.saveInstallRegistry(pm.next()));
			}
		} finally {
			cancelHelper.restoreCancelEnablement();
		}
		// The cache is cleaned after success and failure alike, except after an early return
		// above.
		Util.cleanCache(status, !installing, pm.next());
		if (profile.needsRestart())
			log.info(Messages.Director_Target_Needs_Restart);
		return status;
	}

	private static InstallableUnitPair[] toArray(InstallableUnitPair.List pairs) {
		return (InstallableUnitPair[]) pairs.toArray(new InstallableUnitPair[pairs.size()]);
	}

	/**
	 * Builds a transaction with a fresh multi-status and no monitor.
	 */
	private static InstallTransaction newTransaction(String description) {
		return new InstallTransaction(description, true, Statuses.ST.createMultiStatus(), null);
	}

	/**
	 * Puts the artifacts of the units being installed into the default cache.
	 */
	private static MultiStatus gatherArtifacts(InstallableUnitPair.List pairs, IProgressMonitor monitor) {
		// Works on whichever cache is the default instance at the time of the call, which
		// prepareAgentBundles swaps for the agent bundle cache.
		MultiStatus status = new MultiStatus();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, Messages.Director_Finding_Installation_Files,
				new int[] { 1, 4 });
		CacheManager cache = CacheManager.getDefaultInstance();
		try {
			// the cache is opened when first used, once the install has set its location
			if (!cache.isOpen())
				cache.open();
			// beginCollection must precede the collect calls below.
			cache.beginCollection();
		} catch (CacheManager.CacheManagerException e) {
			// On failure here, neither collect nor downloadArtifacts is called.
			status.add(e.getStatus());
			pm.done();
			return status;
		}
		SplitProgressMonitor unitMonitor = new SplitProgressMonitor(pm.next(), Math.max(1, pairs.size()));
		// Collection stops at the first error or cancel.
		for (Iterator i = pairs.iterator(); i.hasNext() && !status.isErrorOrCancel();) {
			IInstallableUnit iu = ((InstallableUnitPair) i.next()).getTo();
			IProgressMonitor sub = unitMonitor.next();
			// A pair without a target consumes its progress slice but collects nothing.
			if (iu != null)
				status.add(cache.collect(iu, sub));
		}
		// downloading also ends the collection
		IStatus downloadStatus = cache.downloadArtifacts(pm.next());
		// The download still runs after a failed collect, but its status is added only when
		// collection was clean, so the first failure is the one reported.
		if (!status.isErrorOrCancel())
			status.add(downloadStatus);
		pm.done();
		return status;
	}

	/**
	 * Moves IUs of a parent context tree into the trees of subcontexts that share the parent's
	 * install or configuration location.
	 */
	private static class InstallContextMerger {
		/**
		 * The flattened list of the expander's trees, taken at construction; findContextTree
		 * searches only this list.
		 */
		private final List allTrees;
		private final InstallContext rootContext;

		/**
		 * Contexts that don't allow "eclipse" content are merged in the first pass and those that
		 * do in the second.
		 */
		public static void merge(SelectorExpander expander) {
			InstallContextMerger merger= new InstallContextMerger(expander);
			merger.merge(false);// contexts that don't allow Eclipse content are merged first
			merger.merge(true);
		}

		private InstallContextMerger(SelectorExpander expander) {
			allTrees= expander.getAllInstallationContexts(true);
			rootContext= expander.getProfile().getRootContext();
		}

		/**
		 * Walks every subcontext of the profile's root and merges those whose "eclipse" allowance
		 * equals wantEclipse.
		 */
		private void merge(boolean wantEclipse) {
			Iterator i= rootContext.getAllSubcontexts().iterator();
			while (i.hasNext()) {
				InstallContext context= (InstallContext)i.next();
				if (wantEclipse == context.allowsAdaptorType("eclipse")) { //$NON-NLS-1$
					merge(context);
				}
			}
		}

		private void merge(InstallContext context) {
			// Subcontexts of the root always have an enclosing context; the assertion states this.
			InstallContext parentContext = context.getEnclosingInstallContext();

			assert parentContext != null;

			// Pairs for "eclipse" move when the configLocation values match, native pairs when the
			// installLocation values match; with neither matching the context is left alone.
			boolean mergeEclipse= context.allowsAdaptorType("eclipse") && locationMatches(context, parentContext, "configLocation"); //$NON-NLS-1$ //$NON-NLS-2$
			boolean mergeNative = context.allowsAdaptorType("native") && locationMatches(context, parentContext, "installLocation"); //$NON-NLS-1$ //$NON-NLS-2$

			if (!(mergeEclipse || mergeNative))
				return;

			// Nothing to merge without a parent tree or with an empty one.
			InstallationContextTree parentTree = findContextTree(parentContext);
			if (parentTree == null)
				return; // no tree for context, no IU's to merge

			InstallableUnitPair.List parentPairs = parentTree.getInstallableUnitPairs();
			if (parentPairs.size() == 0)
				return; // no IU's in this tree.

			// There are IU's in the parent. Create a new tree for this folder or re - use an existing tree
			InstallationContextTree tree = findContextTree(context);
			// A context without a tree gets a new one, attached under the parent tree.
			if (tree == null) {
				tree = createTree(context);
				parentTree.addSubContext(tree);
			}
			log.debug("Merging tree {0} into {1}", parentTree, tree); //$NON-NLS-1$

			// Move the matching IU's from the parent tree into this tree.
			InstallableUnitPair.List pairs = tree.getInstallableUnitPairs();
			for (Iterator j= parentPairs.iterator(); j.hasNext();) {
				InstallableUnitPair pair = (InstallableUnitPair) j.next();
				boolean isEclipsePair= pair.getAdapterId().equals("eclipse"); //$NON-NLS-1$
				// Example: with only mergeNative set, every pair whose adapter id isn't "eclipse"
				// moves and the "eclipse" pairs stay in the parent.
				if ((mergeNative && !isEclipsePair) || (mergeEclipse && isEclipsePair)) {
					IInstallableUnit to = pair.getTo();
					if (to != null) {
						// addTo and addFrom return any unit already in that slot; the assertions
						// state that the child tree held none for this id.
						IInstallableUnit prevTo = pairs.addTo(to);
						assert prevTo == null : prevTo;
					}
					IInstallableUnit from = pair.getFrom();
					if (from != null) {
						IInstallableUnit prevFrom = pairs.addFrom(from);
						assert prevFrom == null : prevFrom;
					}
					log.debug("Merged IU: {0}", pairs.get(pair.getQualifiedId())); //$NON-NLS-1$
					// Removing through the iterator takes the pair out of the parent tree while
					// the loop runs.
					j.remove();
				}
			}
		}

		/**
		 * Returns the first tree whose identity id equals the context id, or null.
		 */
		private InstallationContextTree findContextTree(InstallContext context) {
			String id = context.getId();
			for (Iterator i = allTrees.iterator(); i.hasNext();) {
				InstallationContextTree tree = (InstallationContextTree)i.next();
				if (tree.getIdentity().getId().equals(id))
					return tree;
			}
			return null;
		}

		/**
		 * Builds a tree for a context that has none: the identity is the context id with an empty
		 * version, and scope, sharing, qualification and adaptor types are copied from the
		 * context.
		 */
		private static InstallationContextTree createTree(InstallContext context) {
			IInstallationContext ic = new InstallationContext( new SimpleIdentity(context.getId()),  Version.emptyVersion);			
			ic.setScope(context.getScope());
			ic.setIsShareable(context.isShareable());
			ic.setIsQualifiable(context.isQualifiable());
			ic.setAdaptorTypes(context.getAdaptorTypes());
			InstallationContextTree tree = new InstallationContextTree(ic, null, false);
			tree.setInstallContext(context);
			log.debug("Creating new tree for merge: {0}", tree); //$NON-NLS-1$
			return tree;
		}

		/**
		 * true if the property in the context is equal to (canonically) the same property in the
		 * parent context.
		 */
		private static boolean locationMatches(InstallContext context, InstallContext parentContext, String property) {
			String contextProperty = context.getProperty(property);
			String parentProperty = parentContext.getProperty(property);
			if (contextProperty == parentProperty)
				return true;
			if (parentProperty == null)
				return parentContext.isRootContext();
			if (contextProperty == null)
				return false;
			try {
				return new File(contextProperty).getCanonicalPath().equals(new File(parentProperty).getCanonicalPath());
			} catch (IOException e) {//ignore
				return false;
			}
		}
	}

	/**
	 * Expander that prefers the shareable entities supplied by fixes over those found through
	 * the base offering.
	 */
	private static class FixSelectorExpander extends SelectorExpander {
		/**
		 * The package this expander reports; for a fix, the superclass expands the base offering
		 * instead.
		 */
		private final IOfferingOrFix offeringOrFix;
		/**
		 * Holds, for each identity, the highest-version shareable entity supplied by the fixes.
		 */
		private Map ses; // Map(IIdentity -> IShareableEntity)

		/**
		 * Expands the fix's base offering with its installed features and overlays the entities
		 * the fix supplies.
		 */
		public FixSelectorExpander(Profile profile, IFix fix, IOffering baseOffering,
				boolean isInstalling) {
			super(profile, baseOffering, profile.getInstallRegistry().getInstalledFeaturesAsArray(
					baseOffering), isInstalling);
			ses = new HashMap();
			this.offeringOrFix = fix;
			init(fix);
		}

		/**
		 * Expands the offering with the given features, overlaid with the entities supplied by the
		 * fixes installed on it.
		 */
		public FixSelectorExpander(Profile profile, IOffering offering, IFeature[] features,
				boolean isInstalling) {
			super(profile, offering, features, isInstalling);
			ses = new HashMap();
			this.offeringOrFix = offering;
			IFix[] fixes = profile.getInstallRegistry().getInstalledFixes(offering);
			for (int i = 0; i < fixes.length; i++) {
				init(fixes[i]);
			}
		}

		private void init(IFix fix) {
			// Each child of the fix's assembly is cast to IncludedShareableEntity, so a child of
			// another type throws ClassCastException.
			for (Iterator i = fix.getAssembly().getChildren().iterator(); i.hasNext();) {
				IncludedShareableEntity ise = (IncludedShareableEntity) i.next();
				IShareableEntity se = ise.getShareableEntity();
				if (se == null) continue;
				IShareableEntity prev = (IShareableEntity) ses.get(se.getIdentity());
				// Replaces the held entity only when the new one compares higher, so among several
				// fixes the highest version wins and a tie keeps the first one seen.
				if (se.compareVersion(prev) > 0)
					ses.put(se.getIdentity(), se);
			}
		}

		public IOfferingOrFix getOfferingOrFix() {
			return offeringOrFix;
		}

		/**
		 * A fix has no features of its own; an offering uses the expander's features.
		 */
		public IFeature[] getFeatures() {
			// Returns a new empty array on each call for a fix.
			return offeringOrFix instanceof IFix ? new IFeature[0] : super.getFeatures();
		}

		protected IShareableEntity findShareableEntity(IIdentity id, VersionRange tolerance,
				IProgressMonitor monitor) {
			// A fix-supplied entity is returned by identity alone, whatever the tolerance range;
			// only when none is held does the search fall back to the superclass.
			IShareableEntity se = (IShareableEntity) ses.get(id);
			return se != null ? se : super.findShareableEntity(id, tolerance, monitor);
		}

		protected IShareableEntity findShareableEntity(IIncludedShareableEntity ise,
				IProgressMonitor monitor) {
			IShareableEntity se = (IShareableEntity) ses.get(ise.getIdentity());
			return se != null ? se : super.findShareableEntity(ise, monitor);
		}
	}

	/**
	 * Offerings are expanded with the given features. Fixes are expanded over the base offering
	 * installed in the profile at the fix's offering version, and the features argument is not
	 * used.
	 */
	private static SelectorExpander createExpander(Profile profile, IOfferingOrFix offeringOrFix,
			IFeature[] features, boolean isInstalling) {

		if (offeringOrFix instanceof IOffering) {
			return new FixSelectorExpander(profile, (IOffering) offeringOrFix, features,
					isInstalling);
		} else {
			IFix fix = (IFix) offeringOrFix;
			IOffering baseOffering = Util.getBaseOffering(profile, fix);
			return new FixSelectorExpander(profile, fix, baseOffering, isInstalling);
		}
	}

	/**
	 * Expands the offering of another expander with the given predefined selectors, treating
	 * no shareable entity as installed.
	 */
	private static class ModifySelectorExpander extends SelectorExpander {
		/**
		 * Always expands as an install, with the given predefined selectors set as its context
		 * instead of the ones the original expander used.
		 */
		public ModifySelectorExpander(SelectorExpander expander,
				IFeature[] features, Map predefinedSelectors) {
			super(expander.getProfile(), expander.getOfferingOrFix(), features, true);
			setContext(predefinedSelectors);
		}

		/**
		 * Every shareable entity counts as not installed, whatever the registry holds.
		 */
		protected boolean isInstalled(IShareableEntity se, IIdentity selectorId) {
			return false;
		}
	}

	/**
	 * If <code>expander</code> is replacing an installed offering and the predefined
	 * selectors have changed, for each position in the selector tree the difference between
	 * the IU's selected by the previous and by the current selectors is added to the list.
	 */
	private static void addModifyIUs(SelectorExpander expander, IProgressMonitor monitor) {
		IOfferingOrFix offeringOrFix = expander.getOfferingOrFix();
		InstallRegistry.ProfileInstallRegistry registry = expander.getProfile().getInstallRegistry();

		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 2);

		// A package that isn't installed has no earlier selectors to compare against.
		if (!registry.isInstalled(offeringOrFix)) {
			pm.done();
			return;
		}

		Map prevPredefineds = registry.getInstalledPredefinedSelectors(offeringOrFix);
		// Both maps pass through fixMap before they are compared. No recorded selectors, or
		// selectors equal to the current ones, means there is nothing to add.
		prevPredefineds = PredefinedSelectors.fixMap(prevPredefineds);
		Map currPredefineds = PredefinedSelectors.fixMap(expander.getPredefinedSelectors());
		if (prevPredefineds == null || prevPredefineds.isEmpty()
				|| currPredefineds.equals(prevPredefineds)) {
			pm.done();
			return;
		}

		// use ModifySelectorExpanders to compute the previous and current contexts
		IFeature[] features = offeringOrFix instanceof IFix ? new IFeature[0] : registry
				.getInstalledFeaturesAsArray((IOffering) offeringOrFix);
		SelectorExpander prevExpander = new ModifySelectorExpander(expander, features,
				prevPredefineds);
		prevExpander.expand(pm.next());
		InstallationContextTree[] prevTrees = prevExpander.getRootInstallationContexts();
		SelectorExpander currExpander = new ModifySelectorExpander(expander, features, currPredefineds);
		currExpander.expand(pm.next());
		InstallationContextTree[] currTrees = currExpander.getRootInstallationContexts();
		InstallationContextTree[] trees = expander.getRootInstallationContexts();
		// Starts the recursive walk at the root trees with no parent tree.
		addModifyIUs(expander, null, trees, currTrees, prevTrees);
	}

	/**
	 * Compares the current and previous trees position by position, which assumes both expansions
	 * give trees in the same shape; the assertion checks the counts at each level.
	 */
	private static void addModifyIUs(SelectorExpander expander,
			InstallationContextTree parent, InstallationContextTree[] trees,
			InstallationContextTree[] currTrees, InstallationContextTree[] prevTrees) {

		assert currTrees.length == prevTrees.length;
		if (currTrees.length == 0)
			return;

		// map of trees keyed by install context
		Map treeMap = new HashMap(trees.length);
		for (int i = 0; i < trees.length; i++) {
			treeMap.put(trees[i].getContext(), trees[i]);
		}

		for (int i = 0; i < currTrees.length; i++) {
			InstallationContextTree currTree = currTrees[i];
			InstallationContextTree prevTree = prevTrees[i];
			IInstallableUnit currIUs[] = currTree.getInstallableUnits();
			IInstallableUnit prevIUs[] = prevTree.getInstallableUnits();

			// Targets are the IUs selected now and sources are the IUs selected before;
			// removeIdentical drops the ones common to both. Example: previous {a, b} and current
			// {b, c} leave a as a removal and c as an addition.
			InstallableUnitPair.List delta = new InstallableUnitPair.List(currIUs.length);
			delta.addAllTo(currIUs);
			delta.addAllFrom(prevIUs);
			delta.removeIdentical();

			InstallationContextTree tree = (InstallationContextTree) treeMap.get(currTree
					.getContext());
			// A context that only the selector change brings in gets a new tree holding the delta,
			// attached to the parent; at the top level the assertion requires a parent, since a
			// new root can't be attached.
			if (tree == null) {
				tree = new InstallationContextTree(currTree.getContext(), null, false);
				treeMap.put(tree.getContext(), tree);
				tree.setInstallableUnitPairs(delta);
				assert parent != null;
				parent.addSubContext(tree);
			} else if (!delta.isEmpty()) {
				// append delta to existing tree
				InstallableUnitPair.List pairs = tree.getInstallableUnitPairs();
				for (Iterator j = delta.iterator(); j.hasNext();) {
					InstallableUnitPair p = (InstallableUnitPair) j.next();
					if (p.getFrom() != null)
						pairs.addFrom(p.getFrom());
					if (p.getTo() != null)
						pairs.addTo(p.getTo());
				}
			}

			// Recurses into the subcontexts of the tree just handled, which may be the new one.
			addModifyIUs(null, tree, tree.getSubContexts(), currTree.getSubContexts(), prevTree.getSubContexts());
		}
	}

	/**
	 * If the root context has no configLocation and no subcontexts, use a configuration/ folder
	 * under the install location and allow Eclipse content in it.
	 */
	private static void fixRootInstallContext(SelectorExpander expander) {
		// Only a root with no configLocation and no subcontexts is changed. Its configLocation
		// becomes a "configuration" folder under its installLocation, which is recorded as a
		// created directory, and "eclipse" content is allowed in it.
		InstallContext rootContext = expander.getProfile().getRootContext();
		if (rootContext.getProperty("configLocation") == null //$NON-NLS-1$
				&& rootContext.getSubcontexts().length == 0) {
			File config = new File(rootContext.getProperty("installLocation"), "configuration"); //$NON-NLS-1$ //$NON-NLS-2$
			rootContext.setLocalProperty("configLocation", config.getPath()); //$NON-NLS-1$
			rootContext.setCreatedDirectory(config);
			rootContext.addAdaptorType("eclipse"); //$NON-NLS-1$
		}
	}

	/**
	 * Sets up the IU pairs of each context and adds the installed IUs of shareable entities that
	 * are being replaced by another version, or that have no other referent and aren't reused.
	 */
	private static void addUpdateIUs(SelectorExpander expander) {
		Profile profile = expander.getProfile();
		IIdentity offeringId = expander.getOfferingOrFix().getIdentity();
		for (Iterator i = expander.getAllInstallationContexts(true).iterator(); i.hasNext();) {
			InstallationContextTree contextTree = (InstallationContextTree) i.next();
			IInstallableUnit[] ius = contextTree.getInstallableUnits();
			InstallableUnitPair.List pairs = new InstallableUnitPair.List(ius.length);
			pairs.addAllTo(ius);
			contextTree.setInstallableUnitPairs(pairs);
			addUpdateIUs(profile, offeringId, contextTree);
		}
	}

	/**
	 * Works on the registry of this tree's own context, reached through its parent chain.
	 */
	private static void addUpdateIUs(Profile profile, IIdentity offeringId,
			InstallationContextTree contextTree) {
		InstallableUnitPair.List pairs = contextTree.getInstallableUnitPairs();
		InstallRegistry.ContextInstallRegistry contextRegistry = getContextInstallRegistry(profile,
				contextTree);

		// The registry records installed units, not shareable entities: an installed unit is
		// replaced when a unit with its id is being installed into the context.
		for (Iterator j = contextRegistry.getInstalledIUs().iterator(); j.hasNext();) {
			IInstallableUnit installedIU = (IInstallableUnit) j.next();
			// An installed unit becomes the source side of the pair that has the same qualified
			// id; installed units with no matching target stay untouched.
			if (pairs.get(installedIU.getQualifiedId()) != null)
				pairs.addFrom(installedIU);
		}
	}

	/**
	 * Walks up to the root tree and then back down, so a tree nested two deep gets the registry at
	 * profile -> parent id -> own id.
	 */
	private static InstallRegistry.ContextInstallRegistry getContextInstallRegistry(Profile profile,
			InstallationContextTree contextTree) {
		InstallRegistry.ContextInstallRegistry parent = contextTree.getParent() == null ? profile
				.getInstallRegistry() : getContextInstallRegistry(profile, contextTree.getParent());
		return parent.getContextInstallRegistry(contextTree.getIdentity().getId());
	}

	/**
	 * For each SU of <code>expander</code> that is newer than the previously installed version,
	 * adds the IUs of that previous version so it gets restored.
	 */
	private static void addUninstallIUs(SelectorExpander expander) {
		InstallRegistry.ProfileInstallRegistry profileRegistry = expander.getProfile().getInstallRegistry();
		IOfferingOrFix offeringOrFix = expander.getOfferingOrFix();

		for (Iterator i = expander.getAllInstallationContexts(true).iterator(); i.hasNext();) {
			InstallationContextTree contextTree = (InstallationContextTree) i.next();
			InstallableUnitPair.List pairs = contextTree.getInstallableUnitPairs();
			// The pair list is reversed. The install registry records only the installed units,
			// so no earlier version is there to restore.
			pairs.reverse();
			contextTree.setInstallableUnitPairs(pairs);
		}
	}

	/**
	 * Removes the IU pairs that aren't changing from every context.
	 */
	private static void filterIdenticalIUs(SelectorExpander expander) {
		for (Iterator i = expander.getAllInstallationContexts(true).iterator(); i.hasNext();) {
			InstallationContextTree contextTree = (InstallationContextTree) i.next();
			contextTree.getInstallableUnitPairs().removeIdentical();
		}
	}

	/**
	 * Records the result of a job in the profile registry and commits it. Uninstalls mark the
	 * target (or mark the source removed when there is no target) and then remove the older
	 * versions. Installs are committed only without error.
	 */
	private void saveInstallRegistry(MultiStatus status, Profile profile,
			SelectorExpander expander, IOfferingOrFix toOfferingOrFix, IProgressMonitor monitor) {
		monitor.subTask(Messages.Director_Saving_Install_Registry);
		log.start(log.debug("Saving install registry for {0}", profile.getProfileId())); //$NON-NLS-1$
		// Cleared at the start, since installed state is about to change.
		sizeCache = null;
		InstallRegistry.ProfileInstallRegistry registry = profile.getInstallRegistry();
		try {
			if (!expander.isInstalling()) {
				SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 1, 1, 5 });
				// A null target means full removal; otherwise the expander's package is recorded
				// as what remains.
				if (toOfferingOrFix == null) {
					markUninstalled(registry, expander.getOfferingOrFix());
				} else {
					markInstalled(registry, expander);
				}

				pm.next().done();

				IOfferingOrFix fromOfferingOrFix = expander.getOfferingOrFix();
				IIdentity id = fromOfferingOrFix.getIdentity();
				IOffering prev = registry.getInstalledOffering(id);
				// Older versions are removed when a target exists or when the package being
				// removed isn't the installed one; the loop stops once nothing, or the target
				// itself, is installed under that id.
				if (toOfferingOrFix != null || !fromOfferingOrFix.equals(prev)) {
					while (prev != null && !prev.equals(toOfferingOrFix)) {
						markUninstalled(registry, prev);
						prev = registry.getInstalledOffering(id);
					}
				}

				pm.next().done();
				registry.commit(pm.next());
				pm.done();
			} else if (!status.isErrorOrCancel()) {
				SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 1, 5 });
				markInstalled(registry, expander);
				pm.next().done();
				registry.commit(pm.next());
				pm.done();
			} else {
				// After a failed or cancelled install nothing has been marked, so nothing is
				// committed.
				monitor.beginTask(null, 1);
				monitor.done();
			}

			// Purges metadata after a commit, and also after the no-op branch above.
			InstallRegistry.getInstance().purgeMetadata();
		} catch (CoreException e) {
			// Registry failures become an error in the caller's status rather than an exception.
			status.add(StatusUtil.getError(NLS.bind(Messages.Director_Error_Saving_Install_Registry,
					e.getMessage())));
		}
		log.stop();
		if (profile.needsRestart())
			log.info(Messages.Director_Target_Needs_Restart);
	}

	/**
	 * Records the expander's offering (with its features) or fix as installed, replacing the
	 * installed version of the same id, and the units it installs in each context.
	 */
	private static void markInstalled(InstallRegistry.ProfileInstallRegistry registry,
			SelectorExpander expander) {
		IOfferingOrFix offeringOrFix = expander.getOfferingOrFix();
		markUninstalled(registry, offeringOrFix);
		if (offeringOrFix instanceof IOffering) {
			Map offerings = getInstalledOfferings(registry);
			// The offering is stored with the expander's features, replacing any earlier feature
			// list.
			offerings.put(offeringOrFix, Arrays.asList(expander.getFeatures()));
			registry.markInstalledOfferings(offerings);
		} else {
			// The installed fixes are rebuilt as an ordered set and the new fix is appended at the
			// end.
			Set fixes = new LinkedHashSet(Arrays.asList(registry.getInstalledFixes()));
			fixes.add(offeringOrFix);
			registry.markInstalledFixes(fixes);
		}
		for (Iterator i = expander.getAllInstallationContexts(true).iterator(); i.hasNext();) {
			InstallationContextTree tree = (InstallationContextTree) i.next();
			InstallRegistry.ContextInstallRegistry contextRegistry = getContextInstallRegistry(
					expander.getProfile(), tree);
			// Each tree's target units are recorded in that tree's context registry; pairs that
			// only remove a unit record nothing.
			for (Iterator j = tree.getInstallableUnitPairs().iterator(); j.hasNext();) {
				IInstallableUnit iu = ((InstallableUnitPair) j.next()).getTo();
				if (iu != null)
					contextRegistry.markInstalled(iu);
			}
		}
	}

	/**
	 * Removes every installed version of the id of the offering or fix from the registry.
	 */
	private static void markUninstalled(InstallRegistry.ProfileInstallRegistry registry,
			IOfferingOrFix offeringOrFix) {
		if (offeringOrFix instanceof IOffering) {
			Map offerings = getInstalledOfferings(registry);
			// Matches by identity, so every installed version of the id is removed; the whole map
			// is then written back.
			for (Iterator i = offerings.keySet().iterator(); i.hasNext();)
				if (((IOffering) i.next()).getIdentity().equals(offeringOrFix.getIdentity()))
					i.remove();
			registry.markInstalledOfferings(offerings);
		} else {
			Set fixes = new LinkedHashSet(Arrays.asList(registry.getInstalledFixes()));
			for (Iterator i = fixes.iterator(); i.hasNext();)
				if (((IFix) i.next()).getIdentity().equals(offeringOrFix.getIdentity()))
					i.remove();
			registry.markInstalledFixes(fixes);
		}
	}

	private static Map getInstalledOfferings(InstallRegistry.ProfileInstallRegistry registry) {
		// Ordered as the registry lists the offerings, each with its installed feature set.
		Map result = new LinkedHashMap(); // IOffering -> Collection(IFeature)
		IOffering[] offerings = registry.getInstalledOfferings();
		for (int i = 0; i < offerings.length; i++)
			result.put(offerings[i], registry.getInstalledFeatures(offerings[i]));
		return result;
	}

	/**
	 * Selects the package's child IUs whose selection expression passes for the given selector
	 * ids, or all of them when ids is null. For a fix, the selection is repeated on its base
	 * offering from the repository.
	 */
	private InstallableUnitPair.List computeIUsForPrepare(IOfferingOrFix toPrepare,
			String[] selectorIds, Profile profile) {
		InstallableUnitPair.List selectedIUs = new InstallableUnitPair.List(4);

		List ius = toPrepare.getChildren();

		// if no extnCategories then all IUs selected
		if (selectorIds != null) {
			// A selector reference passes only if its id is listed; predefined selectors are not
			// evaluated and bundles are ignored. An IU without an expression is always chosen, so
			// with ids {x} an IU whose expression names only selector y is left out.
			final Set extnCategorySet = new HashSet(Arrays.asList(selectorIds));

			for (Iterator iter = ius.iterator(); iter.hasNext();) {
				IInstallableUnit nextIU = (IInstallableUnit) iter.next();
				ISelectionExpression expr = nextIU.getExpression();

				boolean isSelected = expr == null
						|| expr.evaluate(new ISelectionExpression.EvaluationContext() {
							@Override
							public IStatus evaluate(String selIdStr, String selValStr) {
								if (extnCategorySet.contains(selIdStr))
									return Status.OK_STATUS;
								return Status.CANCEL_STATUS;
							}

							@Override
							public boolean canEvaluatePredefineds() {
								return false;
							}

							@Override
							public boolean mustIgnoreBundles() {
								return true;
							}
						}).isOK();

				if (isSelected) {
					selectedIUs.addTo(nextIU);
				}
			}
		} else {
			// Fill up selectedIUs with all IUs
			selectedIUs.addAllTo(ius);
		}

		// Do the same for the base offering for prepping fixes
		// in the cache
		if (toPrepare instanceof IFix) {
			IFix fix = (IFix) toPrepare;
			// The base offering comes from the install registry's repository rather than from the
			// profile, so it is found even when it isn't installed.
			IOffering baseOffering = Util.getBaseOffering(fix);
			if (baseOffering != null) {
				selectedIUs.addAll(computeIUsForPrepare(baseOffering, selectorIds, profile));
			}
		}

		return selectedIUs;
	}

	// ------------------------------------------------------
	// ============== Adaptors
	// ------------------------------------------------------
	public IStatus restart(Profile profile) {
		// Passes straight to the engine for the profile.
		return engine.restart(profile);
	}

	/**
	 * Gives all installed adaptors a chance to check installation of the offering.
	 *
	 * @param monitor must not be <code>null</code>
	 */
	private IStatus qualify(AgentJob[] jobs, InstallContextTree rootContext, Profile target,
			IProgressMonitor monitor) {
		// Asks each adaptor in turn and returns the first non-OK status; later adaptors aren't
		// asked.
		IInstallAdaptor[] allAdaptors = AdaptorManager.getInstance().getAllAdaptors();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, allAdaptors.length);
		try {
			for (int i = 0; i < allAdaptors.length; i++) {
				IInstallAdaptor adaptor = allAdaptors[i];
				IStatus status = adaptor.qualify(jobs, rootContext, target, pm.next());
				if (!status.isOK()) {
					return status;
				}
			}
		} finally {
			pm.done();
		}
		return Status.OK_STATUS;
	}

	private IStatus preInstallSession(AgentJob[] jobs, IProgressMonitor monitor) {
		// Unlike qualify, every adaptor is called even after one reports a problem, and all
		// results are combined.
		IInstallAdaptor[] allAdaptors = AdaptorManager.getInstance().getAllAdaptors();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, allAdaptors.length);
		MultiStatus status = new MultiStatus(IStatus.OK, Agent.PI_AGENT, 0, Messages.Director_Pre_Session_Problem, null);
		try {
			for (int i = 0; i < allAdaptors.length; i++) {
				IInstallAdaptor adaptor = allAdaptors[i];
				status.add(adaptor.preInstallSession(jobs, pm.next()));
			}
		} finally {
			pm.done();
		}
		log.statusNotOK(status);
		return status;
	}

	/**
	 * Every adaptor receives the session result, and warnings are handled by massageStatus.
	 */
	private IStatus postInstallSession(AgentJob[] jobs, IStatus sessionStatus,
			IProgressMonitor monitor) {
		IInstallAdaptor[] allAdaptors = AdaptorManager.getInstance().getAllAdaptors();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, allAdaptors.length);
		MultiStatus status = new MultiStatus(IStatus.OK, Agent.PI_AGENT, 0, Messages.Director_Post_Session_Problem, null);
		try {
			for (int i = 0; i < allAdaptors.length; i++) {
				IInstallAdaptor adaptor = allAdaptors[i];
				status.add(adaptor.postInstallSession(jobs, sessionStatus, pm.next()));
			}
		} finally {
			pm.done();
		}
		log.statusNotOK(status);
		return massageStatus(status);
	}

	private IStatus preUninstallSession(AgentJob[] jobs, IProgressMonitor monitor) {
		IInstallAdaptor[] allAdaptors = AdaptorManager.getInstance().getAllAdaptors();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, allAdaptors.length);
		MultiStatus status = new MultiStatus(IStatus.OK, Agent.PI_AGENT, 0, Messages.Director_Pre_Session_Problem, null);
		try {
			for (int i = 0; i < allAdaptors.length; i++) {
				IInstallAdaptor adaptor = allAdaptors[i];
				status.add(adaptor.preUninstallSession(jobs, pm.next()));
			}
		} finally {
			pm.done();
		}
		log.statusNotOK(status);
		return status;
	}

	private IStatus postUninstallSession(AgentJob[] jobs, IStatus sessionStatus,
			IProgressMonitor monitor) {
		IInstallAdaptor[] allAdaptors = AdaptorManager.getInstance().getAllAdaptors();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, allAdaptors.length);
		MultiStatus status = new MultiStatus(IStatus.OK, Agent.PI_AGENT, 0, Messages.Director_Post_Session_Problem, null);
		try {
			for (int i = 0; i < allAdaptors.length; i++) {
				IInstallAdaptor adaptor = allAdaptors[i];
				status.add(adaptor.postUninstallSession(jobs, sessionStatus, pm.next()));
			}
		} finally {
			pm.done();
		}
		log.statusNotOK(status);
		return massageStatus(status);
	}

	/**
	 * Calls every adaptor's completeSession for the jobs, with warnings handled as in the
	 * post-session hooks.
	 */
	public IStatus completeSession(AgentJob[] jobs, IProgressMonitor monitor) {
		IInstallAdaptor[] allAdaptors = AdaptorManager.getInstance().getAllAdaptors();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, allAdaptors.length);
		MultiStatus status = new MultiStatus(IStatus.OK, Agent.PI_AGENT, 0, Messages.Director_Post_Session_Problem, null);
		try {
			for (int i = 0; i < allAdaptors.length; i++) {
				IInstallAdaptor adaptor = allAdaptors[i];
				status.add(adaptor.completeSession(jobs, pm.next()));
			}
		} finally {
			pm.done();
		}
		log.statusNotOK(status);
		return massageStatus(status);
	}

	/**
	 * If the root status is a warning, treat it as OK
	 */
	private IStatus massageStatus(MultiStatus status) {
		// Only a result whose worst severity is a warning matches; it is shown to the user and
		// then reported as OK. Errors and cancels are returned unchanged.
		if (status.matches(IStatus.WARNING)) {
			UserFeedback.warning(Statuses.ST.createMultiStatusFromStatus(status));
			return Status.OK_STATUS;
		} else {
			return status;
		}
	}

	// ------------------------------------------------------
	// ============== Contexts
	// ------------------------------------------------------

	private IStatus resolveInstallContexts(SelectorExpander expander) {
		// Missing contexts may be created only while installing; for uninstalls no content is
		// passed, so a missing context fails.
		return resolveInstallContexts(expander.getRootInstallationContext(), expander.getProfile()
				.getRootContext(), expander.isInstalling() ? expander.getOfferingOrFix() : null);
	}

	/**
	 * Sets the install context of <code>contextTree</code> and its subtrees. Missing contexts
	 * are created under <code>parentContext</code> for <code>creatingContent</code>.
	 */
	private IStatus resolveInstallContexts(InstallationContextTree contextTree,
			InstallContext parentContext, IOfferingOrFix creatingContent) {
		// Find the existing install context
		InstallContext currentContext;
		try {
			// On failure this tree's install context is left unset and its subtrees aren't
			// visited.
			currentContext = locateInstallContext(parentContext, contextTree.getContext(), creatingContent);
		} catch (CoreException e) {
			return new MultiStatus(Messages.Director_No_Install_Context_For_Uninstall, e.getStatus());
		}

		MultiStatus result = new MultiStatus();
		contextTree.setInstallContext(currentContext);
		InstallationContextTree[] subTrees = contextTree.getSubContexts();
		// Every subtree is resolved under the context found here, and all their statuses are
		// combined.
		for (int i = 0; i < subTrees.length; i++) {
			result.add(resolveInstallContexts(subTrees[i], currentContext, creatingContent));
		}
		return result;
	}

	/**
	 * Profile scope searches the enclosing profile and system scope searches every profile; none
	 * scope skips the search. The first match that allows the content is returned; otherwise a new
	 * context is created when there is content, else all the refusals are thrown together.
	 */
	private InstallContext locateInstallContext(InstallContext parentContext,
			IInstallationContext contextData, IOfferingOrFix offeringOrFix) throws CoreException {
		ContextLocator locator = new ContextLocator();

		Set matchingContexts = null;
		MultiStatus status = new MultiStatus();

		InstallationContextScope scope = contextData.getScope();
		if (scope.equals(InstallationContextScope.PROFILE_SCOPE)) {
			matchingContexts = locator.findMatchingContexts(contextData, parentContext
					.getEnclosingProfile());
		} else if (scope.equals(InstallationContextScope.SYSTEM_SCOPE)) {
			matchingContexts = locator.findMatchingContexts(contextData);
		} else if (scope.equals(InstallationContextScope.NONE_SCOPE)) {
			// No work to be done so fall through to create
		}

		if (matchingContexts != null && matchingContexts.size() >= 1) {
			Iterator iter = matchingContexts.iterator();

			while (iter.hasNext()) {
				InstallContext nextContext = (InstallContext) iter.next();

				// Called with null content during uninstall resolution.
				IStatus nextStatus = nextContext.allowsContent(offeringOrFix);
				if (nextStatus.isOK()) {
					return nextContext;
				} else {
					status.add(nextStatus);
				}
			}
		}

		// If we have content to associate with this context
		// let's create one
		if (offeringOrFix != null) {
			InstallContext newContext = new InstallContext(parentContext, contextData);
			newContext.setCreatingContent(offeringOrFix);
			return newContext;
		}
		String msg = Messages.bind(Messages.Director_Matching_Install_Context_Not_Found, contextData.getIdentity(),
				offeringOrFix);
		status.add(StatusUtil.getError(msg));

		throw new CoreException(status);
	}

	/**
	 * Weights are 10 per unit plus 1, stored in reverse because uninstallFromContexts walks
	 * backward. Example: units 2 and 0 give weights [1, 21], so the first slice goes to the last
	 * context, which is visited first.
	 */
	private SplitProgressMonitor getReverseContextMonitor(IProgressMonitor monitor,
			InstallationContextTree[] contexts, int length) {
		int[] weights = new int[length];
		for (int i = 0; i < length; i++) {
			int iuCount = contexts[i].countUnits(true);
			weights[length - i - 1] = 10 * iuCount + 1;
		}
		return new SplitProgressMonitor(monitor, weights);
	}

	/**
	 * Same weights in forward order; the +1 gives a context without units a non-zero share.
	 */
	private SplitProgressMonitor getContextMonitor(IProgressMonitor monitor,
			InstallationContextTree[] contexts) {
		int[] weights = new int[contexts.length];
		for (int i = 0; i < contexts.length; i++) {
			int iuCount = contexts[i].countUnits(true);
			weights[i] = 10 * iuCount + 1;
		}
		return new SplitProgressMonitor(monitor, weights);
	}

	/**
	 * Installs this context's pairs first and then its subcontexts, unless that install failed or
	 * was cancelled. With no subcontexts the second weight is 0.
	 */
	private MultiStatus installIntoContext(InstallationContextTree contextTree,
			IProgressMonitor monitor, boolean undoable) {
		InstallationContextTree[] subcontexts = contextTree.getSubContexts();

		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 1, subcontexts.length });

		InstallContext currentContext = contextTree.getInstallContext();
		InstallableUnitPair.List pairs = contextTree.getInstallOrderPairs();
		MultiStatus status = new MultiStatus();
		status.add(engine.install(newTransaction(contextTree.toString()), toArray(pairs), currentContext, pm.next()));
		if (!(status.isErrorOrCancel() || monitor.isCanceled())) {
			status.add(installIntoContexts(subcontexts, pm.next(), undoable));
		}
		monitor.done();
		return status;
	}

	/**
	 * On failure, the contexts already installed are undone, newest first. When only the monitor
	 * was cancelled, i is advanced so the context that just succeeded is undone too; when a
	 * context failed, that context itself is left out of the undo.
	 */
	private MultiStatus installIntoContexts(InstallationContextTree[] contextTrees,
			IProgressMonitor monitor, boolean undoable) {
		SplitProgressMonitor pm = getContextMonitor(monitor, contextTrees);

		MultiStatus status;
		int i;
		for (i = 0; i < contextTrees.length; i++) {
			status = installIntoContext(contextTrees[i], pm.next(), undoable);
			if (StatusUtil.isErrorOrCancel(status) || monitor.isCanceled()) {
				if (!StatusUtil.isErrorOrCancel(status)) {
					status.setCanceled();
					status.setMessage(Messages.Engine_Operation_Canceled_By_User);
					++i;
				}

				// Undo the work that was installed
				uninstallFromContexts(contextTrees, i, null, true);

				return status;
			}
		}

		// Success returns a fresh empty multi-status rather than the collected ones.
		return new MultiStatus();
	}

	/**
	 * Removes the subcontexts before this context's own pairs, the reverse of installIntoContext;
	 * an undo reverses the pair order.
	 */
	private MultiStatus uninstallFromContext(InstallationContextTree contextTree,
			IProgressMonitor monitor, boolean undoing) {
		InstallationContextTree[] subcontexts = contextTree.getSubContexts();

		SplitProgressMonitor pm = new SplitProgressMonitor(monitor,
				new int[] { subcontexts.length, 1 });

		MultiStatus status = uninstallFromContexts(subcontexts, subcontexts.length, pm.next(),
				undoing);

		InstallableUnitPair.List pairs = contextTree.getInstallOrderPairs();

		InstallContext currentContext = contextTree.getInstallContext();
		status
				.add(engine.uninstall(newTransaction(contextTree.toString()), toArray(!undoing ? pairs : pairs.reverse()), currentContext, pm.next()));
		monitor.done();

		return status;
	}

	private MultiStatus uninstallFromContexts(InstallationContextTree[] contextTrees, int length,
			IProgressMonitor monitor, boolean undoing) {
		MultiStatus result = new MultiStatus();
		SplitProgressMonitor pm = getReverseContextMonitor(monitor, contextTrees, length);

		// Walks from length-1 down to 0 and keeps going after failures, collecting only error or
		// cancel statuses.
		for (int i = length - 1; i >= 0; i--) {
			IStatus status = uninstallFromContext(contextTrees[i], pm.next(), undoing);
			if (StatusUtil.isErrorOrCancel(status))
				result.add(status);
		}
		return result;
	}

	private static class Util {
		/**
		 * Only warnings reach the user; any other status is returned as it is. Continuing gives OK
		 * and logs the warning, and stopping gives a CANCEL multi-status with code -1 wrapping it.
		 */
		public static IStatus operationPassed(IStatus status) {
			// Let the user decide whether to continue on warnings
			if (!status.matches(IStatus.WARNING))
				return status;
			IStatus result;
			if (UserFeedback.isOkToContinue(status, false, true)) {
				result = Status.OK_STATUS;
				log.status(status);
			} else {
				// User says stop
				result = new MultiStatus(IStatus.CANCEL, Agent.PI_AGENT, -1,
						Messages.Director_Operation_Cancelled_By_The_User, new IStatus[] { status },
						null);
			}
			return result;
		}

		/**
		 * Collects the distinct shareable units that are parents of the pairs, in first-seen
		 * order; parents of other kinds are skipped.
		 */
		public static Collection getSUs(InstallableUnitPair.List pairs) {
			Set result = new LinkedHashSet(pairs.size());
			Iterator i = pairs.iterator();
			while (i.hasNext()) {
				InstallableUnitPair pair = (InstallableUnitPair) i.next();
				IInstallableUnitContainer parent = pair.getParent();
				if (parent instanceof IShareableUnit)
					result.add(parent);
			}
			return result;
		}

		public static Collection getSUs(IInstallableUnit[] ius) {
			Set result = new LinkedHashSet(ius.length);
			for (int i = 0; i < ius.length; i++) {
				IInstallableUnitContainer parent = ius[i].getParent();
				if (parent instanceof IShareableUnit)
					result.add(parent);
			}
			return result;
		}

		/**
		 * Checks, in order, that a cache location and an install location are set, then that the
		 * cache location and the install location are each usable; the first problem found is
		 * returned.
		 */
		public static IStatus checkLocations(Profile profile) {
			String cacheLocation = CacheLocationManager.getInstance().getCacheLocation();
			if (cacheLocation == null)
				return StatusUtil.getError(Messages.Director_No_Common_Component_Install_Area_Is_Specified);
			String installLocation = profile.getInstallLocation();
			if (installLocation == null)
				return StatusUtil.getError(NLS.bind(
						Messages.Director_No_Directory_Specified_For_Install_Location, profile.getProfileId()));
			IStatus cacheStatus = checkLocation(cacheLocation,
					Messages.Director_Common_Component_Install_Area_Is_Not_A_Directory, Messages.Director_Cannot_Create_Common_Component_Install_Area);
			if (!cacheStatus.isOK())
				return cacheStatus;
			IStatus installStatus = checkLocation(installLocation,
					Messages.Director_Install_Location_Is_Not_A_Directory, Messages.Director_Cannot_Create_Install_Location);
			return installStatus;
		}

		private static IStatus checkLocation(String path, String notDirectory, String cannotCreate) {
			File file = new File(path);
			// An existing directory passes; an existing non-directory fails.
			if (file.isDirectory())
				return Status.OK_STATUS;
			if (file.exists())
				return StatusUtil.getError(NLS.bind(notDirectory, path));
			// A missing path passes if it can be created; the created directory is deleted again
			// straight away.
			if (file.mkdirs()) {
				file.delete();
				return Status.OK_STATUS;
			} else
				return StatusUtil.getError(NLS.bind(cannotCreate, path));
		}

		public static void checkProfileRegistered(Profile profile) {
			// Throws IllegalArgumentException instead of returning a status.
			if (InstallRegistry.getInstance().getProfile(profile.getProfileId()) == null) {
				throw new IllegalArgumentException(NLS.bind("Profile is not registered: {0}", //$NON-NLS-1$
						profile));
			}
		}

		public static void cleanCache(MultiStatus status, boolean isUninstall,
				IProgressMonitor monitor) {
			try {
				// A purge failure is added to the caller's status rather than thrown.
				InstallRegistry.getInstance().purgeMetadata();
			} catch (CoreException e) {
				status.add(StatusUtil.getError(NLS.bind(
						Messages.Director_Error_Saving_Install_Registry, e.getMessage())));
			}

			// The cancel flag is cleared so the cache purge runs even after a cancelled operation.
			monitor.setCanceled(false);
			CacheManager.getDefaultInstance().purge(monitor);
		}

		/**
		 * Example with f1 installed: reinstalling the same version with {f2} gives {f1, f2}; a
		 * different version with no features requested gives {f1}; a different version with {f2}
		 * gives {f2}. Fixes and offerings not installed keep the job's own list.
		 */
		public static List adjustInstallFeatures(AgentJob job) {
			// Includes the installed offering's features when the same version is
			// installed again or when no features are requested
			List features = job.getFeatures();
			IOffering offering = job.getOffering();
			if (offering == null) {
				return features;
			}
			InstallRegistry.ProfileInstallRegistry registry = job.getProfile().getInstallRegistry();
			IOffering installedOffering = registry.getInstalledOffering(offering.getIdentity());
			if (installedOffering == null) {
				return features;
			}
			Set installedFeatures = registry.getInstalledFeatures(installedOffering);
			if (installedOffering.compareVersion(offering) == 0) {
				// The merge goes into the set the registry returns, and the result is built from
				// that set.
				installedFeatures.addAll(features);
			} else if (features.size() != 0) {
				return features;
			}
			return new ArrayList(installedFeatures);
		}

		/**
		 * A non-modify job with no features means all installed features. Otherwise the result
		 * keeps only the requested features that are installed, in request order, so a modify job
		 * with none requested gives an empty list.
		 */
		public static List adjustUninstallFeatures(AgentJob job) {
			IOffering offering = job.getOffering();
			List features = job.getFeatures();
			if (offering == null) {
				return features;
			}
			InstallRegistry.ProfileInstallRegistry registry = job.getProfile().getInstallRegistry();
			Set installedFeatures = registry.getInstalledFeatures(offering);
			if (!job.getType().isModify() && features.size() == 0) {
				return new ArrayList(installedFeatures);
			}
			List result = new ArrayList(features.size());
			for (Iterator i = features.iterator(); i.hasNext();) {
				IFeature feature = (IFeature) i.next();
				if (installedFeatures.contains(feature))
					result.add(feature);
			}
			return result;
		}

		public static IOffering getBaseOffering(Profile profile, IFix fix) {
			IOffering offering = profile.getInstallRegistry().getInstalledOffering(
					fix.getOfferingId());
			// The installed offering counts only when its version equals the fix's offering
			// version exactly; otherwise the result is null.
			return offering != null && offering.getVersion().equals(fix.getOfferingVersion()) ? offering
					: null;
		}

		public static IOffering getBaseOffering(IFix fix) {
			// Looks the exact offering version up in the install registry's repository, with no
			// progress monitor.
			return InstallRegistry.getInstance().getRepository().findOffering(fix.getOfferingId(),
					fix.getOfferingVersion(), null);
		}

		/**
		 * Logs at info level the total pair count across every tree, and at debug level each
		 * tree's shareable entities and pairs in install order.
		 */
		public static void logContexts(String msgKey, SelectorExpander expander) {
			List trees = expander.getAllInstallationContexts(true);
			int count = 0;
			for (Iterator i = trees.iterator(); i.hasNext();) {
				InstallationContextTree tree = (InstallationContextTree) i.next();
				count += tree.getInstallableUnitPairs().size();
			}
			log.info(msgKey, Integer.toString(count));

			if (log.isDebugLoggable()) {
				StringBuffer sb = new StringBuffer(1024);
				for (Iterator treeIter = trees.iterator(); treeIter.hasNext();) {
					InstallationContextTree tree = (InstallationContextTree) treeIter.next();
					String name = tree.getFullyQualifiedName();
					com.ibm.cic.common.core.model.utils.SelectorExpander.ShareableEntityMap seMap = tree.getShareableEntityMap();
					if (seMap.size() > 0) {
						sb.append("SEs in: ").append(name).append('\n'); //$NON-NLS-1$
						sb.append(seMap).append('\n');
					}
					InstallableUnitPair.List pairs = tree.getInstallOrderPairs();
					if (pairs.size() > 0) {
						sb.append("IUs in: ").append(name).append('\n'); //$NON-NLS-1$
						for (Iterator j = pairs.iterator(); j.hasNext();) {
							InstallableUnitPair pair = (InstallableUnitPair) j.next();
							sb.append("  ").append(pair).append('\n'); //$NON-NLS-1$
						}
					}
				}
				log.debug(sb.toString());
			}
		}

		public static String toString(IFeature[] features) {
			// null gives "all" and an empty array gives "none"; otherwise the feature id string is
			// used.
			return features == null ? "all" : features.length == 0 ? "none" //$NON-NLS-1$ //$NON-NLS-2$
					: com.ibm.cic.common.core.utils.Util.toFeatureIdString(features);
		}
	}

	/**
	 * Two maps share one string key per job list, one holding profile sizes and the other cache
	 * sizes.
	 */
	private static class SizeCache {
		private Map profileMap;
		private Map cacheMap;

		public SizeCache() {
			profileMap = new HashMap();
			cacheMap = new HashMap();
		}

		public boolean get(AgentJob[] jobs, SizeInfo profileSize, MaxInstallSizeInfo cacheSize) {
			String key = getKey(jobs);
			// Only profileMap is checked for the key; put always fills both maps together. On a
			// hit the stored values are copied into the caller's objects.
			if (profileMap.containsKey(key)) {
				profileSize.setSizes((SizeInfo) profileMap.get(key));
				cacheSize.setSizes((MaxInstallSizeInfo) cacheMap.get(key));
				return true;
			}
			return false;
		}

		public void put(AgentJob[] jobs, SizeInfo profileSize, MaxInstallSizeInfo cacheSize) {
			String key = getKey(jobs);
			// Stores copies, so later changes to the caller's objects don't alter what is cached.
			SizeInfo profileCopy = new SizeInfo();
			profileCopy.setSizes(profileSize);
			MaxInstallSizeInfo cacheCopy = new MaxInstallSizeInfo();
			cacheCopy.setSizes(cacheSize);
			profileMap.put(key, profileCopy);
			cacheMap.put(key, cacheCopy);
		}

		/**
		 * The key concatenates each job's package, profile id, the profile's "cic.selector.nl"
		 * data and its features, each followed by a space. The same jobs in another order
		 * therefore give a different key.
		 */
		private static String getKey(AgentJob[] jobs) {
			StringBuffer sb = new StringBuffer(100);
			for (int i = 0; i < jobs.length; i++) {
				AgentJob job = jobs[i];
				sb.append(job.getOfferingOrFix()).append(' ');
				sb.append(job.getProfile().getProfileId()).append(' ');
				sb.append(job.getProfile().getData("cic.selector.nl")).append( //$NON-NLS-1$
						' ');
				sb.append(job.getFeatures()).append(' ');
			}
			return sb.toString();
		}
	}
}
