/*
 * Tracks, for one entity id, the narrowest version range that referencers have asked for and which
 * referencer last narrowed it. The range overload of updateTolerance intersects a new range into
 * minTolerance. The Version overload resets the lower bound to an inclusive, qualifier-free
 * version. getToleranceDelta turns the result into a span measured from the empty version through
 * computeDelta.
 */
package com.ibm.cic.agent.internal.eclipse.qualification;

import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.utils.Comparators;
import com.ibm.cic.common.core.utils.VersionUtil;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

class ShareableEntityRef {
	public IShareableEntity shareableEntity = null;
	public String id;
	// Maintain intersection of the current shareable entities version, defaulting
	// to /version empty range/ and if no referencer identifies a forward dependency
	// for this entity.
	public VersionRange minTolerance = VersionRange.emptyRange;

	/**
	 * Referencer passed to the last updateTolerance call that narrowed minTolerance; a call that
	 * narrows nothing leaves it as it is.
	 */
	public String minReferencer = "";
	
	public ShareableEntityRef(String id)
	{
		this.id = id;
	}
	
	public void setShareableEntity(IShareableEntity shareableEntity)
	{
		this.shareableEntity = shareableEntity;
	}
	
	public IShareableEntity getShareableEntity()
	{
		return this.shareableEntity;
	}
	
	public String getId()
	{
		return this.id;
	}
	
	public VersionRange getMinTolerance() {
		return minTolerance;
	}
	
	public String getMinReferencer() {
		return minReferencer;
	}
	
	public void updateTolerance(VersionRange tolerance, String referencer) {
		// Don't handle empty-ranges: these should never be the responsibility
		// of dependency finders.
		Version min = tolerance.getMinimum();
		assert(min!=null);
		Version max = tolerance.getRight();
		boolean incmin = tolerance.getIncludeMinimum() ? true : false;
		boolean incmax = tolerance.getIncludeMaximum() ? true : false;
		Version curmin = minTolerance.getMinimum();
		Version curmax = minTolerance.getRight();
		boolean curincmin = minTolerance.getIncludeMinimum() ? true : false;
		boolean curincmax = minTolerance.getIncludeMaximum() ? true : false;
		// Intersect min
		Version newmin = null;
		Version newmax = Version.emptyVersion;
		int newincmin = 0;
		int newincmax = 1;
		// The score is positive only when the new minimum is tighter. A higher version scores at
		// least 1. An equal version scores 1 only when the new bound is exclusive and the current
		// one inclusive, e.g. equal 1.0 with incmin false and curincmin true gives 0 - 0 + 1 = 1.
		int cmp = Integer.signum(min.compareTo(curmin)) * 2 - (incmin ? 1 : 0) + (curincmin ? 1 : 0);
		if (cmp > 0) {
			newmin = min;
			newincmin = incmin ? 1 : 0;
		}
		// Mirrors the minimum test: the score is negative only when the new maximum is lower, or
		// equal but exclusive where the current one is inclusive.
		cmp = Integer.signum(Comparators.compare(max, curmax)) * 2 + (incmax ? 1 : 0) - (curincmax ? 1 : 0);
		// Intersect max
		if (cmp < 0) {
			newmax = max;
			newincmax = incmax ? 1 : 0;
		}
		// newmin left null and newmax still identical to Version.emptyVersion mark a bound as
		// unchanged. When both bounds are tighter, the incoming range is adopted whole; otherwise
		// the untouched bound and its inclusiveness are copied from the current range.
		if (newmin != null) {
			if (newmax != Version.emptyVersion) {
				// both min and max bounds changed
				minTolerance = tolerance;
				minReferencer = referencer;
				return;
			}
			newmax = curmax;
			newincmax = curincmax ? 1 : 0;
		}
		else if (newmax == Version.emptyVersion) {
			return; // nothing to intersect
		}
		else {
			newmin = curmin;
			newincmin = curincmin ? 1 : 0;
		}
		minTolerance = new VersionRange(newmin,(newincmin == 1), newmax,(newincmax == 1));
		minReferencer = referencer;
	}

	public void updateTolerance(Version seVersion) {
		// Replaces the lower bound unless it already equals seVersion, ignoring the qualifier, and
		// is inclusive. The new bound may be lower than the old one, and the maximum is kept.
		if (VersionUtil.compareToIgnoreQualifier(this.minTolerance.getMinimum(), seVersion) !=0 ||
			!minTolerance.getIncludeMinimum()) {
			// New version is the new inclusive min
			Version seVersionSansQualifier = new Version(seVersion.getMajor(), 
					seVersion.getMinor(), seVersion.getMicro(), null);
			minTolerance = new VersionRange(seVersionSansQualifier,true,this.minTolerance.getRight(),this.minTolerance.getIncludeMaximum());
		}
	}
	
	public VersionRange getToleranceDelta() {
		Version min = minTolerance.getMinimum();
		Version max = minTolerance.getRight();
		// deltaMax is null when minTolerance has no right bound.
		Version deltaMax = computeDelta(min,max);
		VersionRange delta = new VersionRange(Version.emptyVersion, minTolerance
				.getIncludeMinimum(), deltaMax, minTolerance
				.getIncludeMaximum());
		return delta;
	}

	public static Version computeAbsoluteDelta(Version v1, Version v2) {
		Version min,max;
		if (v1.compareTo(v2) <= 0) {
			min = v1;
			max = v2;
		}
		else {
			min = v2;
			max = v1;
		}
		return computeDelta(min,max);
	}
	
	/**
	 * Subtracts micro, minor and major separately with no borrowing, clamps a negative part to
	 * zero and drops the qualifier, e.g. 1.5.0 to 2.0.3 gives 1.0.3. A null max yields null.
	 */
	public static Version computeDelta(Version min, Version max) {
		Version delta;
		if (max != null) {
			int[] maxParts = new int[]{max.getMicro(), max.getMinor(), max.getMajor()};
			int[] minParts = new int[]{min.getMicro(), min.getMinor(), min.getMajor()};
			int[] result = new int[minParts.length];
			for (int i=0;i<result.length;i++) {
				int maxPart= maxParts[i];
				int minPart = minParts[i];
				if (maxPart < minPart) {
					// Bad range: clamp this part of the delta to zero.
					result[i]=0;
				}
				else {
					result[i]=maxPart-minPart;		
				}
			}
			delta = new Version(result[2],result[1],result[0],null);
		}
		else {
			// Unbound max: no delta
			delta = null;
		}
		return delta;
	}
}
