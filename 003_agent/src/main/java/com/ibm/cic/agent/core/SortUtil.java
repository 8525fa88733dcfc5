package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders offerings, fixes, jobs and profiles for display and processing: by name (ignoring case,
 * then by id), then by version.
 */
public class SortUtil {

	private SortUtil() {
	}

	private static String nameOf(IOfferingOrFix oof) {
		String name = oof.getName();
		return name != null ? name : oof.getIdentity().getId();
	}

	/** Compares by name, then id, then version (ascending or descending). */
	static int compare(IOfferingOrFix o1, IOfferingOrFix o2, boolean ascendVersion) {
		if (o1 == o2)
			return 0;
		// jobs without an offering or fix sort last
		if (o1 == null)
			return 1;
		if (o2 == null)
			return -1;
		int cmp = nameOf(o1).compareToIgnoreCase(nameOf(o2));
		if (cmp == 0)
			cmp = o1.getIdentity().getId().compareTo(o2.getIdentity().getId());
		if (cmp == 0) {
			cmp = o1.getVersion().compareTo(o2.getVersion());
			if (!ascendVersion)
				cmp = -cmp;
		}
		return cmp;
	}

	private static Comparator contentComparator(final boolean ascendVersion) {
		return new Comparator() {
			public int compare(Object a, Object b) {
				return SortUtil.compare((IOfferingOrFix) a, (IOfferingOrFix) b, ascendVersion);
			}
		};
	}

	private static Comparator jobComparator(final boolean byProfile, final boolean ascendVersion) {
		return new Comparator() {
			public int compare(Object a, Object b) {
				AgentJob j1 = (AgentJob) a;
				AgentJob j2 = (AgentJob) b;
				if (byProfile) {
					String p1 = j1.getProfile() != null ? j1.getProfile().getProfileId() : ""; //$NON-NLS-1$
					String p2 = j2.getProfile() != null ? j2.getProfile().getProfileId() : ""; //$NON-NLS-1$
					int cmp = p1.compareTo(p2);
					if (cmp != 0)
						return cmp;
				}
				return SortUtil.compare(j1.getOfferingOrFix(), j2.getOfferingOrFix(), ascendVersion);
			}
		};
	}

	/** Sorts the array in place by name and ascending version. */
	public static void sortOfferings(IOfferingOrFix[] offerings) {
		Arrays.sort(offerings, contentComparator(true));
	}

	/** Sorts the array in place by name and ascending version. */
	public static void sortByNameAndVersion(IOfferingOrFix[] offeringsOrFixes) {
		Arrays.sort(offeringsOrFixes, contentComparator(true));
	}

	/** @return a new list of the jobs, sorted by name and ascending version */
	public static List sortByNameAndVersion(List jobs) {
		return sortByNameAndVersion(jobs, true);
	}

	/** @return a new list of the jobs, sorted by name and version */
	public static List sortByNameAndVersion(List jobs, boolean ascendVersion) {
		List result = new ArrayList(jobs);
		Collections.sort(result, jobComparator(false, ascendVersion));
		return result;
	}

	/** Sorts the jobs in place by profile id, then name and version. */
	public static void sortByProfileNameAndVersion(AgentJob[] jobs, boolean ascendVersion) {
		if (jobs != null)
			Arrays.sort(jobs, jobComparator(true, ascendVersion));
	}

	/** @return a new list of the jobs, sorted by profile id, then name and version */
	public static List sortByProfileNameAndVersion(List jobs, boolean ascendVersion) {
		List result = new ArrayList(jobs);
		Collections.sort(result, jobComparator(true, ascendVersion));
		return result;
	}

	/**
	 * Collects the offerings (or fixes) of profiles and gives the profiles in the order of their
	 * first offering by name; uninstalls take the reverse order.
	 */
	public static class ProfileSorter {
		private final Map profiles = new LinkedHashMap();

		public void add(Profile profile, IOfferingOrFix offeringOrFix) {
			List list = (List) profiles.get(profile);
			if (list == null) {
				list = new ArrayList();
				profiles.put(profile, list);
			}
			if (offeringOrFix != null && !list.contains(offeringOrFix))
				list.add(offeringOrFix);
		}

		/** @return the offerings added for the profile, by name and version */
		public List getSortedOfferings(Profile profile) {
			List list = (List) profiles.get(profile);
			if (list == null)
				return new ArrayList();
			List result = new ArrayList(list);
			Collections.sort(result, contentComparator(true));
			return result;
		}

		public List getSortedProfiles() {
			return getSortedProfiles(false);
		}

		public List getSortedProfiles(boolean uninstall) {
			List result = new ArrayList(profiles.keySet());
			Collections.sort(result, new Comparator() {
				public int compare(Object a, Object b) {
					List oa = getSortedOfferings((Profile) a);
					List ob = getSortedOfferings((Profile) b);
					int cmp = SortUtil.compare(oa.isEmpty() ? null : (IOfferingOrFix) oa.get(0),
							ob.isEmpty() ? null : (IOfferingOrFix) ob.get(0), true);
					return cmp != 0 ? cmp : ((Profile) a).getProfileId().compareTo(((Profile) b).getProfileId());
				}
			});
			if (uninstall)
				Collections.reverse(result);
			return result;
		}
	}
}
