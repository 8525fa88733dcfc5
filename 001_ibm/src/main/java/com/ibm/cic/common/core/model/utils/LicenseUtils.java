package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IOfferingProperties;
import com.ibm.cic.common.core.model.internal.NLS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Licence facts of offerings. A product enablement kit (PEK) is an offering of type "pek"; its
 * enablement units carry the enablement.* properties that name the offering (and feature) they
 * enable, the licence kind and the LUM product id and version.
 */
public class LicenseUtils {

	public static final String LICENSE_TYPE_PERM = "perm"; //$NON-NLS-1$
	public static final String LICENSE_TYPE_TERM = "term"; //$NON-NLS-1$
	public static final String LICENSE_TYPE_TRIAL = "trial"; //$NON-NLS-1$
	public static final String LICENSE_TYPE_FLOATING = "floating"; //$NON-NLS-1$

	/** The LUM version assumed when an offering names none. */
	public static final Version LICENSE_LUM_VERSION_DEFAULT = new Version(4, 6, 8);

	private static final String ENABLEMENT_OFFERING_ID = "enablement.offering.id"; //$NON-NLS-1$
	private static final String ENABLEMENT_OFFERING_TOLERANCE = "enablement.offering.tolerance"; //$NON-NLS-1$
	private static final String ENABLEMENT_FEATURE_ID = "enablement.feature.id"; //$NON-NLS-1$
	private static final String ENABLEMENT_KIND = "enablement.kind"; //$NON-NLS-1$
	private static final String ENABLEMENT_TERM_DURATION = "enablement.term.duration"; //$NON-NLS-1$
	private static final String ENABLEMENT_LUM_ID = "enablement.lum.id"; //$NON-NLS-1$
	private static final String ENABLEMENT_LUM_VERSION = "enablement.lum.version"; //$NON-NLS-1$

	public static boolean isPEKOffering(IOfferingOrFix offering) {
		return offering != null && IOfferingProperties.OFFERING_TYPE_PEK.equals(offering.getProperty(IOfferingProperties.OFFERING_TYPE));
	}

	/**
	 * @return the units of the offering that enable a licensed offering
	 */
	public static IInstallableUnit[] getIplaUnits(IOffering offering) {
		List result = new ArrayList();
		for (Iterator it = offering.getInstallableUnits().iterator(); it.hasNext();) {
			IInstallableUnit iu = (IInstallableUnit) it.next();
			if (iu.getProperty(ENABLEMENT_OFFERING_ID) != null)
				result.add(iu);
		}
		return (IInstallableUnit[]) result.toArray(new IInstallableUnit[result.size()]);
	}

	/**
	 * @return the id of the offering the PEK enables, or "" when it names none
	 */
	public static String getIdOfOfferingThatPekAppliesTo(IOffering pek) {
		IInstallableUnit[] units = getIplaUnits(pek);
		return units.length == 0 ? "" : units[0].getProperty(ENABLEMENT_OFFERING_ID); //$NON-NLS-1$
	}

	/**
	 * True when one enablement unit names the offering's id and a tolerance (if any) that holds
	 * the offering's version.
	 */
	public static boolean isPekApplicableToOffering(IOffering pek, IOffering offering) {
		return !getApplicableUnits(pek, offering).isEmpty();
	}

	/**
	 * True when an applicable enablement unit names no feature (it enables the whole offering) or
	 * names the feature, or for a group one of the group's features.
	 */
	public static boolean isPekApplicableToFeature(IOffering pek, IOffering offering, IFeatureBase featureOrGroup) {
		for (Iterator it = getApplicableUnits(pek, offering).iterator(); it.hasNext();) {
			String featureId = ((IInstallableUnit) it.next()).getProperty(ENABLEMENT_FEATURE_ID);
			if (featureId == null || containsFeature(featureOrGroup, featureId))
				return true;
		}
		return false;
	}

	private static boolean containsFeature(IFeatureBase featureOrGroup, String featureId) {
		if (featureOrGroup instanceof IFeature)
			return ((IFeature) featureOrGroup).getIdentity().getId().equals(featureId);
		if (featureOrGroup instanceof IFeatureGroup) {
			for (Iterator it = ((IFeatureGroup) featureOrGroup).getChildren().iterator(); it.hasNext();) {
				if (containsFeature((IFeatureBase) it.next(), featureId))
					return true;
			}
		}
		return false;
	}

	private static List getApplicableUnits(IOffering pek, IOffering offering) {
		List result = new ArrayList();
		IInstallableUnit[] units = getIplaUnits(pek);
		for (int i = 0; i < units.length; i++) {
			if (!offering.getIdentity().getId().equals(units[i].getProperty(ENABLEMENT_OFFERING_ID)))
				continue;
			String tolerance = units[i].getProperty(ENABLEMENT_OFFERING_TOLERANCE);
			if (tolerance == null || new VersionRange(tolerance).isIncluded(offering.getVersion()))
				result.add(units[i]);
		}
		return result;
	}

	/**
	 * True when one of the offering's units names a LUM product.
	 */
	public static boolean isOfferingLumApplicable(IOffering offering) {
		return getUnitProperty(offering, ENABLEMENT_LUM_ID) != null;
	}

	/**
	 * @return the LUM version one of the offering's units names, else the default
	 */
	public static Version getOfferingLumVersion(IOffering offering) {
		String version = getUnitProperty(offering, ENABLEMENT_LUM_VERSION);
		return version == null ? LICENSE_LUM_VERSION_DEFAULT : new Version(version);
	}

	private static String getUnitProperty(IOffering offering, String key) {
		for (Iterator it = offering.getInstallableUnits().iterator(); it.hasNext();) {
			String value = ((IInstallableUnit) it.next()).getProperty(key);
			if (value != null)
				return value;
		}
		return null;
	}

	/**
	 * @return the licence kinds of the PEK's enablement units as written (perm, term, ...)
	 */
	public static String[] getUnlocalizedLicenseKindsArray(IOffering pek) {
		return getLicenseKindsArray(new IOffering[] { pek }, false);
	}

	/**
	 * @return the licence kinds of the PEK's enablement units as display text
	 */
	public static String[] getLocalizedLicenseKindsArray(IOffering pek) {
		return getLicenseKindsArray(new IOffering[] { pek }, true);
	}

	/**
	 * @return the distinct licence kinds of all the PEKs' enablement units, in order
	 */
	public static String[] getLicenseKindsArray(IOffering[] peks, boolean localized) {
		Set kinds = new LinkedHashSet();
		for (int i = 0; i < peks.length; i++) {
			IInstallableUnit[] units = getIplaUnits(peks[i]);
			for (int j = 0; j < units.length; j++) {
				String kind = units[j].getProperty(ENABLEMENT_KIND);
				if (kind != null)
					kinds.add(localized ? localize(kind, units[j].getProperty(ENABLEMENT_TERM_DURATION)) : kind);
			}
		}
		return (String[]) kinds.toArray(new String[kinds.size()]);
	}

	private static String localize(String kind, String duration) {
		if (LICENSE_TYPE_PERM.equals(kind))
			return NLS.LicenseUtils_enablementPerm;
		if (LICENSE_TYPE_TERM.equals(kind))
			return duration == null ? NLS.LicenseUtils_enablementTerm : NLS.bind(NLS.LicenseUtils_enablementTermAndDuration, duration);
		if (LICENSE_TYPE_TRIAL.equals(kind))
			return duration == null ? NLS.LicenseUtils_enablementTrial : NLS.bind(NLS.LicenseUtils_enablementTrialAndDuration, duration);
		if (LICENSE_TYPE_FLOATING.equals(kind))
			return NLS.LicenseUtils_enablementFloating;
		return kind;
	}

	/**
	 * The kinds of the licences enrolled for the offering at run time. They come from the
	 * licence client, which is not available here and grants none.
	 * 
	 * @return the kinds joined by commas, or null when none is enrolled
	 */
	public static String getRuntimeLicenseKinds(IOffering offering) {
		String[] kinds = getRuntimeLicenseKindsArray(offering, Integer.MAX_VALUE);
		if (kinds.length == 0)
			return null;
		StringBuffer sb = new StringBuffer(kinds[0]);
		for (int i = 1; i < kinds.length; i++)
			sb.append(',').append(kinds[i]);
		return sb.toString();
	}

	/**
	 * @return at most max enrolled licence kinds of the offering; none without a licence client
	 */
	public static String[] getRuntimeLicenseKindsArray(IOffering offering, int max) {
		return new String[0];
	}

	/**
	 * @return the expiration of the offering's enrolled licence, or null when none is enrolled
	 */
	public static String getRuntimeLicenseExpiration(IOffering offering) {
		return null;
	}

	private LicenseUtils() {
		// static access only
	}
}
