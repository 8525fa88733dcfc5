/*
 * Decides which planned install and uninstall unit pairs still need work against an existing
 * Eclipse installation. Units already satisfied by configured bundles or features are dropped from
 * the pair list, and each bundle or feature that has to be replaced is queued for removal from the
 * configuration. qualify loads three profile histories, runs doQualify, and only on success writes
 * the trimmed pair list back to the context tree and stores the histories. doQualify builds an
 * OSGi resolver State from the configured bundles and sorts bundles into existing ones and ones
 * under the Eclipse cache location. It then processes outgoing units, decides which shareable
 * items need updating, updates or filters incoming units, re-resolves and checks version
 * tolerances, asking the user to confirm where needed. Later steps read maps that earlier steps
 * fill, so the order of steps in doQualify matters.
 */
package com.ibm.cic.agent.internal.eclipse.qualification;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.InstallContextTree;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.UserFeedback;
import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.BundleInfo;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.ConfigurationEditor;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.FeatureInfo;
import com.ibm.cic.agent.internal.installAdaptors.ConfigurationValidator;
import com.ibm.cic.agent.internal.installAdaptors.EclipseInstallAdaptor;
import com.ibm.cic.agent.internal.installAdaptors.Messages;
import com.ibm.cic.common.core.internal.utils.CicConstants;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IFixApplicableOffering;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableItem;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.IncludedShareableEntity;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.VersionUtil;
import com.ibm.cic.common.eclipseAdapterData.EclipseBundleData;
import com.ibm.cic.common.eclipseAdapterData.EclipseFeatureData;
import com.ibm.cic.common.eclipseAdapterData.IEclipseData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.BundleSpecification;
import org.eclipse.osgi.service.resolver.HostSpecification;
import org.eclipse.osgi.service.resolver.State;
import org.eclipse.osgi.service.resolver.StateObjectFactory;
import org.eclipse.osgi.service.resolver.VersionConstraint;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * The constructor only captures inputs and counts pairs; every working map below is filled during
 * doQualify, step by step.
 */
public class EclipseQualificationOperation {

	/**
	 * System property read once in the constructor; see eclipseUpdateAllowed for how its value is
	 * interpreted.
	 */
	private static final String CHECK_IF_ECLIPSE_UPDATE_REQUIRED = "CHECK_IF_ECLIPSE_UPDATE_REQUIRED"; //$NON-NLS-1$
	/**
	 * True only when the property is present and equals "false" ignoring case; when it is absent
	 * this is false. While false, checkIfEclipseUpdateRequired reports any pending unconfigure or
	 * missing feature as an ERROR, and unconfigureBundles/unconfigureFeatures return without
	 * touching the configuration.
	 */
	private final boolean eclipseUpdateAllowed;

	private final String contextId;
	private final InstallContextTree contextTree;
	/**
	 * Loops iterate this array while every removal goes through unitPairList, so a removal never
	 * changes what a loop visits.
	 */
	private final InstallableUnitPair[] unitPairs;
	private final InstallableUnitPair.List unitPairList;
	/**
	 * Number of pairs with a non-null from unit and with a non-null to unit, set by initCounts;
	 * they size progress tasks and decide which steps doQualify runs.
	 */
	private int fromUnitCount;
	private int toUnitCount;
	private final AgentJob[] jobs;
	private final Profile profile;
	/**
	 * Used by createNewDescription to build the replacement BundleDescriptions added to or updated
	 * in the State.
	 */
	private final StateObjectFactory factory = Platform.getPlatformAdmin().getFactory();
	/**
	 * Canonical cache directory as an unescaped file URL string; any bundle or feature whose
	 * location starts with this prefix counts as cached rather than existing.
	 */
	private String eclipseCacheLocation;
	private ConfigurationEditor configEditor;

	private PlatformConfigurationState configState;
	/**
	 * Keyed by symbolic name joined directly to version with no separator, e.g. "org.foo" and
	 * "1.0.0" give "org.foo1.0.0"; getBundleDescriptionDetails must build its lookup key the same
	 * way.
	 */
	private HashMap bundleDetails;
	/**
	 * Bundle id to a List of BundleDetails for resolved bundles outside the cache; for singletons
	 * addBundleToMap keeps only the highest version in the list.
	 */
	private HashMap idToExistingBundle;
	/**
	 * Same layout as idToExistingBundle, but for resolved bundles whose location lies under the
	 * cache.
	 */
	private HashMap idToCachedBundle;
	/**
	 * Feature id to FeatureInfo for configured features outside the cache; a later feature with
	 * the same id replaces an earlier one.
	 */
	private HashMap idToExistingFeature;
	/**
	 * Ids of shareable items that need an update; built by getFeaturesToUpdate and read by nearly
	 * every later filtering decision, so it must exist before updateOrFilterBundles runs.
	 */
	private HashSet siIdsWithUpdatedBundleIUs;
	/** EclipseFeatureData of features missing from the installation */
	private HashSet missingFeatures;
	
	/**
	 * Filled by updateOrFilterBundles with the to units whose bundles were filtered;
	 * getRemovedBundleUnitsOfShareableEntity also stores derived lists for assemblies here, which
	 * may be null.
	 */
	private final HashMap seIdToRemovedBundleIus = new HashMap(); // se id (String) -->
	// list of
	// IInstallableUnit
	private final HashMap seIdToRef = new HashMap();

	/**
	 * Histories kept in the profile; loaded at the start of qualify and stored only when
	 * qualification succeeds.
	 */
	private final EclipseQualificationHistory.PluginHistory pluginHistory;
	private final EclipseQualificationHistory.FeatureHistory featureHistory;
	private final EclipseQualificationHistory.JreHistory jreHistory;

	/**
	 * Queued by addBundleToUnconfigure and addFeatureToUnconfigure and applied only at the very
	 * end of doQualify when eclipseUpdateAllowed is true.
	 */
	private final List bundlesToUnconfigure = new ArrayList();
	private final List featuresToUnconfigure = new ArrayList();
	/**
	 * Values have the form "old;new", e.g. "1.0.0;2.0.0", which addUpdateStatus splits; the
	 * TreeMap keeps the resulting messages sorted by id.
	 */
	private final TreeMap bundlesToUpdate = new TreeMap(); // bundle id --> "old
	// version;new version"
	private final TreeMap featuresToUpdate = new TreeMap(); // feature id --> "old
	// version;new version"
	private HashSet jreSuIdsToFilter;
	/**
	 * Result of the constraint check made on the unmodified State; when doQualify fails and this
	 * is not OK, qualify returns it instead of the later status.
	 */
	private IStatus initialConstraintStatus = Status.OK_STATUS;

	/**
	 * 
	 * @param jobs
	 * @param profile
	 * @param contextId
	 *            the id of the install context that is the installation root.
	 * @param contextTree
	 */
	public EclipseQualificationOperation(AgentJob[] jobs, Profile profile, String contextId,
			InstallContextTree contextTree) {
		// jobs, contextId and contextTree are required; profile is not checked here but is used by
		// the histories and doQualify.
		if (jobs == null || contextId == null || contextTree == null) {
			throw new IllegalArgumentException();
		}
		this.contextId = contextId;
		this.contextTree = contextTree;
		this.unitPairList = contextTree.getPairs();
		this.unitPairs = unitPairList.getPairs();
		initCounts(unitPairs);
		this.jobs = jobs;
		this.profile = profile;

		// Any value other than "false" (ignoring case), or no property at all, leaves eclipse
		// updates disallowed.
		String property = System.getProperty(CHECK_IF_ECLIPSE_UPDATE_REQUIRED);
		this.eclipseUpdateAllowed = property != null && property.equalsIgnoreCase("false"); //$NON-NLS-1$
		this.pluginHistory = new EclipseQualificationHistory.PluginHistory(profile, eclipseUpdateAllowed);
		this.featureHistory = new EclipseQualificationHistory.FeatureHistory(profile, eclipseUpdateAllowed);
		this.jreHistory = new EclipseQualificationHistory.JreHistory(profile);
	}

	/**
	 * Qualifies installation pairs for installing into the configuration data
	 * for the given eclipse install context.
	 * 
	 * @param monitor a progress monitor
	 * @return a status; may be a multi-status; severity will be ERROR if some
	 *         problem prevented any qualification, CANCEL if the user canceled,
	 *         WARNING if qualification finished but problems were experienced,
	 *         OK indicating qualification finished with no problems.
	 */
	public IStatus qualify(IProgressMonitor monitor) {
		// With no pairs there is nothing to qualify, and the histories are neither loaded nor
		// stored.
		if (unitPairs.length == 0) {
			return Status.OK_STATUS;
		}
		// Histories must be loaded before doQualify because the filtering steps consult them to
		// repeat earlier filter and update decisions.
		pluginHistory.load();
		featureHistory.load();
		jreHistory.load();
		IStatus status = doQualify(monitor);
		// On failure the pair list is not written back and the histories are not stored, so that
		// run's filter decisions are not persisted.
		if (!status.isOK()) {
			if (!initialConstraintStatus.isOK()) {
				return initialConstraintStatus;
			}
			return status;
		}
		// Publishes the pair list with filtered from and to parts removed, then persists the
		// decisions that produced it.
		contextTree.setPairs(unitPairList);
		pluginHistory.store();
		featureHistory.store();
		jreHistory.store();
		return Status.OK_STATUS;
	}

	private IStatus doQualify(IProgressMonitor monitor) {
		// Reset so a stale result from an earlier call cannot be reported by qualify.
		initialConstraintStatus = Status.OK_STATUS;
		// Totals must equal the pm.next() calls actually made: with only from units, four fixed
		// steps plus filterFromBundles give 5; with only to units, four fixed steps plus seven
		// guarded ones give 11; with both, 12.
		int totalSteps = 5; // number of top-level steps in method (be careful if
		// refactoring!)
		if (toUnitCount != 0) {
			totalSteps += 6; // number of top-level steps to configure
			if (fromUnitCount != 0) {
				totalSteps++;
			}
		}
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, totalSteps);
		// The root install context is expected to exist and to carry configLocation and
		// cacheLocation values.
		InstallContext eclipseContext = profile.findInstallContext(contextId);
		String configLocation = eclipseContext.getLocation("configLocation"); //$NON-NLS-1$
		File configDir = new File(configLocation);
		IStatus status;
		try {
			// Canonical form is used for reading config.ini, initialising the state and naming the
			// directory in error messages; an IOException here ends in the catch below.
			configDir = configDir.getCanonicalFile();
			String eclipseCachePath = eclipseContext
					.getLocation("cacheLocation"); //$NON-NLS-1$
			// A blank cache location is rejected because every bundle and feature is classified by
			// whether its location starts with it.
			if (eclipseCachePath == null || eclipseCachePath.trim().length() == 0) {
				return new Status(IStatus.ERROR, "com.ibm.cic.agent.core.eclipseInstallAdaptor", 1, //$NON-NLS-1$
						NLS.bind(Messages.EclipseInstallAdaptor_context_incomplete,
								eclipseContext,
								"cacheLocation"), null); //$NON-NLS-1$
			}
			// Record the Eclipse cache location. Bundles located there are
			// treated as cached rather than as existing bundles.
			eclipseCacheLocation = FileURLUtil.toUnescapedFileURL(
					new File(eclipseCachePath).getCanonicalFile()).toString();
			// Obtains the configuration editor, refreshing the platform configuration first unless
			// the user option disables that.
			status = getPlatformConfigurationEditor(eclipseContext, configDir);
			pm.next().done();
			if (!status.isOK()) {
				return status;
			}
			// bundleDetails has to be filled before getBundleDescriptionDetails, which matches
			// resolved bundles against it.
			BundleInfo[] infos = configEditor.getBundles();
			getBundleInfoDetails(infos);
			configState = new PlatformConfigurationState();
			// configState wraps the resolver State that later steps modify and resolve again.
			status = configState.init(configDir, infos, pm.next());
			if (!status.isOK()) {
				return status;
			}
			State state = configState.getState();
			// Only when something is being installed is the unmodified State checked, so
			// pre-existing constraint problems can be reported ahead of later failures.
			if (toUnitCount != 0) {
				initialConstraintStatus = ConfigurationValidator
						.checkForUnsatisfiedConstraints(state,
								4,
								pm.next());
			}
			status = getBundleDescriptionDetails(state, pm.next());
			if (!status.isOK()) {
				return status;
			}
			status = getExistingFeatures(pm.next());
			if (!status.isOK()) {
				return status;
			}
			// Outgoing units are handled first; a run that only removes units ends here with OK,
			// skipping all install checks and configuration changes.
			if (fromUnitCount != 0) {
				status = filterFromBundles(pm.next());
				if (!status.isOK()) {
					return status;
				}
				if (toUnitCount == 0) {
					return Status.OK_STATUS;
				}
			}
			// The JRE ids must be known before updateOrFilterBundles, which drops to units of
			// those shareable units.
			getJreSusToFilter();
			// Fills siIdsWithUpdatedBundleIUs and missingFeatures, which updateOrFilterBundles and
			// checkIfEclipseUpdateRequired both depend on.
			status = getFeaturesToUpdate(pm.next());
			if (!status.isOK()) {
				return status;
			}
			status = updateOrFilterBundles(state, pm.next());
			if (!status.isOK()) {
				return status;
			}
			// Needs the unconfigure and update lists that updateOrFilterBundles has just filled.
			status = checkIfEclipseUpdateRequired();
			if (!status.isOK()) {
				return status;
			}
			// The State now holds the new bundle versions, so resolving again lets the next check
			// see constraints broken by the planned updates.
			configState.resolve(pm.next());
			status = checkForUnsatisfiedConstraints(state, pm.next());
			if (!status.isOK()) {
				return status;
			}
			// Tolerances are gathered before they are checked against existing shareable entities.
			status = resolveShareableEntityRefs(pm.next());
			if (!status.isOK()) {
				return status;
			}
			status = checkToleranceToExistingShareableEntities(pm.next());
			if (!status.isOK()) {
				return status;
			}
			// Asks the user to accept any feature and bundle updates before the configuration is
			// changed.
			status = okToContinue();
			if (!status.isOK()) {
				return status;
			}
			status = checkForConstraintsWithUnspecifiedTolerance(state);
			if (!status.isOK()) {
				return status;
			}
			// qualification done, make changes
			unconfigureBundles();
			unconfigureFeatures();
		} catch (Exception e) {
			return new Status(
					IStatus.ERROR,
					"com.ibm.cic.agent.core.eclipseInstallAdaptor", //$NON-NLS-1$
					0,
					NLS
							.bind(
									Messages.EclipseQualificationOperation_problemQualifyingEclipseInstallation,
									configDir, e), e);
		} finally {
			// Completes the progress monitor on every path, including early returns.
			pm.done();
		}
		return Status.OK_STATUS;
	}

	private static final String CHECK_EXISTING_BUNDLES_FOR_CONSTRAINTS_WITH_UNSPECIFIED_TOLERANCE = "CHECK_EXISTING_BUNDLES_FOR_CONSTRAINTS_WITH_UNSPECIFIED_TOLERANCE"; //$NON-NLS-1$

	/**
	 * Any value of the property, even "false", turns the check on.
	 */
	private boolean doCheckForConstraintsWithUnspecifiedTolerance() {
		String property = System
				.getProperty(CHECK_EXISTING_BUNDLES_FOR_CONSTRAINTS_WITH_UNSPECIFIED_TOLERANCE);
		if (property != null) {
			return true;
		}
		return false;
	}

	/**
	 * Warns about resolved, non-cached bundles whose Fragment-Host or Require-Bundle constraint
	 * names a bundle in bundlesToUpdate without giving a version range. For example, bundle a 1.0
	 * requiring b with no range while b is being updated gives one message for "a_1.0" listing
	 * "b". Messages go to the user with a default answer of no.
	 */
	private IStatus checkForConstraintsWithUnspecifiedTolerance(State state) {
		if (!doCheckForConstraintsWithUnspecifiedTolerance()) {
			return Status.OK_STATUS;
		}
		if (bundlesToUpdate.isEmpty()) {
			return Status.OK_STATUS;
		}
		BundleDescription[] bundles = state.getResolvedBundles();
		// The TreeSet also removes duplicate messages.
		TreeSet msgs = new TreeSet(); // preserves natural order
		for (BundleDescription bundle : bundles) {
			String location = bundle.getLocation();
			// Bundles in the cache are skipped; only existing installed bundles are checked.
			if (location.startsWith(eclipseCacheLocation)) {
				continue;
			}
			StringBuffer sb = new StringBuffer();
			HostSpecification host = bundle.getHost();
			if (host != null) {
				checkForUnspecifiedTolerance(host, sb);
			}
			BundleSpecification[] requiredBundles = bundle.getRequiredBundles();
			if (requiredBundles != null && requiredBundles.length != 0) {
				for (BundleSpecification requiredBundle : requiredBundles) {
					checkForUnspecifiedTolerance(requiredBundle, sb);
				}
			}
			// Only bundles with at least one such constraint produce a message.
			if (sb.length() != 0) {
				String bundleId = bundle.getSymbolicName();
				String versionedId = new StringBuilder(String.valueOf(bundleId)).append('_').append(
						bundle.getVersion().toString()).toString();
				String msg = NLS.bind(
						Messages.EclipseQualificationOperation_bundleWithUnspecifiedTolerance,
						versionedId, sb);
				msgs.add(msg);
			}
		}
		if (msgs.size() == 0) {
			return Status.OK_STATUS;
		}
		CicMultiStatus status = Statuses.ST
				.createMultiStatus(
						Messages.EclipseQualificationOperation_bundlesWithUnspecifiedTolerances,
						new Object[0]);
		for (Iterator iter = msgs.iterator(); iter.hasNext();) {
			String msg = (String) iter.next();
			status.add(new Status(IStatus.WARNING,
					"com.ibm.cic.agent.core.eclipseInstallAdaptor", 0, msg, null)); //$NON-NLS-1$
		}
		// Unlike the update prompt, the default answer here is to stop.
		return okToContinue(status, false);
	}

	/**
	 * Appends the constraint's name, comma-separated, only when its range is null or equal to
	 * emptyRange and that bundle is in bundlesToUpdate.
	 */
	private void checkForUnspecifiedTolerance(VersionConstraint requiredBundle,
			StringBuffer sb) {
		VersionRange tolerance = requiredBundle.getVersionRange();
		if (tolerance == null || tolerance.equals(VersionRange.emptyRange)) {
			String requiredBundleId = requiredBundle.getName();
			if (bundlesToUpdate.containsKey(requiredBundleId)) {
				if (sb.length() != 0) {
					sb.append(", "); //$NON-NLS-1$
				}
				sb.append(requiredBundleId);
			}
		}
	}

	/**
	 * With updates disallowed, any bundle or feature that would have to be unconfigured, or any
	 * missing feature, is reported as ERROR, listing missing features and the upgrades that would
	 * be needed.
	 */
	private IStatus checkIfEclipseUpdateRequired() {
		if (eclipseUpdateAllowed) {
			return Status.OK_STATUS;
		}
		// missingFeatures is non-null here because getFeaturesToUpdate always runs earlier in
		// doQualify.
		if (bundlesToUnconfigure.isEmpty() && featuresToUnconfigure.isEmpty()
				&& missingFeatures.isEmpty()) {
			return Status.OK_STATUS;
		}
		CicMultiStatus status = Statuses.ST
				.createMultiStatus(Messages.EclipseQualificationOperation_updatedRequired,
						new Object[0]);
		for (Iterator iter = missingFeatures.iterator(); iter.hasNext();) {
			EclipseFeatureData featureData = (EclipseFeatureData) iter.next();
			String msg = NLS.bind(
					Messages.EclipseQualificationOperation_missingFeature,
					featureData.getId());
			status.add(new Status(IStatus.ERROR,
					"com.ibm.cic.agent.core.eclipseInstallAdaptor", 0, msg, null)); //$NON-NLS-1$
		}
		addUpdateStatus(status, IStatus.ERROR, featuresToUpdate,
				Messages.EclipseQualificationOperation_featureToUpdate);
		addUpdateStatus(status, IStatus.ERROR, bundlesToUpdate,
				Messages.EclipseQualificationOperation_bundleToUpdate);
		return status;
	}

	/**
	 * Builds a WARNING multi-status listing feature and bundle upgrades and asks the user whether
	 * to continue, defaulting to yes.
	 */
	private IStatus okToContinue() {
		if (bundlesToUnconfigure.isEmpty() && featuresToUnconfigure.isEmpty()) {
			return Status.OK_STATUS;
		}
		CicMultiStatus status = Statuses.ST
				.createMultiStatus(Messages.EclipseQualificationOperation_okToUpdate,
						new Object[0]);
		addUpdateStatus(status, IStatus.WARNING, featuresToUpdate,
				Messages.EclipseQualificationOperation_featureToUpdate);
		addUpdateStatus(status, IStatus.WARNING, bundlesToUpdate,
				Messages.EclipseQualificationOperation_bundleToUpdate);
		return okToContinue(status, true);
	}

	/**
	 * An OK status asks nothing; otherwise a no from the user wraps the status in a CANCEL
	 * multi-status with the cancellation message.
	 */
	private IStatus okToContinue(CicMultiStatus status, boolean defaultResponse) {
		if (status.isOK()) {
			return Status.OK_STATUS;
		}
		final IStatus result;
		if (UserFeedback.isOkToContinue(status, true, defaultResponse)) {
			result = Status.OK_STATUS;
		} else {
			result = Statuses.ST
					.createMultiStatus("com.ibm.cic.agent.core.eclipseInstallAdaptor", //$NON-NLS-1$
							IStatus.CANCEL, 0, new IStatus[] { status }, null,
							Messages.EclipseQualificationOperation_operationCancelledByTheUser);
		}
		return result;
	}

	/**
	 * Every value was built as "old;new" by addBundleToUnconfigure or addFeatureToUnconfigure, so
	 * index 1 exists. For example "org.foo" mapped to "1.0.0;2.0.0" binds "org.foo_1.0.0" and
	 * "2.0.0" into the message.
	 */
	@SuppressWarnings("unchecked")
	private void addUpdateStatus(CicMultiStatus status, int severity, TreeMap toUpdate,
			String message) {
		for (Iterator iter = toUpdate.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry)iter.next();
			String id = (String)entry.getKey();
			String[] versions = ((String)entry.getValue()).split(";"); //$NON-NLS-1$
			String oldVersion = versions[0];
			String newVersion = versions[1];
			String versionedId = new StringBuilder(String.valueOf(id)).append('_').append(oldVersion)
					.toString();
			String msg = NLS.bind(message, versionedId, newVersion);
			status.add(new Status(severity, "com.ibm.cic.agent.core.eclipseInstallAdaptor", 0, msg, //$NON-NLS-1$
					null));
		}
	}

	/**
	 * A missing config.ini in the configuration directory is an ERROR and no editor is created;
	 * otherwise configEditor is set for the rest of the run.
	 */
	private IStatus getPlatformConfigurationEditor(InstallContext eclipseContext,
			File configDir) throws Exception {
		File location = new File(configDir, "config.ini"); //$NON-NLS-1$
		if (!location.isFile()) {
			return new Status(IStatus.ERROR, "com.ibm.cic.agent.core.eclipseInstallAdaptor", 0, NLS //$NON-NLS-1$
					.bind(Messages.EclipseQualificationOperation_missingConfigIni,
							location), null);
		}
		configEditor = EclipseInstallAdaptor.getConfigurationEditor(eclipseContext);
		if (!AgentUserOptions.CIC_AGENT_ECLIPSE_DO_NOT_REFRESH_PLATFORM_CONFIGURATION
				.isSet()) {
			configEditor.refreshPlatformConfiguration();
		}
		return Status.OK_STATUS;
	}

	/**
	 * A later BundleInfo with the same name and version replaces the earlier entry in the map.
	 */
	@SuppressWarnings("unchecked")
	private void getBundleInfoDetails(BundleInfo[] infos) {
		HashMap details = new HashMap(infos.length);
		for (BundleInfo info : infos) {
			BundleDetails detail = new BundleDetails();
			detail.setInfo(info);
			details.put(new StringBuilder(String.valueOf(info.getSymbolicName())).append(
					info.getVersion()).toString(), detail);
		}
		bundleDetails = details;
	}

	/**
	 * For a singleton only the highest version is kept: with 1.0 stored, adding singleton 2.0
	 * leaves [2.0], while adding 0.9 or another 1.0 changes nothing. Non-singleton bundles are
	 * appended, so several versions can share an id.
	 */
	@SuppressWarnings("unchecked")
	private void addBundleToMap(Map map, BundleDescription bundle, BundleDetails details) {
		String id = bundle.getName();
		if (map.containsKey(id)) {
			List bundlesList = (List) map.get(id);
			BundleDetails existingBundleDetails = (BundleDetails) bundlesList.get(0);
			if (bundle.isSingleton()) {
				if (existingBundleDetails.getDescription().getVersion().compareTo(
						bundle.getVersion()) < 0) {
					bundlesList.clear();
					bundlesList.add(details);
					map.put(id, bundlesList);
				}
			} else {
				bundlesList.add(details);
				map.put(id, bundlesList);
			}
		} else {
			List bundlesList = new ArrayList(1);
			bundlesList.add(details);
			map.put(id, bundlesList);
		}
	}

	/**
	 * Only resolved bundles that match a config.ini entry by name and version are used; each match
	 * gets its description attached and goes to the cached or the existing map by location.
	 */
	private IStatus getBundleDescriptionDetails(State state, IProgressMonitor monitor) {
		BundleDescription[] bundles = state.getResolvedBundles();
		monitor.beginTask("", bundles.length); //$NON-NLS-1$
		try {
			idToExistingBundle = new HashMap(bundles.length);
			idToCachedBundle = new HashMap(bundles.length);
			for (BundleDescription bundle : bundles) {
				BundleDetails details = (BundleDetails) bundleDetails.get(new StringBuilder(
						String.valueOf(bundle.getName())).append(bundle.getVersion().toString()).toString());
				// Resolved bundles not listed in config.ini are skipped and do not count toward
				// progress.
				if (details == null) {
					continue;
				}
				details.setDescription(bundle);
				String location = bundle.getLocation();
				if (location.startsWith(eclipseCacheLocation)) {
					addBundleToMap(idToCachedBundle, bundle, details);
				} else {
					addBundleToMap(idToExistingBundle, bundle, details);
				}
				monitor.worked(1);
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
			}
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	/**
	 * Records configured features outside the cache; features under the cache are left out of
	 * idToExistingFeature.
	 */
	@SuppressWarnings("unchecked")
	private IStatus getExistingFeatures(IProgressMonitor monitor) {
		FeatureInfo[] features = configEditor.getFeatures();
		monitor.beginTask("", features.length); //$NON-NLS-1$
		try {
			idToExistingFeature = new HashMap(features.length);
			for (FeatureInfo feature : features) {
				String id = feature.getSymbolicName();
				String location = feature.getLocation();
				if (!location.startsWith(eclipseCacheLocation)) {
					idToExistingFeature.put(id, feature);
				}
				monitor.worked(1);
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
			}
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	/**
	 * When the profile says the packaged JRE is to be installed, the set stays empty and no JRE
	 * unit is filtered; otherwise one id per job is collected.
	 */
	private void getJreSusToFilter() {
		jreSuIdsToFilter = new HashSet();
		String installPackagedJre = profile.getData("install.packaged.jre.for.eclipse.ide"); //$NON-NLS-1$
		if (Boolean.valueOf(installPackagedJre).booleanValue()) {
			return;
		}
		for (AgentJob job : jobs) {
			IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
			getJreSuToFilter(offeringOrFix);
		}
	}

	/**
	 * Takes the JRE id from the offering's property; for a fix without it, the first applicable
	 * offering that is in the profile, within tolerance and carrying the property supplies it.
	 * When none is found the default "com.ibm.java.jre" is used.
	 */
	private void getJreSuToFilter(IOfferingOrFix offeringOrFix) {
		String jreSuId = offeringOrFix.getProperties().getProperty(
				"packaged.jre.for.eclipse.ide"); //$NON-NLS-1$
		if (jreSuId == null && (offeringOrFix instanceof IFix)) {
			IFix fix = (IFix) offeringOrFix;
			for (Iterator iterator = fix.getApplicableOfferings().iterator(); iterator
					.hasNext();) {
				IFixApplicableOffering applicableOffering = (IFixApplicableOffering) iterator
						.next();
				IOffering baseOffering = profile.findOffering(applicableOffering
						.getIdentity().getId());
				if (baseOffering != null) {
					if (applicableOffering.getTolerance().isIncluded(baseOffering.getVersion())) {
						jreSuId = baseOffering.getProperties().getProperty(
								"packaged.jre.for.eclipse.ide"); //$NON-NLS-1$
						if (jreSuId != null) {
							break;
						}
					}
				}
			}
		}

		if (jreSuId == null) {
			jreSuId = "com.ibm.java.jre"; //$NON-NLS-1$
		}
		jreSuIdsToFilter.add(jreSuId);
	}

	/**
	 * An existing bundle needs updating only if the incoming bundle is a singleton and some
	 * installed version is lower, ignoring qualifier; that details then records the unit. A bundle
	 * found only in the cache needs updating if the plugin history marks it updated. A bundle
	 * found in neither map is new and always counts as needing an update.
	 */
	private boolean checkIfUpdateOfBundlesNeeded(EclipseBundleData bundleData,
			IInstallableUnit unit) {
		String bundleId = bundleData.getId();
		if (idToExistingBundle.containsKey(bundleId) &&
				((List)idToExistingBundle.get(bundleId)).size()>0) {
			List detailsList = (List)idToExistingBundle.get(bundleId);
			for (Iterator iterator = detailsList.iterator(); iterator.hasNext();) {
				BundleDetails details = (BundleDetails) iterator.next();
				BundleDescription bundle = details.getDescription();
				if (bundleData.isSingleton() &&
						VersionUtil.compareToIgnoreQualifier(bundle.getVersion()
								,unit.getVersion())<0) {
					details.setUnit(unit);
					return true;
				}
			}
			return false;
		} else if (idToCachedBundle.containsKey(bundleId) &&
				((List)idToCachedBundle.get(bundleId)).size()>0) {
			if (pluginHistory.isUpdated(unit)) {
				return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Marks a shareable item as updated when any of its features is missing or older than its
	 * unit, or any of its bundles needs an update. A second pass over items with at least one
	 * existing feature unmarks them when a non-ignorable feature is missing or none of their
	 * existing features is older than the image's. Example: a bundle update marks item S, but S's
	 * only feature is already at the image's version, so S is unmarked.
	 */
	private IStatus getFeaturesToUpdate(IProgressMonitor monitor) {
		siIdsWithUpdatedBundleIUs = new HashSet(idToExistingFeature.size());
		missingFeatures = new HashSet(idToExistingFeature.size());
		HashSet sisWithExistingFeatures = new HashSet(idToExistingFeature.size());
		// IShareableItem ==> ArrayList of features for si
		HashMap siToFeatureData = new HashMap(unitPairs.length);
		try {
			monitor.beginTask("", toUnitCount); //$NON-NLS-1$
			for (InstallableUnitPair unitPair : unitPairs) {
				IInstallableUnit unit = unitPair.getTo();
				// Only to units are examined here; pairs with just a from unit are ignored.
				if (unit != null) {
					monitor.worked(1);
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					String adapterId = unit.getAdapterId();
					if (adapterId.equals("eclipse")) { //$NON-NLS-1$
						IEclipseData bundleOrFeature = ModelUtils
								.getBundleOrFeature(unit);
						if (bundleOrFeature != null) {
							IShareableItem si = (IShareableItem) unit.getParent();
							String siId = si.getIdentity().getId();
							if (!ModelUtils.isBundle(bundleOrFeature)) {
								if (ModelUtils.isFeature(bundleOrFeature)) {
									EclipseFeatureData featureData = (EclipseFeatureData) (Object) bundleOrFeature;
									ArrayList features = (ArrayList) siToFeatureData.get(si);
									if (features == null) {
										features = new ArrayList();
										siToFeatureData.put(si, features);
									}
									features.add(featureData);
									FeatureInfo featureInfo = (FeatureInfo) idToExistingFeature
									.get(featureData.getId());
									// An existing feature older than the incoming unit, ignoring
									// qualifier, marks the item; a feature that is not installed
									// marks it unconditionally.
									if (featureInfo!=null) {
										sisWithExistingFeatures.add(si);
										Version featureVersion = new Version(featureInfo.getVersion());
										if (VersionUtil.compareToIgnoreQualifier(featureVersion,
												unit.getVersion())<0) {
											siIdsWithUpdatedBundleIUs.add(siId);
										}
									} else {
										siIdsWithUpdatedBundleIUs.add(siId);
									}
								} 
							} else if (checkIfUpdateOfBundlesNeeded(
									(EclipseBundleData) (Object) bundleOrFeature, unit)) {
								siIdsWithUpdatedBundleIUs
								.add(siId);
							}
						}
					}
				}
			}
			// Only items with at least one already-configured feature are reconsidered; items
			// whose features are all new stay marked.
			for (Iterator iter = sisWithExistingFeatures.iterator(); iter.hasNext();) {
				IShareableItem si = (IShareableItem) iter.next();
				boolean siHasNewerExistingFeatures = false;
				boolean siHasMissingFeature = false;
				ArrayList features = (ArrayList) siToFeatureData.get(si);
				for (Iterator iterator = features.iterator(); iterator.hasNext();) {
					EclipseFeatureData featureData = (EclipseFeatureData) iterator.next();
					FeatureInfo featureInfo = (FeatureInfo) idToExistingFeature
							.get(featureData.getId());
					// A feature missing from the installation that is not an ignorable patch means
					// the item can't simply be updated, so it is recorded in missingFeatures.
					if (featureInfo == null) {
						if (!isIgnoreablePatchFeature(featureData)) {
							// The install image contains a new feature so it
							// must
							// be updated.
							missingFeatures.add(featureData);
							siHasMissingFeature = true;
						}
					} else {
						Version featureVersion = new Version(featureInfo.getVersion());
						if (VersionUtil.compareToIgnoreQualifier(featureVersion,
								featureData.getVersion()) < 0) {
							// The install image has a newer version of this
							// feature than the one on disk.
							siHasNewerExistingFeatures = true;
						}
					}
				}
				// An item is kept marked only when no feature is missing and at least one existing
				// feature is older than the image's version.
				if (siIdsWithUpdatedBundleIUs.contains(si.getIdentity().getId())
						&& (siHasMissingFeature || !siHasNewerExistingFeatures)) {
					// eliminate from the updated list
					siIdsWithUpdatedBundleIUs.remove(si.getIdentity().getId());
				}
			}
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	/**
	 * A patch is ignorable only when the feature it patches is installed at a version above the
	 * patched version, ignoring qualifier; equal versions, or no such installed feature, make it
	 * not ignorable.
	 */
	private boolean isIgnoreablePatchFeature(EclipseFeatureData featureData) {
		String patchedFeatureId = featureData.getPatchedFeatureId();
		Version patchedFeatureVersion = featureData.getPatchedFeatureVersion();
		if (patchedFeatureId != null && patchedFeatureVersion != null) {
			FeatureInfo existingFeatureInfo = (FeatureInfo) idToExistingFeature
			.get(patchedFeatureId);
			if (existingFeatureInfo == null) {
				// feature being patched is not installed.
				return false;
			}
			Version existingFeatureVersion = new Version(existingFeatureInfo.getVersion());
			if (VersionUtil.compareToIgnoreQualifier(existingFeatureVersion,
					patchedFeatureVersion) > 0) {
				// the feature being patched is newer than the patch
				return true;
			}
		}
		return false;
	}

	private void configureBundle(BundleInfo info) {
		configEditor.add(info);
	}

	private void unconfigureBundle(BundleInfo info) {
		configEditor.remove(info);
	}

	/**
	 * Removes queued bundles from the configuration, but only when eclipse updates are allowed.
	 */
	private void unconfigureBundles() {
		if (!eclipseUpdateAllowed) {
			return;
		}
		for (Iterator iter = bundlesToUnconfigure.iterator(); iter.hasNext();) {
			BundleInfo info = (BundleInfo) iter.next();
				unconfigureBundle(info);
		}
	}

	private void configureFeature(FeatureInfo info) {
		configEditor.addFeature(info.getSymbolicName(), info.getVersion(),
				info.getLocation(), info.getPluginId(), info.getPluginVersion(),
				info.isPrimary(), info.getApplication());
	}

	private void unconfigureFeature(FeatureInfo info) {
		configEditor.removeFeature(info.getSymbolicName(), info.getVersion(), info
				.getLocation());
	}

	/**
	 * Removes queued features from the configuration, but only when eclipse updates are allowed.
	 */
	private void unconfigureFeatures() {
		if (!eclipseUpdateAllowed) {
			return;
		}
		for (Iterator iter = featuresToUnconfigure.iterator(); iter.hasNext();) {
			FeatureInfo info = (FeatureInfo) iter.next();
				unconfigureFeature(info);
		}
	}

	/**
	 * For each outgoing unit: JRE units filtered before lose their from part; non-eclipse units
	 * lose it if the plugin history marks them filtered. Eclipse features and bundles with a
	 * history entry starting with "updated" get the recorded older feature or bundle configured
	 * again when the pair goes down; any other history entry means the unit was filtered, so its
	 * from part is removed.
	 */
	private IStatus filterFromBundles(IProgressMonitor monitor) {
		try {
			monitor.beginTask("", fromUnitCount); //$NON-NLS-1$
			for (InstallableUnitPair unitPair : unitPairs) {
				IInstallableUnit unit = unitPair.getFrom();
				if (unit != null) {
					monitor.worked(1);
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}

					IShareableItem si = (IShareableItem) unit.getParent();
					if (si instanceof IShareableUnit) {
						IShareableUnit su = (IShareableUnit) si;
						if (jreHistory.isFiltered(su)) {
							unitPairList.removeFrom(unit);
							continue;
						}
					}
					String adapterId = unit.getAdapterId();
					if (!adapterId.equals("eclipse")) { //$NON-NLS-1$
						// remove the from part of the pair if it was filtered before
						if (pluginHistory.isFiltered(unit)) {
							unitPairList.removeFrom(unit);
						}
					} else {
						IEclipseData bundleOrFeature = ModelUtils
								.getBundleOrFeature(unit);
						if (bundleOrFeature != null) {
							// we have an eclipse bundle or feature
							if (ModelUtils.isFeature(bundleOrFeature)) {
								String historyText = featureHistory.get(unit);
								// Units with no history entry are left untouched.
								if (historyText != null) {
									if (historyText
											.startsWith("updated")) { //$NON-NLS-1$
										if (isDecreasing(unitPair)) {
											configureFeature(featureHistory
													.createFeatureInfo(historyText));
										}
									} else {
										unitPairList.removeFrom(unit);
									}
								}
							} else if (ModelUtils.isBundle(bundleOrFeature)) {
								String historyText = pluginHistory.get(unit);
								if (historyText != null) {
									if (historyText
											.startsWith("updated")) { //$NON-NLS-1$
										if (isDecreasing(unitPair)) {											
											configureBundle(pluginHistory
													.createBundleInfo(historyText));
										}
									} else {
										unitPairList.removeFrom(unit);
									}
								}
							}
						}
					}
				}
			}
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	/**
	 * A removal (no to unit) counts as decreasing; otherwise the from version must be higher. When
	 * unit versions are equal and both parents have the same identity, parent versions decide,
	 * e.g. parent 2.0 going to 1.5 is decreasing.
	 */
	private boolean isDecreasing(InstallableUnitPair unitPair) {
		IInstallableUnit fromUnit = unitPair.getFrom();
		if (fromUnit == null) {
			return false;
		}
		IInstallableUnit toUnit = unitPair.getTo();
		if (toUnit == null) {
			return true;
		}
		int cmp = fromUnit.getVersion().compareTo(toUnit.getVersion());
		if (cmp == 0) {
			IContent toParent = toUnit.getParent();
			IContent fromParent = fromUnit.getParent();
			if (toParent.getIdentity().equals(fromParent.getIdentity())) {
				cmp = fromParent.getVersion().compareTo(toParent.getVersion());
			}
		}
		if (cmp>0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true when the to unit was filtered out. With existing bundles, an updated item has
	 * singleton descriptions replaced at the new version and cache path and queues the old bundle
	 * for unconfigure; otherwise the unit is filtered and recorded in plugin history. With only
	 * cached bundles the State is updated, filtering only by history. A bundle found nowhere is
	 * filtered unless its item is marked updated.
	 */
	private boolean checkAndUpdateOrFilterBundle(State state,
			EclipseBundleData bundleData, String suId, IInstallableUnit unit,
			InstallableUnitPair unitPair) {
		String bundleId = bundleData.getId();
		boolean returnValue = false;
		List detailsList = (List) idToExistingBundle.get(bundleId);
		if (detailsList != null && detailsList.size()>0) {
			// A non-singleton can coexist with older versions, so a new description is added with
			// a fresh State id instead of replacing one.
			if (!bundleData.isSingleton()) {
				BundleDetails details = (BundleDetails) detailsList.get(0);
				state.addBundle(createNewDescription(configState.getNextBundleId(),
						details.getDescription(), unit, bundleData));
			}
			for (Iterator iterator = detailsList.iterator(); iterator.hasNext();) {
				BundleDetails details = (BundleDetails) iterator
						.next();
				BundleDescription bundle = details.getDescription();
				// suId here is the parent shareable item id passed by updateOrFilterBundles,
				// matching the ids in siIdsWithUpdatedBundleIUs.
				if (siIdsWithUpdatedBundleIUs.contains(suId)) {
					details.setUnit(unit);
					// update the BundleDescription
					if (bundleData.isSingleton()) {
						state.updateBundle(createNewDescription(bundle, unit,
								bundleData));
						// Must follow setUnit, because addBundleToUnconfigure reads the unit from
						// details.
						addBundleToUnconfigure(details);
					}
				} else {
					// no need to update the bundle (but we still must
					// filter
					// the IU pairs)
					details.setUnit(unit);
					unitPairList.removeTo(unit);
					pluginHistory.addFiltered(unit);
					returnValue = true;
				}
			}
		} else {
			detailsList = (List) idToCachedBundle.get(bundleId);
			if (detailsList != null && detailsList.size()>0) {
				BundleDetails details = (BundleDetails) detailsList.get(0);
				// update the BundleDescription with the new Version
				if (bundleData.isSingleton()) {
					state.updateBundle(createNewDescription(details
							.getDescription(), unit, bundleData));
				} else if (!updateCachedBundle(state, unitPair
						.getFrom(), unit, bundleData)) {
					// must add the new bundle location to the state
					state.addBundle(createNewDescription(configState
							.getNextBundleId(), details.getDescription(),
							unit, bundleData));
				}
				if (pluginHistory.isFiltered(unit)) {
					unitPairList.removeTo(unit);
				}
			} else if (!siIdsWithUpdatedBundleIUs.contains(suId)) {
				unitPairList.removeTo(unit);
				// add it to the plugin history as filtered
				pluginHistory.addFiltered(unit);
				returnValue = true;
			}
		}
		return returnValue;
	}

	/**
	 * Replaces the cached description whose version equals the from unit's version exactly,
	 * qualifier included, with one built from the to unit; returns false when there is no from
	 * unit or no match.
	 */
	private boolean updateCachedBundle(State state, IInstallableUnit fromUnit,
			IInstallableUnit toUnit, EclipseBundleData bundleData) {
		if (fromUnit == null) {
			return false;
		}
		String bundleId = bundleData.getId();
		List detailsList = (List) idToCachedBundle.get(bundleId);
		if (detailsList == null) {
			return false;
		}
		Version fromUnitVersion = fromUnit.getVersion();
		for (Iterator iterator = detailsList.iterator(); iterator.hasNext();) {
			BundleDetails details = (BundleDetails) iterator.next();
			BundleDescription bundle = details.getDescription();
			if (fromUnitVersion.equals(bundle.getVersion())) {
				state.updateBundle(createNewDescription(details
						.getDescription(), toUnit, bundleData));
				return true;
			}
		}
		return false;
	}

	/**
	 * First pass handles unit pairs, sending JRE, executable, configuration, feature and bundle
	 * units to their filters. Features are handled in a second pass because a feature is filtered
	 * whenever any bundle of its item was filtered, which is known only after all bundles are
	 * seen. Progress is split 8 to 2 between the passes.
	 */
	private IStatus updateOrFilterBundles(State state, IProgressMonitor monitor) {
		// featureId --> feature IU
		HashMap featureIdToFeatureIU = new HashMap();
		// ids of shareable items with removed bundle IUs
		HashSet siIdsWithRemovedBundleIUs = new HashSet();
		
		monitor.beginTask("", 10); //$NON-NLS-1$
		IProgressMonitor unitsMonitor = new SubProgressMonitor(monitor, 8);
		IProgressMonitor featuresMonitor = new SubProgressMonitor(monitor, 2);
		IShareableUnit jreSuToFilter = null;
		try {
			unitsMonitor.beginTask("", toUnitCount); //$NON-NLS-1$
			for (InstallableUnitPair unitPair : unitPairs) {
				IInstallableUnit unit = unitPair.getTo();
				// A pair with only a from unit rebuilds the matching cached bundle's description
				// from that same unit; these pairs add no progress, matching the toUnitCount task
				// size.
				if (unit == null) {
					unit = unitPair.getFrom();
					EclipseBundleData bundleData = getBundleData(unit);
					if (bundleData != null) {
						updateCachedBundle(state, unit, unit, bundleData);
					}

				} else {
					unitsMonitor.worked(1);
					if (unitsMonitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					IShareableItem si = (IShareableItem) unit.getParent();
					String siId = si.getIdentity().getId();
					if (si instanceof IShareableUnit) {
						// filter jre shareable units
						IShareableUnit su = (IShareableUnit) si;
						String suId = su.getIdentity().getId();
						// The JRE shareable unit to filter is remembered so its filtering can be
						// recorded in the JRE history after the loop.
						if (jreSuIdsToFilter.contains(suId)) {
							unitPairList.removeTo(unit);
							jreSuToFilter = su;
							continue;
						} else if (jreHistory.isFiltered(su)) {
							unitPairList.removeTo(unit);
							continue;
						}
					}
					String adapterId = unit.getAdapterId();
					if (!adapterId.equals("eclipse")) { //$NON-NLS-1$
						// filter eclipse executable and bootstrap units
						filterEclipseExecutableIUs(unit, siId);
					} else {
						// A true result means the configuration unit was already filtered, so it
						// is not treated as a bundle or feature.
						if (!filterEclipseConfigurationIUs(unit, siId)) {
							IEclipseData bundleOrFeature = ModelUtils
									.getBundleOrFeature(unit);
							if (bundleOrFeature != null) {
								// we have an eclipse bundle or feature
								if (ModelUtils.isFeature(bundleOrFeature)) {
									// Features are only collected here; a later feature with the
									// same id replaces the earlier unit.
									EclipseFeatureData featureData = (EclipseFeatureData) (Object) bundleOrFeature;
									featureIdToFeatureIU.put(featureData.getId(),
											unit);
									if (featureHistory.isFiltered(unit)) {
										unitPairList.removeTo(unit);
									}
								} else if (ModelUtils.isBundle(bundleOrFeature)) {
									if (checkAndUpdateOrFilterBundle(state,
											(EclipseBundleData) (Object) bundleOrFeature, siId,
											unit, unitPair)) {
										// The bundle IU was filtered.
										siIdsWithRemovedBundleIUs.add(siId);
										List iuList = (List) seIdToRemovedBundleIus
										.get(siId);
										if (iuList == null) {
											iuList = new ArrayList();
											seIdToRemovedBundleIus.put(siId, iuList);
										}
										iuList.add(unit);
									}
								}
							}
						}
					}
				}
			}

			featuresMonitor.beginTask("", featureIdToFeatureIU.size()); //$NON-NLS-1$
			for (Iterator iter = featureIdToFeatureIU.entrySet().iterator(); iter
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				String featureId = (String) entry.getKey();
				IInstallableUnit unit = (IInstallableUnit) entry.getValue();
				String siId = getUnitParentId(unit);
				// A feature whose item had a bundle filtered is filtered too and recorded in the
				// feature history.
				if (siIdsWithRemovedBundleIUs.contains(siId)) {
					unitPairList.removeTo(unit);
					featureHistory.addFiltered(unit);
				} else {
					FeatureInfo featureInfo = (FeatureInfo) idToExistingFeature
							.get(featureId);
					if (featureInfo != null) {
						addFeatureToUnconfigure(unit, featureInfo);
					}
				}
				featuresMonitor.worked(1);
				if (featuresMonitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
			}
			// Only the last JRE shareable unit met in the loop is recorded.
			if (jreSuToFilter != null) {
				jreHistory.addFiltered(jreSuToFilter);
			}
		} finally {
			unitsMonitor.done();
			featuresMonitor.done();
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	private String getUnitParentId(IInstallableUnit unit) {
		return unit.getParent().getIdentity().getId();
	}

	private EclipseBundleData getBundleData(IInstallableUnit unit) {
		if (!unit.getAdapterId().equals("eclipse")) { //$NON-NLS-1$
			return null;
		}
		IEclipseData bundleOrFeature = ModelUtils.getBundleOrFeature(unit);
		if (bundleOrFeature != null && ModelUtils.isBundle(bundleOrFeature)) {
			return (EclipseBundleData) (Object) bundleOrFeature;
		}
		return null;
	}

	/**
	 * Units already filtered by history are dropped; items marked updated keep theirs; otherwise
	 * units whose ids start with the executable or p2 bootstrap prefixes are dropped and recorded.
	 * Other non-eclipse units are kept.
	 */
	private void filterEclipseExecutableIUs(IInstallableUnit unit, String siId) {
		if (pluginHistory.isFiltered(unit)) {
			unitPairList.removeTo(unit);
			return;
		}
		if (siIdsWithUpdatedBundleIUs.contains(siId)) {
			return;
		}
		if (unit.getIdentity().getId().startsWith(
				"org.eclipse.executable") //$NON-NLS-1$
				|| unit.getIdentity().getId().startsWith(
				"org.eclipse.equinox.p2.bootstrap")) { //$NON-NLS-1$
			unitPairList.removeTo(unit);
			pluginHistory.addFiltered(unit);
		}
	}

	/**
	 * Applies only to the "org.eclipse.rcp.feature" item: configuration units filtered before stay
	 * filtered, and when the item is not marked updated they are filtered and recorded. Returns
	 * true only when the unit was removed.
	 */
	private boolean filterEclipseConfigurationIUs(IInstallableUnit unit, String siId) {
		if (!siId.equals("org.eclipse.rcp.feature")) { //$NON-NLS-1$
			return false;
		}
		String iuId = unit.getIdentity().getId();
		if (pluginHistory.isFiltered(unit)
				&& iuId.startsWith("org.eclipse.configuration")) { //$NON-NLS-1$
			unitPairList.removeTo(unit);
			return true;
		}
		if (siIdsWithUpdatedBundleIUs.contains(siId)) {
			return false;
		}
		if (iuId.startsWith("org.eclipse.configuration")) { //$NON-NLS-1$
			unitPairList.removeTo(unit);
			pluginHistory.addFiltered(unit);
			return true;
		}
		return false;
	}

	/**
	 * details must already carry its unit and description. The bundle is always recorded and
	 * queued, but an update entry is added only for a singleton upgrade ignoring qualifier:
	 * 1.0.0.v1 to 1.0.0.v2 is unconfigured without an entry.
	 */
	private void addBundleToUnconfigure(BundleDetails details) {
		IInstallableUnit unit = details.getUnit();
		BundleInfo info = details.getInfo();
		BundleDescription bundle = details.getDescription();
		pluginHistory.add(details);
		bundlesToUnconfigure.add(info);
		Version bundleVersion = bundle.getVersion();
		Version unitVersion = unit.getVersion();
		if (bundle.isSingleton()
			&& VersionUtil.compareToIgnoreQualifier(bundleVersion, unitVersion) < 0) {
			String oldVersion = bundleVersion.toString();
			String newVersion = unitVersion.toString();
			bundlesToUpdate.put(info.getSymbolicName(), new StringBuilder(String.valueOf(oldVersion))
					.append(';').append(newVersion).toString());
		}
	}

	/**
	 * A feature whose version differs, qualifier included, in an updated item is recorded and
	 * queued for unconfigure, with an update entry only for an upgrade, so 2.0 going to 1.0 gets
	 * no entry. Otherwise the feature unit is filtered and recorded.
	 */
	private void addFeatureToUnconfigure(IInstallableUnit unit, FeatureInfo info) {
		Version oldVersion = new Version(info.getVersion());
		Version newVersion = new Version(unit.getVersion().toString());
		String siId = getUnitParentId(unit);
		if (!oldVersion.equals(newVersion)
			&& siIdsWithUpdatedBundleIUs.contains(siId)) {
			featureHistory.add(unit, info);
			featuresToUnconfigure.add(info);
			if (oldVersion.compareTo(newVersion) < 0) {
				featuresToUpdate.put(info.getSymbolicName(), new StringBuilder(
						String.valueOf(oldVersion.toString())).append(';').append(newVersion.toString())
						.toString());
			}
		} else {
			unitPairList.removeTo(unit);
			featureHistory.addFiltered(unit);
		}
	}

	/**
	 * Checks the resolved, modified State and reports constraint problems with this operation's
	 * own warning and error messages.
	 */
	private IStatus checkForUnsatisfiedConstraints(State state, IProgressMonitor monitor) {
		return ConfigurationValidator
				.checkForUnsatisfiedConstraints(
						Messages.EclipseQualificationOperation_unsatisfiedConstraintsWarning,
						Messages.EclipseQualificationOperation_unsatisfiedConstraintsError,
						Messages.EclipseQualificationOperation_unsatisfiedConstraintWarning,
						Messages.EclipseQualificationOperation_unsatisfiedConstraintError,
					state, 4, monitor);
	}

	/**
	 * Links each shareable entity in the tree to its ref and folds into each required entity's ref
	 * the tolerance declared by every selector, together with the requiring feature id. Units
	 * whose bundles were filtered contribute no requirements.
	 */
	private IStatus resolveShareableEntityRefs(IProgressMonitor monitor) {
		Collection shareableEntities = contextTree.getShareableEntities();
		monitor.beginTask("", shareableEntities.size()); //$NON-NLS-1$
		try {
			for (Iterator iter = shareableEntities.iterator(); iter.hasNext();) {
				IShareableEntity se = (IShareableEntity) iter.next();
				String seId = se.getIdentity().getId();
				ShareableEntityRef ref = getShareableEntityRef(seId);
				ref.shareableEntity = se;
				String featureId = ModelUtils.getFeatureId(se);
				if (se instanceof IShareableUnit) {
					if (seIdToRemovedBundleIus.containsKey(seId)) {
						// bundle IUs of this unit were filtered
						continue;
					}
				}
				for (Iterator it = contextTree.getSelected(se).iterator(); it.hasNext();) {
					IContentSelector selector = (IContentSelector) it.next();
					Set reqdSEs = selector.getRequiredShareableEntities();
					for (Iterator rit = reqdSEs.iterator(); rit.hasNext();) {
						IRequiredShareableEntity rse = (IRequiredShareableEntity) rit
								.next();
						String id = rse.getShareableId().getId();
						VersionRange tolerance = rse.getTolerance();
						ref = getShareableEntityRef(id);
						ref.updateTolerance(tolerance, featureId);
					}
				}
				monitor.worked(1);
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
			}
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	/**
	 * True means the existing bundle is tolerable: any non-singleton existing bundle, or a
	 * singleton whose version isInRange. A bundle with no existing copy is tolerable only if its
	 * item is not marked updated.
	 */
	@SuppressWarnings("unchecked")
	private boolean checkToleranceForExistingBundles(String bundleId,
			IInstallableUnit unit, VersionRange toleranceDelta, boolean useStrictTolerances) {
		if (idToExistingBundle.containsKey(bundleId)
				&& ((List) idToExistingBundle.get(bundleId)).size() > 0) {
			List detailsList = (List) idToExistingBundle.get(bundleId);
			for (Iterator iterator = detailsList.iterator(); iterator.hasNext();) {
				BundleDetails details = (BundleDetails) iterator.next();
				BundleDescription bundle = details.getDescription();
				if (!bundle.isSingleton()) {
					return true;
				}
				Version bundleVersion = bundle.getVersion();
				Version unitVersion = unit.getVersion();
				if (isInRange(bundleVersion, unitVersion, toleranceDelta,
						useStrictTolerances)) {
					return true;
				}
			}
		} else if (!siIdsWithUpdatedBundleIUs.contains(getUnitParentId(unit))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the first listed version, which for a singleton is the only one kept; null when
	 * there is no existing bundle.
	 */
	private Version getExistingBundleVersion(String bundleId) {
		if (idToExistingBundle.containsKey(bundleId)
				&& ((List) idToExistingBundle.get(bundleId)).size() > 0) {
			List detailsList = (List) idToExistingBundle.get(bundleId);
			BundleDetails details = (BundleDetails) detailsList.get(0);
			BundleDescription bundle = details.getDescription();
			return bundle.getVersion();
		}
		return null;
	}

	/**
	 * For each ref with an entity whose version lies inside the gathered minimum tolerance,
	 * narrows the tolerance to that version and checks every filtered eclipse bundle unit against
	 * the installed bundle. Each entity reports at most its first intolerable bundle. With no
	 * errors the result becomes OK.
	 */
	private IStatus checkToleranceToExistingShareableEntities(IProgressMonitor monitor) {
		CicMultiStatus status = Statuses.ERROR
				.getMultiStatus(Messages.EclipseQualificationOperation_intolerableFeatures,
						new Object[0]);
		Collection seRefs = seIdToRef.values();
		monitor.beginTask("", seRefs.size()); //$NON-NLS-1$
		try {
			for (Iterator iter = seRefs.iterator(); iter.hasNext();) {
				ShareableEntityRef seRef = (ShareableEntityRef) iter.next();
				monitor.worked(1);
				if (monitor.isCanceled()) {
					// A cancel is added as a child and the loop ends, so the result is not
					// converted to OK.
					status.add(Status.CANCEL_STATUS);
					break;
				}
				IShareableEntity se = seRef.shareableEntity;
				// emptyRange is compared by identity, so only refs still holding that exact object
				// are skipped.
				if (se == null || seRef.minTolerance == VersionRange.emptyRange) {
					continue;
				}
				Version seVersion = se.getVersion();
				if (seRef.minTolerance.isIncluded(seVersion)) {
					seRef.updateTolerance(seVersion);
					VersionRange toleranceDelta = seRef.getToleranceDelta();
					List bundleUnits = getRemovedBundleUnitsOfShareableEntity(se);
					if (bundleUnits == null) {
						continue;
					}
					boolean useStrictTolerances = true;
					// Shareable units always use strict tolerances; assemblies do so only when the
					// user option is set.
					if (se instanceof IAssembly) {
						useStrictTolerances = AgentUserOptions.CIC_USE_STRICT_QUALIFICATION_TOLERANCES
								.isSet();
					}
					for (Iterator it = bundleUnits.iterator(); it.hasNext();) {
						IInstallableUnit unit = (IInstallableUnit) it.next();
						String adapterId = unit.getAdapterId();
						if (!adapterId.equals("eclipse")) { //$NON-NLS-1$
							continue;
						}
						String bundleId = ModelUtils.getBundleId(unit);
						if (bundleId == null) {
							continue;
						}
						if (checkToleranceForExistingBundles(bundleId, unit,
								toleranceDelta, useStrictTolerances)) {
							// the existing bundle is tolerable
							continue;
						}
						EclipseFeatureData feature = ModelUtils.getFeature(se);
						String featureId = (feature == null ? se.getIdentity().getId()
								: feature.getId());
						Version featureVersion = configEditor
								.findFeatureVersion(featureId);
						// is the feature within the original tolerance?
						if (featureVersion != null
								&& seRef.minTolerance.isIncluded(featureVersion)) {
							Version bundleVersion = getExistingBundleVersion(bundleId);
							Version delta = ShareableEntityRef.computeAbsoluteDelta(unit
									.getVersion(), bundleVersion);
							boolean subtract = (unit.getVersion()
									.compareTo(bundleVersion) > 0);
							Version effectiveFeatureVersion = addOrSubtractDelta(
									seVersion, delta, subtract);
							Version offeringFeatureVersion = (feature == null ? seVersion
									: feature.getVersion());
							status
									.add(
											Statuses.ERROR
													.get(
															Messages.EclipseQualificationOperation_effectivelyIntolerableFeature,
															new Object[] { featureId,
																	seRef.minTolerance,
																	seRef.minReferencer,
																	featureVersion,
																	effectiveFeatureVersion,
																	bundleId,
																	unit.getVersion(),
																	bundleVersion,
																	offeringFeatureVersion }));
						} else {
							if (featureVersion != null) {
								featureId = new StringBuilder(String.valueOf(featureId)).append('_')
										.append(featureVersion).toString();
							}
							status
									.add(Statuses.ERROR
											.get(
													Messages.EclipseQualificationOperation_intolerableFeature,
													new Object[] { featureId,
															seRef.minTolerance,
															seRef.minReferencer }));
						}
						// One error per entity is enough, so the remaining bundle units are not
						// checked.
						break;
					}
				}
			}
		} finally {
			monitor.done();
		}
		return MultiStatusUtil.convertToOKifNoChildren(status);
	}

	/**
	 * For a shareable unit, returns its own filtered bundle units, possibly null. Any other entity
	 * is treated as an assembly and gets the union of its included entities' lists, found through
	 * their refs, which is stored back in the map.
	 */
	private List getRemovedBundleUnitsOfShareableEntity(IShareableEntity se) {
		String seId = se.getIdentity().getId();
		List cachedBundleUnits = (List) seIdToRemovedBundleIus.get(seId);
		if (se instanceof IShareableUnit) {
			return cachedBundleUnits;
		}
		if (cachedBundleUnits != null) {
			// set has been computed
			return cachedBundleUnits;
		}
		IAssembly asm = (IAssembly) se;
		List result = null;
		for (Iterator childIterator = asm.getChildren().iterator(); childIterator
				.hasNext();) {
			IncludedShareableEntity ise = (IncludedShareableEntity) childIterator
					.next();
			ShareableEntityRef ref = (ShareableEntityRef) seIdToRef.get(ise
					.getIdentity().getId());
			if (ref == null) {
				continue;
			}
			IShareableEntity includedSe = ref.shareableEntity;
			if (includedSe == null) {
				continue;
			}
			List bundlesOfIncluded = getRemovedBundleUnitsOfShareableEntity(includedSe);
			if (bundlesOfIncluded != null) {
				if (result == null) {
					result = new ArrayList();
				}
				result.addAll(bundlesOfIncluded);
			}
		}
		// update the cache
		seIdToRemovedBundleIus.put(seId, result);
		return result;
	}

	/**
	 * An existing bundle older than the unit, ignoring qualifier, is out of range; otherwise
	 * non-strict mode accepts it. Strict mode also caps it at the unit version plus the delta's
	 * upper end: unit 1.2.0 with an inclusive upper end of 0.1.0 gives 1.3.0, so 1.3.0 passes and
	 * 1.3.1 fails.
	 */
	private boolean isInRange(Version bundleVersion, Version iuVersion,
			VersionRange toleranceDelta, boolean useStrictTolerances) {
		// an existing bundle older than the iu is not in range
		if (VersionUtil.compareToIgnoreQualifier(bundleVersion, iuVersion) < 0) {
			return false;
		}
		if (!useStrictTolerances) {
			return true;
		}
		// now check the range of the delta
		Version max = addDelta(iuVersion, toleranceDelta.getRight());
		int maxCheck = (toleranceDelta.getIncludeMaximum() ? 0 : -1);
		if (VersionUtil.compareToIgnoreQualifier(bundleVersion, max) <= maxCheck) {
			return true;
		}
		return false;
	}

	private Version addDelta(Version version, Version delta) {
		return addOrSubtractDelta(version, delta, false);
	}

	/**
	 * A null delta gives emptyVersion when subtracting and null when adding; a zero delta returns
	 * the version unchanged, qualifier included. Otherwise parts below the delta's lowest non-zero
	 * part become 0 and the rest are added or subtracted, clamped at 0: 3.4.5 minus 1.2.0 gives
	 * 2.2.0, and 1.0.5 minus 0.2.0 gives 1.0.0. The qualifier is dropped.
	 */
	private Version addOrSubtractDelta(Version version, Version delta, boolean subtract) {
		Version result;
		if (delta == null) {
			result = (subtract ? Version.emptyVersion : null);
		} else if (delta.equals(Version.emptyVersion)) {
			result = version;
		} else {
			// Parts are stored micro first so the scan below runs from the least to the most
			// significant part.
			int[] deltaParts = new int[] { //
			delta.getMicro(), //
					delta.getMinor(), //
					delta.getMajor() //
			};
			int[] minParts = new int[] { //
			version.getMicro(), //
					version.getMinor(), //
					version.getMajor() //
			};
			int[] resultParts = new int[minParts.length];
			int i;
			// parts below the first non-zero delta part become zero
			for (i = 0; i < resultParts.length; i++) {
				if (deltaParts[i] != 0) {
					break;
				}
				resultParts[i] = 0;
			}
			// apply the actual differences
			for (; i < resultParts.length; i++) {
				if (subtract) {
					resultParts[i] = minParts[i] - deltaParts[i];
					if (resultParts[i] < 0) {
						// negative parts are clamped to zero
						resultParts[i] = 0;
					}
				} else {
					resultParts[i] = minParts[i] + deltaParts[i];
				}
			}
			// Parts are put back in major, minor, micro order.
			result = new Version(resultParts[2], resultParts[1], resultParts[0], null);
		}
		return result;
	}

	/**
	 * Keeps the existing bundle id so State.updateBundle replaces that bundle in place.
	 */
	private BundleDescription createNewDescription(BundleDescription bundle,
			IInstallableUnit unit, EclipseBundleData bundleData) {
		return createNewDescription(bundle.getBundleId(), bundle, unit, bundleData);
	}

	/**
	 * Copies the existing bundle's name, packages, singleton and fragment settings, platform
	 * filter and generic requirements and capabilities, but takes the version from the unit and
	 * the location from the cache path; required bundles, host and execution environments are
	 * passed as null.
	 */
	private BundleDescription createNewDescription(long bundleId,
			BundleDescription bundle, IInstallableUnit unit, EclipseBundleData bundleData) {
		return factory.createBundleDescription(bundleId, bundle.getSymbolicName(), unit
				.getVersion(), getEclipseCacheLocation(bundleData), null, null, bundle
				.getImportPackages(), bundle.getExportPackages(), bundle.isSingleton(),
				bundle.attachFragments(), bundle.dynamicFragments(), bundle
						.getPlatformFilter(), null, bundle.getGenericRequires(), bundle
						.getGenericCapabilities());
	}

	/**
	 * Builds <cache>/plugins/<id>_<version>, adding the jar extension when the bundle is not
	 * exploded, e.g. ".../plugins/org.foo_1.0.0" plus that extension.
	 */
	private String getEclipseCacheLocation(EclipseBundleData bundleData) {
		String result = new StringBuilder(String.valueOf(eclipseCacheLocation)).append("/plugins/") //$NON-NLS-1$
				.append(bundleData.getId()).append('_').append(
						bundleData.getVersion().toString()).toString();
		if (!bundleData.getExploded()) {
			result = new StringBuilder(String.valueOf(result)).append(CicConstants.getJarFileDotExt())
					.toString();
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private ShareableEntityRef getShareableEntityRef(String id) {
		ShareableEntityRef ref = (ShareableEntityRef) seIdToRef.get(id);
		if (ref == null) {
			ref = new ShareableEntityRef(id);
			seIdToRef.put(id, ref);
		}
		return ref;
	}

	/**
	 * Called from the constructor; a pair with both parts counts toward both totals.
	 */
	private void initCounts(InstallableUnitPair[] installableUnitPairs) {
		fromUnitCount = 0;
		toUnitCount = 0;
		for (InstallableUnitPair pair : installableUnitPairs) {
			if (pair.getFrom() != null) {
				fromUnitCount++;
			}
			if (pair.getTo() != null) {
				toUnitCount++;
			}
		}
	}
}
