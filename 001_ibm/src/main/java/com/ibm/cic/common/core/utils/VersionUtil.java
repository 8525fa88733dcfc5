package com.ibm.cic.common.core.utils;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Utility methods for osgi model versions
 *
 */
public class VersionUtil {


	/**
	 * Intersect two tolerance intervals with the restriction that minimum vers must exist and maximum version must exist
	 * @param tolerance1
	 * @param tolerance2
	 * @return the intersection, which can be null
	 *
	 */
	public static VersionRange computeIntersection(VersionRange tolerance1,
									VersionRange tolerance2) {
		VersionRange intersection = null;
		VersionRange glb = computeGreatestLowerBound(tolerance1, tolerance2);
		VersionRange lub = computeLeastUpperBound(tolerance1, tolerance2);
		// The lower bound comes from the range with the higher minimum and the upper bound from
		// the range with the lower maximum; for example, [1,5) and [2,6] give [2,5).
		Version min = glb.getMinimum();
		boolean includeMin = glb.getIncludeMinimum();
		Version max = lub.getMaximum();
		boolean includeMax = lub.getIncludeMaximum();
		int cmp = min.compareTo(max);
		boolean valid = true;
		// A result with min above max, or an empty single point, returns null instead of a range.
		if (cmp > 0)
		{
			// min > max
			valid = false;
		}
		else if (cmp == 0) {
			//if min == max, then both MUST be inclusive in the tolerance branches
			if (!includeMin || !includeMax)
				valid = false;
		}
		if (valid)
			intersection = new VersionRange(min, includeMin, max, includeMax);
		return intersection;

	}
	/**
	 * The tolerance an entity of the given version is included with by default: that version
	 * exactly.
	 */
	public static VersionRange getDefaultTolerance(Version version) {
		return new VersionRange(version, true, version, true);
	}

	/**
	 * The range with its minimum replaced by the version (its inclusion kept); null when the
	 * version lies above the range's maximum.
	 */
	public static VersionRange replaceMinimumForVersion(Version version, VersionRange range) {
		Version max = range.getMaximum();
		if (max != null && (version.compareTo(max) > 0 || (version.equals(max) && !range.getIncludeMaximum())))
			return null;
		return new VersionRange(version, range.getIncludeMinimum(), max, range.getIncludeMaximum());
	}

	/**
	 * The tolerance that takes the version with any qualifier: [major.minor.micro, major.minor.micro+1).
	 */
	public static VersionRange getAllowQualiferChangesTolerance(Version version) {
		Version min = new Version(version.getMajor(), version.getMinor(), version.getMicro());
		Version max = new Version(version.getMajor(), version.getMinor(), version.getMicro() + 1);
		return new VersionRange(min, true, max, false);
	}

	/**
	 * True when the range holds the version; a null version stands for an unbounded maximum (a
	 * range's missing right end), which only a range without right end holds.
	 */
	public static boolean isIncluded(VersionRange range, Version version) {
		if (version == null)
			return range.getRight() == null;
		return range.isIncluded(version);
	}

	/**
	 * Compare two versions without taking into account qualifier.
	 * @param x first version object
	 * @param y second version object
	 * @return int negative if x < y, 0 if x == y, positive if x > y
	 */
	public static int compareToIgnoreQualifier(Version x, Version y){
		// Subtracting works because OSGi version parts are never negative, so it cannot overflow.
		int result = x.getMajor() - y.getMajor();
		if(result != 0){
			return result;
		}
		result = x.getMinor() - y.getMinor();
		if(result != 0){
			return result;
		}
		return x.getMicro() - y.getMicro();
	}


	/**
	 * Return the tolerance interval from the set of tollerance1 and tolerance2 that has the higher lower bound
	 * @param tolerance1
	 * @param tolerance2
	 * @return
	 */
	private static VersionRange computeGreatestLowerBound(VersionRange tolerance1,
			VersionRange tolerance2) {
		VersionRange glb = tolerance1;
		int cmp = tolerance1.getMinimum().compareTo(tolerance2.getMinimum());
		if (cmp < 0) {
			glb = tolerance2;
		}
		else if (cmp == 0)
		{
			// With equal minimums, an exclusive bound is the stricter one, so it wins.
			if (!tolerance2.getIncludeMinimum())
				glb = tolerance2;
		}
		return glb;
	}
	/**
	 * Return the tolerance interval from the set of tollerance1 and tolerance2 that has the lower upper bound
	 * @param tolerance1
	 * @param tolerance2
	 * @return
	 */
	private static VersionRange computeLeastUpperBound(VersionRange tolerance1,
			VersionRange tolerance2) {
		VersionRange lub = tolerance1;
		int cmp = tolerance1.getMaximum().compareTo(tolerance2.getMaximum());
		if (cmp > 0) {
			lub = tolerance2;
		}
		else if (cmp == 0)
		{
			// With equal maximums, an exclusive bound is the stricter one, so it wins.
			if (!tolerance2.getIncludeMaximum())
				lub = tolerance2;
		}
		return lub;
	}
}
