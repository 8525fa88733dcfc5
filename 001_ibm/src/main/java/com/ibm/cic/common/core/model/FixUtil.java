package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.model.internal.NLS;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Applicability of fixes: a fix applies to an offering whose id is one of the fix's applicable
 * offerings and whose version lies in that entry's tolerance (any version when it has none); a fix
 * with no such entries applies to the offering its offering id and version name.
 */
public class FixUtil {

	private static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$

	/**
	 * Finds the offerings named by the applicability entries of a fix.
	 */
	public interface IApplicableOfferingLocator {
		/**
		 * Returns an offering that satisfies the entry, or null.
		 */
		IOffering getMatchingOffering(IFixApplicableOffering applicability);

		/**
		 * Returns the latest offering with the entry's id, whatever its version, or null.
		 */
		IOffering getLatestOffering(IFixApplicableOffering applicability);
	}

	private FixUtil() {
	}

	public static boolean isFixApplicable(IFix fix, IIdentity offeringId, Version offeringVersion) {
		// a fix without applicability entries applies to the offering it names by id and version
		if (fix.getApplicableOfferings().isEmpty() && fix.getOfferingId() != null)
			return fix.getOfferingId().equals(offeringId)
					&& (fix.getOfferingVersion() == null || fix.getOfferingVersion().equals(offeringVersion));
		return findApplicability(fix, offeringId, offeringVersion) != null;
	}

	/**
	 * Tells whether the fix applies to some version of the offering with that id.
	 */
	public static boolean canFixApply(IFix fix, IIdentity offeringId) {
		if (fix.getApplicableOfferings().isEmpty())
			return offeringId.equals(fix.getOfferingId());
		for (Iterator it = fix.getApplicableOfferings().iterator(); it.hasNext();) {
			if (((IFixApplicableOffering) it.next()).getIdentity().equals(offeringId))
				return true;
		}
		return false;
	}

	/**
	 * @return the one offering version the fix applies to: the offering it names when it has no
	 *         applicability entries, or its only entry when that allows a single version; else
	 *         null
	 */
	public static IVersionedIdentity getSingleApplicableOfferingVersion(IFix fix) {
		List applicables = fix.getApplicableOfferings();
		if (applicables.isEmpty()) {
			if (fix.getOfferingId() == null || fix.getOfferingVersion() == null)
				return null;
			return versioned(fix.getOfferingId(), fix.getOfferingVersion());
		}
		if (applicables.size() != 1)
			return null;
		IFixApplicableOffering applicable = (IFixApplicableOffering) applicables.get(0);
		VersionRange range = applicable.getTolerance();
		if (range != null && range.getMinimum().equals(range.getMaximum()) && range.getIncludeMinimum() && range.getIncludeMaximum())
			return versioned(applicable.getIdentity(), range.getMinimum());
		return null;
	}

	private static IVersionedIdentity versioned(final IIdentity id, final Version version) {
		return new IVersionedIdentity() {
			public IIdentity getIdentity() {
				return id;
			}

			public Version getVersion() {
				return version;
			}

			public String toString() {
				return id + "_" + version; //$NON-NLS-1$
			}
		};
	}

	public static boolean isFixApplicable(IFix fix, IOffering offering) {
		return offering != null && isFixApplicable(fix, offering.getIdentity(), offering.getVersion());
	}

	/**
	 * Tells whether the fix applies to one of the offerings.
	 */
	public static boolean isFixApplicable(IFix fix, Collection offerings) {
		return findApplicableOffering(fix, offerings) != null;
	}

	public static boolean isFixApplicable(IFix fix, IOffering[] offerings) {
		return findApplicableOffering(fix, offerings) != null;
	}

	/**
	 * Returns the first of the offerings the fix applies to, or null.
	 */
	public static IOffering findApplicableOffering(IFix fix, Collection offerings) {
		for (Iterator it = offerings.iterator(); it.hasNext();) {
			IOffering offering = (IOffering) it.next();
			if (isFixApplicable(fix, offering)) {
				return offering;
			}
		}
		return null;
	}

	public static IOffering findApplicableOffering(IFix fix, IOffering[] offerings) {
		for (int i = 0; i < offerings.length; i++) {
			if (isFixApplicable(fix, offerings[i])) {
				return offerings[i];
			}
		}
		return null;
	}

	private static IFixApplicableOffering findApplicability(IFix fix, IIdentity offeringId, Version offeringVersion) {
		List applicables = fix.getApplicableOfferings();
		for (Iterator it = applicables.iterator(); it.hasNext();) {
			IFixApplicableOffering applicable = (IFixApplicableOffering) it.next();
			if (!applicable.getIdentity().equals(offeringId)) {
				continue;
			}
			VersionRange tolerance = applicable.getTolerance();
			if (tolerance == null || (offeringVersion != null && tolerance.isIncluded(offeringVersion))) {
				return applicable;
			}
		}
		return null;
	}

	/**
	 * Adds to <code>ms</code> one error per applicability entry of the fix that no offering
	 * satisfies, naming the latest offering of that id when there is one.
	 */
	public static void reportFixOfferingApplicabilityNotSatisfied(MultiStatus ms, IFix fix, IApplicableOfferingLocator locator) {
		for (Iterator it = fix.getApplicableOfferings().iterator(); it.hasNext();) {
			IFixApplicableOffering applicable = (IFixApplicableOffering) it.next();
			if (locator.getMatchingOffering(applicable) != null) {
				continue;
			}
			IOffering latest = locator.getLatestOffering(applicable);
			String msg;
			if (latest == null) {
				msg = NLS.bind(NLS.FixUtil_offering_not_found, applicable.getIdentity(), applicable.getTolerance());
			} else {
				msg = NLS.bind(NLS.FixUtil_offering_version_not_applicable,
						new Object[] { applicable.getIdentity(), applicable.getTolerance(), latest.getVersion() });
			}
			ms.add(new Status(IStatus.ERROR, PLUGIN_ID, msg));
		}
	}
}
