/*
 * Collects, for artifact lookups, the repositories that installed offerings and fixes were
 * installed from, so an artifact can be fetched from one of them again. The primary entry points
 * fill an insertion-ordered primary map, deduplicated by serialized repository info across all
 * such calls. getAlternativeRepos then finds the installed offerings and fixes whose content holds
 * the artifact's shareable unit, takes their primary repositories first, and looks up repositories
 * for the rest through the global install registry. The resulting AlternativeArtifactRepos hands
 * out one repository per nextRepo call, opening each into a group shared by every lookup on this
 * instance, falling back to a prompter when opening fails. done() closes the shared group's
 * repositories.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.InstallRegistry.ProfileInstallRegistry;
import com.ibm.cic.common.core.artifactrepo.IAlternativeRepositories;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.internal.repository.RepositoryInfo;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitContainer;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.internal.ContentKeyWrapper;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.repository.IReopenRepositoryPrompter;
import com.ibm.cic.common.core.repository.IReopenRepositoryPrompter.ReopenRepositoryResult;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

class ProvideAlternativeRepositories implements IAlternativeRepositories {
	private static final Logger log = Logger.getLogger(ProvideAlternativeRepositories.class);

	/**
	 * Supplies the already-open check and the reopen prompter; both are consulted only by
	 * AlternativeArtifactRepos when handing out repositories.
	 */
	private final IHelper helper;
	/**
	 * Global registry used to find offerings and fixes containing a shareable unit and to locate
	 * the profile registry of non-primary entries.
	 */
	private InstallRegistry installRegistry;
	/**
	 * Repositories opened by nextRepo of every AlternativeArtifactRepos from this instance
	 * accumulate here until done() removes them.
	 */
	private IRepositoryGroup repositoryGroup;
	/**
	 * Shared by all primary additions, so a repository already listed for one primary offering or
	 * fix is not listed again for another.
	 */
	private SameSerializedRepositoryInfo sameRepoInfo;

	/**
	 * Maps a ContentKeyWrapper of an installed offering or fix to its IRepositoryInfo; insertion
	 * order decides the order in which primary repositories are offered for an artifact.
	 */
	private LinkedHashMap mapPrimary;

	/**
	 * Each instance opens repositories into a fresh group of its own.
	 */
	ProvideAlternativeRepositories(IHelper helper, IRepositoryGroup agentGroup) {
		this.helper = helper;
		this.installRegistry = InstallRegistry.getInstance();
		this.sameRepoInfo = new SameSerializedRepositoryInfo();
		this.mapPrimary = new LinkedHashMap();
		this.repositoryGroup = new RepositoryGroup("ProvideAlternativeRepositories"); //$NON-NLS-1$
	}

	interface IHelper {
		boolean isAlreadyOpen(IRepositoryGroup group, IRepositoryInfo repoInfo);

		IReopenRepositoryPrompter getReopenPrompter();
	}

	/**
	 * Compares repositories by their serialize() string, so two distinct IRepositoryInfo objects
	 * with the same serialized form count as one repository.
	 */
	static class SameSerializedRepositoryInfo {
		private Set set;

		public SameSerializedRepositoryInfo() {
			this.set = new HashSet();
		}

		/**
		 * Returns true only the first time a given serialized form is seen.
		 */
		public boolean add(IRepositoryInfo repoInfo) {
			// add returns false if the entry is already there
			return set.add(repoInfo.serialize());
		}
	}

	/*
	 * Add the installed offerings within the tolerance and the fixes of the
	 * offering to the primary repositories
	 */
	public void addInstalledOfferingRepositories(Profile profile, IOffering offering, VersionRange offeringTolerance) {
		final IIdentity offeringId = offering.getIdentity();
		final Version offeringVersion = offering.getVersion();
		log.debug("Enter adding primary repos for installed offering {0} {1} {2}", offeringId, offeringVersion, //$NON-NLS-1$
				offeringTolerance);
		addInstalledOfferingsAndFixes(mapPrimary, profile, offeringId, offeringVersion, offeringTolerance);
		log.debug("Done adding primary repos for installed offering {0} {1} {2}", offeringId, offeringVersion, //$NON-NLS-1$
				offeringTolerance);
	}

	public void addPrimaryInstalledFixRepositories(Profile profile, IFix fix) {
		final IIdentity offeringId = fix.getOfferingId();
		final Version ov = fix.getOfferingVersion();
		log.debug("Enter adding primary repos for fix {0} of offering {1} {2}", fix, offeringId, ov); //$NON-NLS-1$

		// use offering version for other fixes and offerings
		final VersionRange offeringTolerance = new VersionRange(new Version(ov.getMajor(), 0, 0), true, ov, true);
		log.debug("Using offering tolerance {0}", offeringTolerance); //$NON-NLS-1$
		// The range runs from the fix's offering major version .0.0 up to the offering version
		// inclusive; for offering version 8.5.1 it is [8.0.0, 8.5.1], so installed offerings of
		// major 8 up to 8.5.1 contribute repositories.
		addInstalledOfferingsAndFixes(mapPrimary, profile, offeringId, ov, offeringTolerance);

		// remove the fix itself
		removeFix(mapPrimary, fix);
		log.debug("Removing fix itself:{0}", fix); //$NON-NLS-1$
		log.debug("Done adding primary repos for fix {0} of offering {1} {2}", fix, offeringId, ov); //$NON-NLS-1$
	}

	private void addInstalledOfferingsAndFixes(LinkedHashMap mapOfferingorFixToRepoInfo, Profile profile,
			IIdentity offeringId, Version offeringVersion, VersionRange offeringTolerance) {
		if (profile == null) {
			log.debug("Expected profile to be non null offeringId={0} offeringVersion={1}", offeringId, //$NON-NLS-1$
					offeringVersion);
		}
		final ProfileInstallRegistry registry = profile.getInstallRegistry();

		// Fixes are passed with a null tolerance, so every installed fix for this exact offering
		// version is taken; they are added before the offerings, so their repositories come first
		// in the map's order.
		addOfferingsOrFixesRepoInfo(sameRepoInfo, mapOfferingorFixToRepoInfo, registry,
				registry.getInstalledFixes(offeringId, offeringVersion), null);
		addOfferingsOrFixesRepoInfo(sameRepoInfo, mapOfferingorFixToRepoInfo, registry,
				registry.getInstalledOfferings(offeringId), offeringTolerance);
	}

	private void removeFix(LinkedHashMap mapOfferingorFixToRepoInfo, IFix fix) {
		mapOfferingorFixToRepoInfo.remove(fix);
	}

	/**
	 * Uses the one profile registry given for every entry; a null tolerance accepts all entries,
	 * otherwise only versions inside the range; an empty array adds nothing.
	 */
	private static void addOfferingsOrFixesRepoInfo(SameSerializedRepositoryInfo setRepoInfo,
			LinkedHashMap mapOfferingorFixToRepoInfo, ProfileInstallRegistry profileRegistry,
			IOfferingOrFix[] offeringOrFixes, VersionRange tolerance) {
		for (int i = 0; i < offeringOrFixes.length; i++) {
			final IOfferingOrFix installedOof = offeringOrFixes[i];
			if (tolerance == null || tolerance.isIncluded(installedOof.getVersion())) {
				addOfferingOrFixRepoInfo(setRepoInfo, mapOfferingorFixToRepoInfo, installedOof, profileRegistry);
			}
		}
	}

	/*
	 * Add the repository infos of the given offerings or fixes, looking up the
	 * profile registry each one is installed in.
	 */
	private static void addOfferingsOrFixesRepoInfo(SameSerializedRepositoryInfo setRepoInfo,
			LinkedHashMap mapOfferingorFixToRepoInfo, InstallRegistry installRegistry, IOfferingOrFix[] offeringOrFixes,
			VersionRange tolerance) {
		// Unlike the overload above, each entry's profile registry is looked up separately, and
		// entries whose registry cannot be found are skipped.
		for (int i = 0; i < offeringOrFixes.length; i++) {
			final IOfferingOrFix installedOof = offeringOrFixes[i];
			if (tolerance == null || tolerance.isIncluded(installedOof.getVersion())) {
				final ProfileInstallRegistry profileRegistry = getProfileRegistry(installRegistry, installedOof);
				if (profileRegistry == null) {
					log.debug("Failed to determine ProfileInstallRegistry for {0}", installedOof); //$NON-NLS-1$
				} else {
					addOfferingOrFixRepoInfo(setRepoInfo, mapOfferingorFixToRepoInfo, installedOof, profileRegistry);
				}
			}
		}
	}

	/**
	 * Nothing is added when the registry holds no repository info for the entry. The key is a
	 * ContentKeyWrapper, the same key type matched against installed offerings in
	 * determineAlternativeRepos.
	 */
	private static void addOfferingOrFixRepoInfo(SameSerializedRepositoryInfo setRepoInfo,
			LinkedHashMap mapOfferingorFixToRepoInfo, IOfferingOrFix installedOof, ProfileInstallRegistry profileRegistry) {
		final String serializedRepoInfo = profileRegistry.getInstalledRepositoryInfo(installedOof);
		if (serializedRepoInfo != null) {
			final IRepositoryInfo repoInfo = RepositoryInfo.deserialize(serializedRepoInfo);
			// Deduplication is by serialized repository info within the given set, which spans every
			// primary call on this instance and is fresh for each artifact lookup, so a repository
			// already recorded for one offering or fix is never listed again for another.
			boolean added = setRepoInfo.add(repoInfo);
			if (added) {
				log.debug("Adding repo {0} for {1} : {2}", repoInfo.getLocation(), installedOof, serializedRepoInfo); //$NON-NLS-1$
				// A key already present keeps its original place in the LinkedHashMap but takes
				// the new repository info.
				mapOfferingorFixToRepoInfo.put(new ContentKeyWrapper(installedOof), repoInfo);
			} else {
				log.debug("Skipping repo {0} for {1} : already included", repoInfo.getLocation(), installedOof); //$NON-NLS-1$
			}
		}
	}

	/**
	 * get the profile registry
	 * 
	 * @param installed
	 *            IOffering or IFix
	 * @return profile registry or null if not found
	 */
	private static ProfileInstallRegistry getProfileRegistry(InstallRegistry installRegistry, IOfferingOrFix installed) {
		ProfileInstallRegistry profileRegistry;

		// The first registry that reports the entry installed wins, so iteration order decides the
		// result when it is installed in several profiles.
		Collection registries = installRegistry.getProfileInstallRegistries();
		Iterator iter = registries.iterator();
		while (iter.hasNext()) {
			profileRegistry = (ProfileInstallRegistry) iter.next();
			if (profileRegistry.isInstalled(installed)) {
				return profileRegistry;
			}
		}

		return null;
	}

	/**
	 * Removes every repository opened into the shared group by nextRepo calls of all
	 * AlternativeArtifactRepos created by this instance.
	 */
	public void done() {
		repositoryGroup.removeAllRepositories();
	}

	public IAlternativeArtifactRepositories getAlternativeRepos(Object artifactParent, IArtifact artifact,
			IProgressMonitor monitor) {
		// The parent is cast to IInstallableUnit, so any other type throws ClassCastException.
		return determineAlternativeRepos((IInstallableUnit) artifactParent, artifact, monitor);
	}

	/**
	 * Find repositories where the artifact needs to be checked for
	 * 
	 * @param artifactParentIu
	 *            parent installable unit of the artifact
	 * @param artifact
	 *            artifact
	 * @return alternate artifact repositories
	 */
	private AlternativeArtifactRepos determineAlternativeRepos(IInstallableUnit artifactParentIu, IArtifact artifact,
			IProgressMonitor monitor) {
		final IInstallableUnitContainer iuParent = artifactParentIu.getParent();
		log.debug("enter determine repos for {0} of {1}", artifact, iuParent); //$NON-NLS-1$

		// If the parent is neither an offering or fix nor a shareable unit, this stays empty, the
		// primary loop matches nothing and the result holds no repositories.
		Set installedOfferingsWithSu = Collections.EMPTY_SET;
		if (iuParent instanceof IOfferingOrFix) {
			// if the parent IU is itself offering or fix then this offering is
			// using the artifact
			final IOfferingOrFix oof = (IOfferingOrFix) iuParent;
			installedOfferingsWithSu = new LinkedHashSet();
			installedOfferingsWithSu.add(new ContentKeyWrapper(oof));
			log.debug("Artifact is in installed offerings {0}", installedOfferingsWithSu); //$NON-NLS-1$
		}
		// When the parent is both kinds, this search replaces the single-entry set built above.
		if (iuParent instanceof IShareableUnit) {
			// find all installed offerings and fixes containing the artifact
			// i.e. containing the SU which is the parent of the artifact
			final IShareableUnit su = (IShareableUnit) iuParent;
			installedOfferingsWithSu = findInstalledOfferingsContainingArtifact(su, artifact, monitor);
			log.debug("{0} in SU {1} is included by installed offerings {2}", artifact, su, installedOfferingsWithSu); //$NON-NLS-1$
		}

		// The dedup set is fresh per lookup, so repositories are deduplicated only within this
		// artifact's result, starting with the primary ones chosen below.
		final LinkedHashMap mapForArtifact = new LinkedHashMap(installedOfferingsWithSu.size());
		final SameSerializedRepositoryInfo artifactRepoInfo = new SameSerializedRepositoryInfo();

		// Update map: use primary offering/fixes repo for installed offerings
		// that are found to include the SU
		// remove the entry from the installedOfferingsWithSu if there is a
		// primary repo for it
		for (Iterator iter = mapPrimary.keySet().iterator(); iter.hasNext();) {
			// Walking mapPrimary rather than the set keeps primary repositories in primary
			// insertion order ahead of all others.
			final ContentKeyWrapper primaryKey = (ContentKeyWrapper) iter.next();
			if (installedOfferingsWithSu.contains(primaryKey)) {
				final IRepositoryInfo repoInfo = (IRepositoryInfo) mapPrimary.get(primaryKey);
				mapForArtifact.put(primaryKey, repoInfo);
				// Recording the repository here makes later non-primary entries with the same
				// serialized repository be skipped.
				artifactRepoInfo.add(repoInfo);

				// Removal is from the set, not from the map being iterated, so the key iterator
				// stays valid.
				installedOfferingsWithSu.remove(primaryKey);

				log.debug("Using primary oof {0}: remove this from other installed offerings", primaryKey); //$NON-NLS-1$
			}
		}

		// Sized after the primary removals, so it holds only offerings and fixes that had no
		// primary repository.
		final IOfferingOrFix[] offeringOrFixes = new IOfferingOrFix[installedOfferingsWithSu.size()];
		int i = 0;
		for (Iterator installedIter = installedOfferingsWithSu.iterator(); installedIter.hasNext();) {
			final ContentKeyWrapper contentWrapper = (ContentKeyWrapper) installedIter.next();
			offeringOrFixes[i] = (IOfferingOrFix) contentWrapper.getContent();
			i++;
		}
		// Get repos for other installed offerings and fixes using SU
		if (installedOfferingsWithSu.size() > 0) {
			log.debug("Adding repositories for non primary offerings and fixes: {0}", installedOfferingsWithSu); //$NON-NLS-1$
		}
		// Worked case: primary map A to R1, B to R2; artifact found in B and C, where C was
		// installed from R2. B gives R2, C's R2 is skipped as a duplicate, and the result holds
		// one repository.
		addOfferingsOrFixesRepoInfo(artifactRepoInfo, mapForArtifact, installRegistry, offeringOrFixes, null);
		return new AlternativeArtifactRepos(mapForArtifact, artifact);
	}

	/**
	 * Determine if the specified offering or fix has the artifact
	 * 
	 * @param oof
	 *            installed offering or fix
	 * @param su
	 *            shareable unit
	 * @param artifact
	 *            artifact
	 * @return true if the offering or fix has the artifact
	 */
	private boolean hasArtifact(IOfferingOrFix oof, IShareableUnit su, IArtifact artifact, IProgressMonitor monitor) {
		// A shareable unit in the offering or fix content matches by identity alone, whatever its
		// version, and then its installable units are searched for the artifact.
		final ContentCollection contentCollection = new ContentCollection(oof, null, ContentCollection.FLAG_RESOLVE_NORMAL, false, monitor);

		for (final Iterator contentIterator = contentCollection.iterator(); contentIterator.hasNext();) {
			Object content = contentIterator.next();
			if (content instanceof IShareableUnit) {
				IShareableUnit suCandidate = (IShareableUnit) content;
				if (suCandidate.getIdentity().equals(su.getIdentity())) {
					if (hasArtifact(artifact, monitor, suCandidate))
						return true;
				}
			}
		}

		return false;

	}

	private boolean hasArtifact(IArtifact artifact, IProgressMonitor monitor, IShareableUnit su) {
		// Matching uses IArtifact.equals on every artifact of every installable unit inside the
		// shareable unit.
		final ContentCollection iuCollection = new ContentCollection(su, null, true, monitor);

		for (final Iterator iuIterator = iuCollection.iterator(); iuIterator.hasNext();) {
			final Object iuContent = iuIterator.next();
			if (iuContent instanceof IInstallableUnit) {
				final IInstallableUnit iu = (IInstallableUnit) iuContent;
				for (final Iterator artifactIterator = iu.getAdapterData().getArtifacts().iterator(); artifactIterator
						.hasNext();) {
					IArtifact candidateArtifact = (IArtifact) artifactIterator.next();
					if (candidateArtifact.equals(artifact)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/*
	 * Finds installed offerings and fixes containing the SU with the artifact.
	 */
	private Set findInstalledOfferingsContainingArtifact(IShareableUnit su, IArtifact artifact, IProgressMonitor monitor) {
		final Version v = su.getVersion();
		// Accepts containers of the unit from its major version .0.0 up to its own version; for
		// 2.3.4 the range is [2.0.0, 2.3.4].
		final VersionRange tolerance = new VersionRange(new Version(v.getMajor(), 0, 0), true, v, true);

		final Collection c = installRegistry.findInstalledShareableEntityContainers(su.getIdentity(), tolerance, monitor);
		log.debug("SU {0} is referenced by {1}", su, c);
		final Set includeSet = new LinkedHashSet(c.size());

		for (Iterator iter = c.iterator(); iter.hasNext();) {
			final IOfferingOrFix oof = (IOfferingOrFix) iter.next();
			// Each container check gets a sub-monitor of zero ticks, so it consumes none of the
			// parent monitor's work.
			if (hasArtifact(oof, su, artifact, new SubProgressMonitor(monitor, 0))) {
				// add to list
				includeSet.add(new ContentKeyWrapper(oof));
			}
		}
		log.debug("artifact {0} is referenced by {1}", artifact, c);
		return includeSet;
	}

	/**
	 * Consumed destructively: each nextRepo call removes the entry it hands out, and entries whose
	 * repository is already open are dropped too.
	 */
	class AlternativeArtifactRepos implements IAlternativeArtifactRepositories {

		private LinkedHashMap mapOfferingOrFixToRepoInfo;
		private IArtifact artifact;
		/**
		 * Passed unchanged to addExistingRepository on every open attempt.
		 */
		boolean findPriorityBasedLocation = true;

		AlternativeArtifactRepos(LinkedHashMap mapOfferingOrFixToRepoInfo, IArtifact artifact) {
			this.mapOfferingOrFixToRepoInfo = mapOfferingOrFixToRepoInfo;
			this.artifact = artifact;
		}

		/**
		 * Shrinks as nextRepo removes entries, so it counts only repositories not yet tried.
		 */
		public int count() {
			return mapOfferingOrFixToRepoInfo.size();
		}

		public boolean hasNext() {
			if (count() > 0) {
				return true;
			}
			return false;
		}

		/**
		 * The status starts as the group's pre-check and is replaced by the CoreException status
		 * on failure; after an IOException the pre-check status is kept and the repository stays
		 * null.
		 */
		private ReopenRepositoryResult addExistingRepo(IRepositoryInfo repoInfo) {
			IRepository repository = null;
			IStatus status = repositoryGroup.canAddExistingRepository(repoInfo);
			try {
				repository = repositoryGroup.addExistingRepository(repoInfo, findPriorityBasedLocation);
			} catch (CoreException e) {
				status = e.getStatus();
			} catch (IOException e) {
				log.debug(e);
			}
			return new ReopenRepositoryResult(status, repositoryGroup, repository);
		}

		/**
		 * Call only while hasNext() is true, since next() on an exhausted iterator throws
		 * NoSuchElementException. The entry is removed before the open attempt, so a failing
		 * repository is never offered again. Returns the opened repository, noLongerAvailable when
		 * there is no prompter, or the prompter's result.
		 */
		public ReopenRepositoryResult nextRepo(IArtifactSession session) {
			try {
				final Iterator iter = mapOfferingOrFixToRepoInfo.entrySet().iterator();
				Map.Entry entry = (Map.Entry) iter.next();
				final ContentKeyWrapper contentKey = (ContentKeyWrapper) entry.getKey();
				final IOfferingOrFix oof = (IOfferingOrFix) contentKey.getContent();
				final IRepositoryInfo repoInfo = (IRepositoryInfo) entry.getValue();
				iter.remove();
				ReopenRepositoryResult reopenResult = addExistingRepo(repoInfo);

				if (reopenResult.getRepository() != null) {
					log.debug("Opened install repository: {0}", repoInfo); //$NON-NLS-1$
					return reopenResult;
				}

				final IReopenRepositoryPrompter reopenPrompter = helper.getReopenPrompter();
				if (reopenPrompter == null) {
					// without prompter just abort
					log.debug("No prompter: repository no longer available: {0}", repoInfo); //$NON-NLS-1$
					return ReopenRepositoryResult.noLongerAvailable();
				}

				final ReopenRepositoryResult result = reopenPrompter.promptOpenRepository(repositoryGroup, oof,
						repoInfo, session, artifact);
				log.debug("promptOpen returns {0}", result); //$NON-NLS-1$
				return result;
			} finally {
				// Runs on every return and exception, dropping remaining entries whose
				// repositories are now open in the group, for example one opened through the
				// prompter.
				removeAlreadyOpenedInRemaining();
			}
		}

		/**
		 * Uses the helper's check against the shared group, so repositories opened by earlier
		 * lookups on this instance also remove entries here.
		 */
		private void removeAlreadyOpenedInRemaining() {
			final Iterator iter = mapOfferingOrFixToRepoInfo.entrySet().iterator();
			while (iter.hasNext()) {
				final Map.Entry entry = (Map.Entry) iter.next();
				final IRepositoryInfo repoInfo = (IRepositoryInfo) entry.getValue();
				if (helper.isAlreadyOpen(repositoryGroup, repoInfo)) {
					log.debug("Removing duplicates of now opened repositories", repoInfo); //$NON-NLS-1$
					iter.remove();
				}
			}
		}

	}

}
