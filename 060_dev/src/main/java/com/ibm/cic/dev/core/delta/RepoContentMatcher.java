/*
 * Pairs metadata from a source repository search with its counterpart, producing
 * CompareMetadataOp.Match records that hold a source and a target item. In same-source mode both
 * sides come from one search: a version of an id is paired with the next version in a range, and
 * offering pairs also carry pairs of the shareable entities inside each offering. In
 * cross-repository mode each highest source entry is paired with the target search's match for it.
 * Content that cannot be paired is reported through the logger, and searches are compacted after
 * lookups.
 */
package com.ibm.cic.dev.core.delta;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.core.model.internal.AuthorRepositorySearch;
import com.ibm.cic.dev.core.model.internal.AuthorRepositorySearch.Entry;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Holds two searches and a logger; the public match methods read them and assemble Match arrays,
 * and the private helpers do the same-source version stepping and entity pairing.
 */
public class RepoContentMatcher {
	/**
	 * Search used for the target side in cross-repository matching and for offering content
	 * lookups.
	 */
	AuthorRepositorySearch fTarget;
	AuthorRepositorySearch fSrc;
	/**
	 * Receives informational messages about missing matches and added or removed entities.
	 */
	IOpLogger fLog;

	public RepoContentMatcher(AuthorRepositorySearch srcSearch, AuthorRepositorySearch targetSearch, IOpLogger log) {
		fSrc = srcSearch;
		fTarget = targetSearch;
		fLog = log;
	}

	/**
	 * Returns every match found. The filter is consulted only in the same-source branch; a null
	 * filter is replaced by one that accepts every entry.
	 */
	public CompareMetadataOp.Match[] matchAll(boolean sameSource, IMatchFilter filter) throws CoreException {
		if (filter == null)
			filter = new IMatchFilter() {
				public boolean include(Entry e) {
					return true;
				}
			};
		Entry[] srcContent = fSrc.getHighestContent();
		Entry[] targetContent = fTarget.getHighestContent();

		ArrayList ret = new ArrayList(srcContent.length);
		if (sameSource) {
			for (int i = 0; i < srcContent.length; i++) {
				if (!filter.include(srcContent[i]))
					continue;

				// Type 3 entries go through offering matching and types 1 and 2 through
				// shareable-entity matching; any other type is skipped without a log message.
				if (srcContent[i].getType() == 3) {
					CompareMetadataOp.Match[] m = doSameSourceOfferingMatches(fSrc, srcContent[i].getId(), null, null);
					if (m != null) {
						for (int x = 0; x < m.length; x++)
							ret.add(m[x]);
					} else
						fLog.logInfo(Messages.bind(Messages.RepoContentMatcher_noOfferingMatch, srcContent[i]
								.getId(), srcContent[i].getVersion()));
				} else if (srcContent[i].getType() == 1
						|| srcContent[i].getType() == 2) {
					CompareMetadataOp.Match m = doSameSourceSEMatch(fSrc, srcContent[i].getId(), null, null);
					if (m != null)
						ret.add(m);
					else
						fLog.logInfo(Messages.bind(Messages.RepoContentMatcher_noSEMatch, srcContent[i].getId(), srcContent[i]
								.getVersion()));
				}
			}
		} else {
			// Each highest source entry yields one Match, whether or not the target search finds a
			// counterpart for it.
			for (int i = 0; i < srcContent.length; i++) {
				Entry s = srcContent[i];
				CompareMetadataOp.Match map = new CompareMetadataOp.Match();
				map.Source = fSrc.getEntry(s, new NullProgressMonitor());
				map.Target = fTarget.findMatch(s);
				ret.add(map);
			}
			// A second pass adds target entries whose id and type are absent from the source, so
			// content that exists only in the target is also listed.
			for (int i = 0; i < targetContent.length; i++) {
				Entry s = targetContent[i];
				if (!fSrc.containsEntryTypeForID(s)) {
					CompareMetadataOp.Match map = new CompareMetadataOp.Match();
					map.Source = fSrc.findMatch(s);
					map.Target = fTarget.getEntry(s, new NullProgressMonitor());
					ret.add(map);
				}
			}
		}
		// The raw list is copied into a typed array before it is returned.
		CompareMetadataOp.Match[] arr = new CompareMetadataOp.Match[ret.size()];
		arr = (CompareMetadataOp.Match[]) ret.toArray(arr);
		ret.clear();
		return arr;
	}

	/**
	 * Behaves like matchAll, except that cross-repository mode lists source entries only and has
	 * no pass for target-only content.
	 */
	public CompareMetadataOp.Match[] matchAll1(boolean sameSource, IMatchFilter filter) throws CoreException {
		if (filter == null)
			filter = new IMatchFilter() {
				public boolean include(Entry e) {
					return true;
				}
			};
		Entry[] srcContent = fSrc.getHighestContent();
		ArrayList ret = new ArrayList(srcContent.length);
		if (sameSource) {
			for (int i = 0; i < srcContent.length; i++) {
				if (!filter.include(srcContent[i]))
					continue;
				if (srcContent[i].getType() == 3) {
					CompareMetadataOp.Match[] m = doSameSourceOfferingMatches(fSrc, srcContent[i].getId(), null, null);
					if (m != null) {
						for (int x = 0; x < m.length; x++)
							ret.add(m[x]);
					} else
						fLog.logInfo(Messages.bind(Messages.RepoContentMatcher_noOfferingMatch, srcContent[i]
								.getId(), srcContent[i].getVersion()));
				} else if (srcContent[i].getType() == 1
						|| srcContent[i].getType() == 2) {
					CompareMetadataOp.Match m = doSameSourceSEMatch(fSrc, srcContent[i].getId(), null, null);
					if (m != null)
						ret.add(m);
					else
						fLog.logInfo(Messages.bind(Messages.RepoContentMatcher_noSEMatch, srcContent[i].getId(), srcContent[i]
								.getVersion()));
				}
			}
		} else {
			for (int i = 0; i < srcContent.length; i++) {
				Entry s = srcContent[i];
				IAuthorContent t = fTarget.findMatch(s);
				IAuthorContent src = fSrc.getEntry(s, new NullProgressMonitor());
				CompareMetadataOp.Match map = new CompareMetadataOp.Match();
				map.Source = src;
				map.Target = t;
				ret.add(map);
			}
		}
		CompareMetadataOp.Match[] arr = new CompareMetadataOp.Match[ret.size()];
		arr = (CompareMetadataOp.Match[]) ret.toArray(arr);
		ret.clear();
		return arr;
	}

	/**
	 * When sameSrc is set and no target version is given, the target is taken from the same
	 * search; otherwise both searches are queried with the same id and tolerance. Returns null if
	 * the source entity is not found.
	 */
	public CompareMetadataOp.Match getSEMatch(String id, Version srcVersion, Version targetVersion, VersionRange tolerance,
			boolean sameSrc) throws CoreException {
		if (sameSrc && targetVersion == null)
			return doSameSourceSEMatch(fSrc, id, srcVersion, tolerance);

		IAuthorShareableEntity srcSE = fSrc.findShareableEntity(id, tolerance, srcVersion, new NullProgressMonitor());
		if (srcSE != null) {
			IAuthorShareableEntity targetSE = fTarget.findShareableEntity(id, tolerance, targetVersion,
					new NullProgressMonitor());
			CompareMetadataOp.Match map = new CompareMetadataOp.Match();
			map.Source = srcSE;
			map.Target = targetSE;
			// Both searches are compacted once the pair has been built.
			fSrc.compact();
			fTarget.compact();
			return map;
		}
		return null;
	}

	/**
	 * Returns null if the source offering is not found. Otherwise index 0 holds the offering pair
	 * and the remaining slots hold entity pairs; with two entity matches, for example, the array
	 * has length 3.
	 */
	public CompareMetadataOp.Match[] getOfferingMatches(String id, Version srcVersion, Version targetVersion,
			VersionRange tolerance, boolean sameSrc) throws CoreException {

		if (sameSrc && targetVersion == null)
			return doSameSourceOfferingMatches(fSrc, id, srcVersion, tolerance);

		IAuthorOffering src = fSrc.findOffering(id, tolerance, srcVersion, new NullProgressMonitor());
		if (src != null) {
			IAuthorOffering target = fTarget.findOffering(id, tolerance, targetVersion, new NullProgressMonitor());
			IAuthorContent[] targSEs = null;
			IAuthorContent[] srcSEs = fSrc.getOfferingContent(src, new NullProgressMonitor());

			// With no target offering an empty array is used, so buildMatches logs every source
			// entity as removed.
			if (target != null)
				targSEs = fTarget.getOfferingContent(target, new NullProgressMonitor());
			else
				targSEs = new IAuthorContent[] {};

			CompareMetadataOp.Match[] seMatches = buildMatches(src.getDisplayString(), srcSEs, targSEs);

			CompareMetadataOp.Match[] all = new CompareMetadataOp.Match[seMatches.length + 1];
			// Slot 0 is left free for the offering pair, which is written after the copy.
			System.arraycopy(seMatches, 0, all, 1, seMatches.length);

			CompareMetadataOp.Match offMatch = new CompareMetadataOp.Match();
			offMatch.Source = src;
			offMatch.Target = target;
			all[0] = offMatch;
			fSrc.compact();
			fTarget.compact();
			return all;
		}
		return null;
	}

	private CompareMetadataOp.Match[] doSameSourceOfferingMatches(AuthorRepositorySearch srcSearch, String id,
			Version srcVersion, VersionRange tolerance) throws CoreException {

		try {

			IAuthorOffering src = null;
			IAuthorOffering target = null;

			// A source version selects the source, and the target is sought above it; without one,
			// the target is looked up first and the source is sought below it.
			if (srcVersion != null) {
				src = srcSearch.findOffering(id, tolerance, srcVersion, new NullProgressMonitor());

				// target is the next version above the given source version
				if (src != null && src.getVersion().equals(srcVersion)) {
					// The lower bound excludes srcVersion, so the source itself cannot be chosen
					// as target, while the caller's maximum is kept. With srcVersion 1.0.0 and no
					// tolerance, the range is (1.0.0, MAX.MAX.MAX].
					if (tolerance == null)
						tolerance = new VersionRange(srcVersion, false, new Version(Integer.MAX_VALUE,
								Integer.MAX_VALUE, Integer.MAX_VALUE), true);
					else
						tolerance = new VersionRange(srcVersion, false, tolerance.getMaximum(), tolerance
								.getIncludeMaximum());
					target = srcSearch.findOffering(id, tolerance, null, new NullProgressMonitor());
				}
			} else {
				// no source version: target is the highest, source the next one below it
				target = srcSearch.findOffering(id, tolerance, srcVersion, new NullProgressMonitor());
				if (target != null) {
					// The range stops just below the target; a target of 2.0.0 gives [0.0.0,
					// 2.0.0), so the source is always a lower version.
					tolerance = new VersionRange(new Version(0, 0, 0), true, target.getVersion(), false);
					src = srcSearch.findOffering(id, tolerance, null, new NullProgressMonitor());
				}
			}
			// A null result tells matchAll to log that no offering match exists.
			if (src == null)
				return null;

			// Entity content is read through fSrc and fTarget, not through the srcSearch
			// parameter.
			IAuthorContent[] srcSEs = fSrc.getOfferingContent(src, new NullProgressMonitor());
			IAuthorContent[] targSEs = null;
			if (target != null)
				targSEs = fTarget.getOfferingContent(target, new NullProgressMonitor());
			else
				targSEs = new IAuthorContent[] {};

			CompareMetadataOp.Match[] seMatches = buildMatches(src.getDisplayString(), srcSEs, targSEs);

			CompareMetadataOp.Match[] all = new CompareMetadataOp.Match[seMatches.length + 1];
			System.arraycopy(seMatches, 0, all, 1, seMatches.length);

			CompareMetadataOp.Match offMatch = new CompareMetadataOp.Match();
			offMatch.Source = src;
			offMatch.Target = target;
			all[0] = offMatch;

			return all;
		} finally {
			// Runs even when a lookup throws, so the search is compacted on every exit.
			srcSearch.compact();
		}
	}

	/**
	 * Greedy pairing: each source entity takes the first target with the same id and an equal or
	 * higher version. For example, source A 1.0 against targets A 0.9 and A 1.2 pairs with A 1.2.
	 * The target array is modified in place.
	 */
	private CompareMetadataOp.Match[] buildMatches(String offeringDispName, IAuthorContent[] src, IAuthorContent[] target) {
		ArrayList matches = new ArrayList(src.length);

		for (int i = 0; i < src.length; i++) {
			boolean found = false;
			for (int j = 0; j < target.length; j++) {
				if (target[j] != null && src[i].getId().equals(target[j].getId())
						&& src[i].getVersion().compareTo(target[j].getVersion()) <= 0) {
					CompareMetadataOp.Match m = new CompareMetadataOp.Match();
					m.Source = src[i];
					m.Target = target[j];
					matches.add(m);
					// Nulling the used slot keeps one target from pairing with two source
					// entities, and it marks what remains for the added-entity report.
					target[j] = null;
					found = true;
					break;
				}
			}
			// Source entities with no partner are logged as removed and are left out of the
			// result.
			if (!found)
				fLog.logInfo(Messages.bind(Messages.RepoContentMatcher_SERemoved, src[i].getDisplayString(),
						offeringDispName));
		}
		// Any slot still set was never matched, so it is reported as added to the offering.
		for (int i = 0; i < target.length; i++)
			if (target[i] != null)
				fLog.logInfo(Messages.bind(Messages.RepoContentMatcher_SEAdded, target[i].getDisplayString(), offeringDispName));

		CompareMetadataOp.Match[] ret = new CompareMetadataOp.Match[matches.size()];
		return (CompareMetadataOp.Match[]) matches.toArray(ret);
	}

	/**
	 * Uses the same version stepping as the offering helper, but returns a single pair and does
	 * not read any entity content.
	 */
	private CompareMetadataOp.Match doSameSourceSEMatch(AuthorRepositorySearch srcSearch, String id, Version srcVersion,
			VersionRange tolerance) throws CoreException {
		try {

			IAuthorShareableEntity src = null;
			IAuthorShareableEntity target = null;

			if (srcVersion != null) {
				src = srcSearch.findShareableEntity(id, tolerance, srcVersion, new NullProgressMonitor());
				// Only an exact version match continues to the target lookup; a near hit leaves
				// the target null.
				if (src != null && src.getVersion().equals(srcVersion)) {
					if (tolerance == null)
						tolerance = new VersionRange(srcVersion, false, new Version(Integer.MAX_VALUE,
								Integer.MAX_VALUE, Integer.MAX_VALUE), true);
					else
						tolerance = new VersionRange(srcVersion, false, tolerance.getMaximum(), tolerance
								.getIncludeMaximum());
					target = srcSearch.findShareableEntity(id, tolerance, null, new NullProgressMonitor());
				}
			} else {
				target = srcSearch.findShareableEntity(id, tolerance, srcVersion, new NullProgressMonitor());

				if (target != null) {
					tolerance = new VersionRange(new Version(0, 0, 0), true, target.getVersion(), false);
					src = srcSearch.findShareableEntity(id, tolerance, null, new NullProgressMonitor());
				}
			}
			// A missing source yields null, which callers log as no match.
			if (src == null)
				return null;

			CompareMetadataOp.Match ret = new CompareMetadataOp.Match();
			ret.Source = src;
			ret.Target = target;

			return ret;
		} finally {
			// The search is compacted on every exit, including when an exception is thrown.
			srcSearch.compact();
		}
	}

	/**
	 * Lets callers restrict which source entries matchAll and matchAll1 examine in same-source
	 * mode.
	 */
	public static interface IMatchFilter {
		boolean include(Entry e);
	}
}
