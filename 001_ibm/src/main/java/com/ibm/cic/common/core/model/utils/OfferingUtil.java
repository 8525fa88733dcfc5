package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.definitions.CommonDef;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingFixProperties;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.ISelectionExpressionFactory;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.internal.NLS;
import com.ibm.cic.common.core.repository.IRepositoryGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Helpers over offerings and fixes: display labels and versions, and the features of an
 * offering's feature group tree by kind or by id.
 */
public class OfferingUtil {

	private static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$

	private OfferingUtil() {
	}

	/**
	 * A bundle an offering names, with the class in it to use (null for the bundle's default).
	 */
	public interface IBundleIdAndClassName {
		String getBundleId();

		String getClassName();
	}

	private static class BundleIdAndClassName implements IBundleIdAndClassName {
		private final String bundleId;
		private final String className;

		BundleIdAndClassName(String bundleId, String className) {
			this.bundleId = bundleId;
			this.className = className;
		}

		public String getBundleId() {
			return bundleId;
		}

		public String getClassName() {
			return className;
		}

		public boolean equals(Object obj) {
			if (!(obj instanceof BundleIdAndClassName))
				return false;
			BundleIdAndClassName other = (BundleIdAndClassName) obj;
			return bundleId.equals(other.bundleId) && String.valueOf(className).equals(String.valueOf(other.className));
		}

		public int hashCode() {
			return bundleId.hashCode();
		}

		public String toString() {
			return className == null ? bundleId : bundleId + ':' + className;
		}
	}

	/**
	 * The bundles of a list of "bundleId[:className]" entries separated by commas; entries with
	 * more than one colon are skipped.
	 */
	private static IBundleIdAndClassName[] toBundles(String list) {
		List bundles = new ArrayList();
		for (Iterator it = splitIds(list).iterator(); it.hasNext();) {
			String[] segments = ((String) it.next()).split(":"); //$NON-NLS-1$
			if (segments.length <= 2)
				bundles.add(new BundleIdAndClassName(segments[0].trim(), segments.length == 2 ? segments[1].trim() : null));
		}
		return (IBundleIdAndClassName[]) bundles.toArray(new IBundleIdAndClassName[bundles.size()]);
	}

	private static ISelectionExpression.ISelectedByBundle[] toSelectedByBundles(IBundleIdAndClassName[] bundles) {
		ISelectionExpression.ISelectedByBundle[] exprs = new ISelectionExpression.ISelectedByBundle[bundles.length];
		for (int i = 0; i < bundles.length; i++)
			exprs[i] = (ISelectionExpression.ISelectedByBundle) ISelectionExpressionFactory.INSTANCE.createSelectedByBundle(bundles[i]
					.getBundleId(), bundles[i].getClassName());
		return exprs;
	}

	/**
	 * @return the bundles the package names for checking its dependencies
	 */
	public static IBundleIdAndClassName[] getDependenciesBundles(IOfferingOrFix offeringOrFix) {
		return toBundles(offeringOrFix.getProperty(OfferingProperty.DEPENDENCIES_BUNDLES));
	}

	/**
	 * @return the bundles that check the prerequisites of the package, as expressions to evaluate
	 */
	public static ISelectionExpression.ISelectedByBundle[] getPrereqBundles(IOfferingOrFix offeringOrFix) {
		return toSelectedByBundles(toBundles(OfferingProperty.getPrereqBundlesProperty(offeringOrFix)));
	}

	/**
	 * The precheck bundles whose tolerance holds the agent version. The property lists
	 * "tolerance:bundleId" entries separated by commas, as in
	 * "[1.3.2,1.3.3000):bundle.a,[1.4,2):bundle.b"; commas inside a tolerance do not separate.
	 */
	public static ISelectionExpression.ISelectedByBundle[] getPrecheckBundles(IOfferingOrFix offeringOrFix, Version agentVersion) {
		List bundles = new ArrayList();
		String list = offeringOrFix.getProperty(OfferingProperty.PRECHECK_BUNDLES);
		if (list != null) {
			int depth = 0;
			int start = 0;
			for (int i = 0; i <= list.length(); i++) {
				char c = i < list.length() ? list.charAt(i) : ',';
				if (c == '[' || c == '(')
					depth++;
				else if (c == ']' || c == ')')
					depth--;
				else if (c == ',' && depth <= 0) {
					String entry = list.substring(start, i).trim();
					int colon = entry.lastIndexOf(':');
					if (colon > 0 && new VersionRange(entry.substring(0, colon).trim()).isIncluded(agentVersion))
						bundles.add(new BundleIdAndClassName(entry.substring(colon + 1).trim(), null));
					start = i + 1;
				}
			}
		}
		return toSelectedByBundles((IBundleIdAndClassName[]) bundles.toArray(new IBundleIdAndClassName[bundles.size()]));
	}

	/**
	 * The bundles without repeats of the same bundle id and class name, in order.
	 */
	public static IBundleIdAndClassName[] getUniqueBundles(IBundleIdAndClassName[] bundles) {
		Set unique = new LinkedHashSet();
		for (int i = 0; i < bundles.length; i++)
			unique.add(new BundleIdAndClassName(bundles[i].getBundleId(), bundles[i].getClassName()));
		return (IBundleIdAndClassName[]) unique.toArray(new IBundleIdAndClassName[unique.size()]);
	}

	/**
	 * The ids of the bundles without repeats, in order.
	 */
	public static String[] getUniqueBundleIds(IBundleIdAndClassName[] bundles) {
		Set ids = new LinkedHashSet();
		for (int i = 0; i < bundles.length; i++)
			ids.add(bundles[i].getBundleId());
		return (String[]) ids.toArray(new String[ids.size()]);
	}

	/**
	 * OK unless the offering says it does not support console mode.
	 */
	public static IStatus supportsConsoleMode(IOffering offering) {
		if (!CommonDef.False.equalsIgnoreCase(offering.getProperty(OfferingProperty.SUPPORTS_CONSOLE)))
			return Status.OK_STATUS;
		return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(NLS.OfferingUtil_console_mode_not_supported, getOfferingOrFixLabel(offering)));
	}

	/**
	 * The version shown to users: the version of the information, else the version.
	 */
	public static String getDisplayableVersion(IOfferingOrFix offeringOrFix) {
		Information info = offeringOrFix.getInformation();
		if (info != null && info.getVersion() != null && info.getVersion().length() > 0) {
			return info.getVersion();
		}
		return String.valueOf(offeringOrFix.getVersion());
	}

	/**
	 * The displayable version, followed by the version in parentheses when internal versions
	 * are shown and they differ.
	 */
	public static String getOfferingOrFixVersion(IOfferingOrFix offeringOrFix, boolean showInternalVersion) {
		String display = getDisplayableVersion(offeringOrFix);
		String internal = String.valueOf(offeringOrFix.getVersion());
		if (showInternalVersion && !display.equals(internal)) {
			return display + " (" + internal + ')'; //$NON-NLS-1$
		}
		return display;
	}

	public static String getOfferingOrFixVersionA(IOfferingOrFix offeringOrFix, boolean showInternalVersion) {
		return getOfferingOrFixVersion(offeringOrFix, showInternalVersion);
	}

	/**
	 * Name and displayable version, for example "Product 7.0".
	 */
	public static String getOfferingOrFixLabel(IOfferingOrFix offeringOrFix) {
		return getOfferingOrFixLabel(offeringOrFix, false);
	}

	public static String getOfferingOrFixLabel(IOfferingOrFix offeringOrFix, boolean showInternalVersion) {
		return offeringOrFix.getName() + ' ' + getOfferingOrFixVersion(offeringOrFix, showInternalVersion);
	}

	public static String getOfferingOrFixLabelA(IOfferingOrFix offeringOrFix, boolean showInternalVersion) {
		return getOfferingOrFixLabel(offeringOrFix, showInternalVersion);
	}

	/**
	 * The id and version joined by an underscore, as in <code>id_version</code>.
	 */
	public static String getPackageIdVersion(IOfferingOrFix offeringOrFix) {
		return offeringOrFix.getIdentity().getId() + '_' + offeringOrFix.getVersion();
	}

	/**
	 * Tells whether <code>idVersion</code> names the offering: its id alone, or its id and version
	 * joined by an underscore.
	 */
	public static boolean offeringMatchesIdVersion(IOffering offering, String idVersion) {
		String id = offering.getIdentity().getId();
		if (id.equals(idVersion)) {
			return true;
		}
		return idVersion != null && idVersion.equals(getPackageIdVersion(offering));
	}

	/**
	 * The agent versions the package tolerates, as written in its agent.tolerance property, or
	 * null.
	 */
	public static String getAgentTolerance(IOfferingOrFix offeringOrFix) {
		return offeringOrFix.getProperty(IOfferingFixProperties.AGENT_TOLERANCE);
	}

	/**
	 * Tells whether the package tolerates agents below <code>version</code>; a package without
	 * a tolerance tolerates all agents.
	 */
	public static boolean isMinimumAgentToleranceLessThan(IOfferingOrFix offeringOrFix, Version version) {
		return new VersionRange(getAgentTolerance(offeringOrFix)).getMinimum().compareTo(version) < 0;
	}

	public static IOffering[] toOfferingArray(Collection offerings) {
		return (IOffering[]) offerings.toArray(new IOffering[offerings.size()]);
	}

	/**
	 * All features of the offering's feature group tree, depth first.
	 */
	public static IFeature[] getAllFeatures(IOffering offering) {
		return toFeaturesAsArray(offering.getFilteredFeatures(null));
	}

	public static Set getFeatureSet(IOffering offering) {
		return new LinkedHashSet(offering.getFilteredFeatures(null));
	}

	public static IFeature[] getRequiredFeatures(IOffering offering) {
		return toFeaturesAsArray(offering.getFilteredFeatures(new IOffering.FeatureFilter() {
			public boolean canAccept(IFeature feature) {
				return isFeatureRequired(feature);
			}
		}));
	}

	/**
	 * A feature is required when it and all the groups above it are required.
	 */
	public static boolean isFeatureRequired(IFeature feature) {
		for (IFeatureBase node = feature; node != null; node = node.getParent()) {
			if (!node.isRequired()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The features selected by default, whatever their applicability.
	 */
	public static IFeature[] getDefaultFeatures(IOffering offering) {
		return getDefaultFeatures(null, offering);
	}

	/**
	 * The features selected by default that are enabled in the context; with a null context
	 * applicability is not checked.
	 */
	public static IFeature[] getDefaultFeatures(final ISelectionExpression.EvaluationContext context, IOffering offering) {
		return toFeaturesAsArray(offering.getFilteredFeatures(new IOffering.FeatureFilter() {
			public boolean canAccept(IFeature feature) {
				if (!feature.isSelectedByDefault()) {
					return false;
				}
				if (context == null) {
					return true;
				}
				IStatus status = feature.evaluateApplicability(context);
				return status.getSeverity() == IStatus.OK || status.getSeverity() == IStatus.INFO;
			}
		}));
	}

	/**
	 * The default features, with the applicability evaluated without running offering bundles.
	 */
	public static IFeature[] getDefaultFeaturesIgnoreBundles(IOffering offering) {
		return getDefaultFeatures(new ISelectionExpression.EvaluationContext() {
			public IStatus evaluate(String selIdStr, String selValStr) {
				return Status.CANCEL_STATUS;
			}

			public boolean canEvaluatePredefineds() {
				return false;
			}

			public boolean mustIgnoreBundles() {
				return true;
			}
		}, offering);
	}

	public static IFeature[] toFeaturesAsArray(Collection features) {
		return (IFeature[]) features.toArray(new IFeature[features.size()]);
	}

	public static Set toFeatures(IFeature[] features) {
		return new LinkedHashSet(Arrays.asList(features));
	}

	/**
	 * The features of the offering whose ids are in <code>featureIds</code>, in tree order; ids
	 * that name no feature are skipped.
	 */
	public static Set toFeatures(IOffering offering, Collection featureIds) {
		return toFeatures(offering, featureIds, false);
	}

	/**
	 * Like {@link #toFeatures(IOffering, Collection)}; when <code>addRequired</code> is set the
	 * required features are added too.
	 */
	public static Set toFeatures(IOffering offering, Collection featureIds, boolean addRequired) {
		Set result = new LinkedHashSet();
		IFeature[] all = getAllFeatures(offering);
		for (int i = 0; i < all.length; i++) {
			if (featureIds.contains(all[i].getIdentity().getId()) || (addRequired && isFeatureRequired(all[i]))) {
				result.add(all[i]);
			}
		}
		return result;
	}

	public static IFeature[] toFeatures(IOffering offering, String[] featureIds) {
		return toFeaturesAsArray(offering, featureIds);
	}

	public static IFeature[] toFeaturesAsArray(IOffering offering, Collection featureIds) {
		return toFeaturesAsArray(toFeatures(offering, featureIds));
	}

	public static IFeature[] toFeaturesAsArray(IOffering offering, String[] featureIds) {
		return toFeaturesAsArray(offering, Arrays.asList(featureIds));
	}

	/**
	 * The features named by a comma separated list of ids.
	 */
	public static IFeature[] toFeaturesByFeatureIds(IOffering offering, String featureIds) {
		return toFeaturesAsArray(offering, splitIds(featureIds));
	}

	public static List toFeatureIdsFromFeatures(Collection features) {
		List ids = new ArrayList(features.size());
		for (Iterator it = features.iterator(); it.hasNext();) {
			ids.add(((IFeature) it.next()).getIdentity().getId());
		}
		return ids;
	}

	/**
	 * Throws for the first id of the comma separated list that none of the features has.
	 */
	public static void checkFeatureIds(IFeature[] features, String featureIds) throws InvalidFeatureIdException {
		Set known = new HashSet();
		for (int i = 0; i < features.length; i++) {
			known.add(features[i].getIdentity().getId());
		}
		for (Iterator it = splitIds(featureIds).iterator(); it.hasNext();) {
			String id = (String) it.next();
			if (!known.contains(id)) {
				throw new InvalidFeatureIdException(id);
			}
		}
	}

	/**
	 * Returns an error naming the first feature id that occurs twice in the offering, else OK.
	 */
	public static IStatus checkUniqueFeatureIds(IOffering offering) {
		Set seen = new HashSet();
		IFeature[] all = getAllFeatures(offering);
		for (int i = 0; i < all.length; i++) {
			IIdentity id = all[i].getIdentity();
			if (!seen.add(id)) {
				return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(NLS.OfferingUtil_duplicate_feature_id, id.getId(), offering.getIdentity().getId()));
			}
		}
		return Status.OK_STATUS;
	}

	public static IFeature getFeatureBySelectorId(IFeature[] features, String selectorId) {
		for (int i = 0; i < features.length; i++) {
			IIdentity selId = features[i].getSelectorIdentity();
			if (selId != null && selId.getId().equals(selectorId)) {
				return features[i];
			}
		}
		return null;
	}

	/**
	 * The name of the feature's information, else its id.
	 */
	public static String getFeatureName(IFeature feature) {
		Information info = feature.getInformation();
		if (info != null && info.getName() != null) {
			return info.getName();
		}
		return feature.getIdentity().getId();
	}

	/**
	 * @return the selectors of the features (those that have one), in feature order
	 */
	public static Set toSelectorsFromFeatures(Set features) {
		Set selectors = new LinkedHashSet();
		for (Iterator it = features.iterator(); it.hasNext();) {
			IContentSelector selector = ((IFeature) it.next()).getSelector();
			if (selector != null)
				selectors.add(selector);
		}
		return selectors;
	}

	/**
	 * @return the selectors of the assembly that the features select, in feature order
	 */
	public static Set getDirectSelectors(IOffering offering, IFeature[] features) {
		Set selectors = new LinkedHashSet();
		for (int i = 0; i < features.length; i++) {
			IContentSelector selector = features[i].getSelector();
			if (selector == null && offering.getAssembly() != null && features[i].getSelectorIdentity() != null)
				selector = offering.getAssembly().getSelector(features[i].getSelectorIdentity(), false);
			if (selector != null)
				selectors.add(selector);
		}
		return selectors;
	}

	/**
	 * @return the offering of the same id and version as the repository group holds it, or null
	 */
	public static IOffering getBaseOffering(IRepositoryGroup group, IOffering offering) {
		return group.findOffering(offering.getIdentity(), offering.getVersion(), new NullProgressMonitor());
	}

	/**
	 * @return the shareable entity of the id that the offering's assembly is or includes, at any
	 *         depth, or null
	 */
	public static IShareableEntity findOfferingShareableEntity(IOffering offering, String id) {
		return offering.getAssembly() == null ? null : findShareableEntity(offering.getAssembly(), id, new HashSet());
	}

	private static IShareableEntity findShareableEntity(IShareableEntity se, String id, Set visited) {
		if (se.getIdentity().getId().equals(id))
			return se;
		if (!visited.add(se))
			return null;
		for (Iterator it = se.getChildren().iterator(); it.hasNext();) {
			Object child = it.next();
			if (child instanceof IIncludedShareableEntity && ((IIncludedShareableEntity) child).getShareableEntity() != null) {
				IShareableEntity found = findShareableEntity(((IIncludedShareableEntity) child).getShareableEntity(), id, visited);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * The agent version as shown to users: an internal micro of 1000 or more holds the external
	 * micro in its thousands and the external service number below, so 1.10.1003 shows as 1.10.1.3.
	 * Smaller internal versions are shown as they are.
	 */
	public static Version toExternalAgentVersion(Version internal) {
		if (internal.getMicro() < 1000)
			return internal;
		return new Version(internal.getMajor(), internal.getMinor(), internal.getMicro() / 1000, Integer.toString(internal
				.getMicro() % 1000));
	}

	/**
	 * @return the lowest agent version the package tolerates, as shown to users: the minimum of
	 *         displayable.im.tolerance, else of displayable.agent.tolerance, else of the agent
	 *         tolerance made external; null without a tolerance
	 */
	public static String getDisplayableAgentMinTolerance(IOfferingOrFix offeringOrFix) {
		String tolerance = offeringOrFix.getProperty("displayable.im.tolerance"); //$NON-NLS-1$
		if (tolerance == null)
			tolerance = offeringOrFix.getProperty("displayable.agent.tolerance"); //$NON-NLS-1$
		if (tolerance != null)
			return new VersionRange(tolerance).getMinimum().toString();
		tolerance = getAgentTolerance(offeringOrFix);
		return tolerance == null ? null : toExternalAgentVersion(new VersionRange(tolerance).getMinimum()).toString();
	}

	/**
	 * The locales of a comma separated locale list, such as the offering's localeLanguages.
	 */
	public static Set getLocaleSet(String locales) {
		return new LinkedHashSet(splitIds(locales));
	}

	private static List splitIds(String list) {
		List ids = new ArrayList();
		if (list == null) {
			return ids;
		}
		StringTokenizer st = new StringTokenizer(list, ","); //$NON-NLS-1$
		while (st.hasMoreTokens()) {
			String id = st.nextToken().trim();
			if (id.length() > 0) {
				ids.add(id);
			}
		}
		return ids;
	}
}
