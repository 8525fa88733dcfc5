/*
 * Converts between OSGi version ranges and the named tolerance rules "equivalent", "compatible",
 * "perfect" and "greaterOrEqual". It also adds two comparisons: equality that can ignore the
 * qualifier, and ordering by the qualifier text before its first dash. constructTolerance builds a
 * range from a version and a rule, and constructVersioningRule maps a range back to a rule name.
 */
package com.ibm.cic.author.eclipse.reader.util;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class VersionUtil extends com.ibm.cic.common.core.utils.VersionUtil {

	public static VersionRange constructTolerance(Version version, String toleranceId) {
		if (version == null)
			return null;
		return constructTolerance(version.toString(), toleranceId);
	}

	/**
	 * A null or empty version becomes "0.0.0", and its range is built from that string alone with
	 * the rule ignored. An unknown rule also keeps the range built from the version string.
	 */
	public static VersionRange constructTolerance(String version, String toleranceId) {
		if (version == null || version.length() == 0)
			version = "0.0.0";

		VersionRange tolerance = new VersionRange(version);

		if (!version.equals("0.0.0")) {
			Version rseVersion = Version.parseVersion(version);
			// The qualifier is dropped and the upper bound is the next minor, so 1.2.3.q gives
			// [1.2.3, 1.3.0).
			if (toleranceId.equals("equivalent")) { //$NON-NLS-1$
				rseVersion = new Version(rseVersion.getMajor(), rseVersion.getMinor(), rseVersion.getMicro());
				Version newVersion = new Version(rseVersion.getMajor(), rseVersion.getMinor() + 1, 0);
				tolerance = new VersionRange(rseVersion, true, newVersion, false);
			} else if (toleranceId.equals("compatible")) { //$NON-NLS-1$
				rseVersion = new Version(rseVersion.getMajor(), rseVersion.getMinor(), 0);
				Version newVersion = new Version(rseVersion.getMajor() + 1, 0, 0);
				tolerance = new VersionRange(rseVersion, true, newVersion, false);
			} else if (toleranceId.equals("perfect")) { //$NON-NLS-1$
				// Both ends are the full version including its qualifier, so only that exact
				// version matches.
				tolerance = new VersionRange(new Version(version), true, new Version(version), true);
			} else if (toleranceId.equals("greaterOrEqual")) { //$NON-NLS-1$
				// The qualifier is dropped and the range is built from the version string, which
				// gives an inclusive minimum with no upper bound.
				rseVersion = new Version(rseVersion.getMajor(), rseVersion.getMinor(), rseVersion.getMicro());
				tolerance = new VersionRange(rseVersion.toString());
			}
		}
		return tolerance;
	}

	public static String constructVersioningRule(VersionRange range) {
		Version max = range.getMaximum();
		Version min = range.getMinimum();
		boolean includeMax = range.getIncludeMaximum();
		boolean includeMin = range.getIncludeMinimum();
		String toleranceId = "greaterOrEqual"; //$NON-NLS-1$

		// Equal ends give "perfect". A major step of one with an inclusive minimum and exclusive
		// maximum gives "compatible". A minor step of one is checked for "equivalent" only when
		// the majors do not differ by one. Anything else stays "greaterOrEqual". For example,
		// [1.2.0, 2.0.0) gives compatible and [1.2.3, 1.3.0) gives equivalent.
		if (max.equals(min))
			toleranceId = "perfect"; //$NON-NLS-1$
		else {
			if (max.getMajor() == min.getMajor() + 1) {
				if (includeMin == true && includeMax == false)
					toleranceId = "compatible"; //$NON-NLS-1$
			} else if (max.getMinor() == min.getMinor() + 1) {
				if (includeMin == true && includeMax == false)
					toleranceId = "equivalent"; //$NON-NLS-1$
			}
		}
		return toleranceId;
	}
	
	/**
	 * Determine whether two versions are equal
	 * 
	 * @param v1 Version 1
	 * @param v2 Version 2
	 * @param ignoreQualifier
	 *            true if qualifiers are to be ignored
	 * @return true if versions are equal
	 */
	public static boolean equals(String v1, String v2, boolean ignoreQualifier) {
		// When qualifiers count, the raw strings are compared, so "1.0" and "1.0.0" are unequal.
		// Otherwise both are parsed and only major, minor and micro are compared.
		if (!ignoreQualifier)
			return v1.equals(v2);

		Version ver1 = new Version(v1);
		Version ver2 = new Version(v2);

		if (ver1.getMajor() == ver2.getMajor()
				&& ver1.getMinor() == ver2.getMinor()
				&& ver1.getMicro() == ver2.getMicro())
			return true;
		else
			return false;
	}

	/**
	 * Comparison function that only bases the comparison up until the first dash within the qualifier.
	 * 
	 * @param v1 v2  versions to compare
	 * @return a negative value, a positive value or 0 (less, greater or equal than)
	 */
	public static int compareUsingFirstPartOfQualifier(Version v1, Version v2) {
		String qualifier1 = v1.getQualifier();
		// Only a dash at index 2 or later cuts the qualifier, so "v20-abc" becomes "v20" while
		// "a-b" is kept whole.
		if (qualifier1 != null && qualifier1.length() > 0 && qualifier1.indexOf('-') > 1)
			qualifier1 = qualifier1.substring(0, qualifier1.indexOf('-'));
		String qualifier2 = v2.getQualifier();
		if (qualifier2 != null && qualifier2.length() > 0 && qualifier2.indexOf('-') > 1)
			qualifier2 = qualifier2.substring(0, qualifier2.indexOf('-'));
		if (qualifier1 == null || qualifier1.length() == 0)
			qualifier1 = ""; //$NON-NLS-1$
		if (qualifier2 == null)
			qualifier2 = ""; //$NON-NLS-1$
		// Both versions are rebuilt with the cut qualifiers so that the standard Version ordering
		// compares them; for example, 1.0.0.v20-x and 1.0.0.v20-y compare as 0.
		Version newV1 = new Version(v1.getMajor(), v1.getMinor(), v1.getMicro(), qualifier1);
		Version newV2 = new Version(v2.getMajor(), v2.getMinor(), v2.getMicro(), qualifier2);

		return newV1.compareTo(newV2);
	}
}
