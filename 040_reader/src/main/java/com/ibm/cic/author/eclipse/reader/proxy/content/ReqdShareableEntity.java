package com.ibm.cic.author.eclipse.reader.proxy.content;

import com.ibm.cic.author.eclipse.reader.EclipseReaderConstants;
import com.ibm.cic.author.eclipse.reader.internal.AbstractEclipseGenerator;
import com.ibm.cic.author.eclipse.reader.internal.Messages;
import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;
import com.ibm.cic.author.eclipse.reader.model.InputModel;
import com.ibm.cic.author.eclipse.reader.util.VersionUtil;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitSelector;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntitySelector;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.SimpleIdentity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;

/**
 * ReqdShareableEntity is a proxy for IRequiredShareableEntity, holding the
 * required id and its tolerance as a VersionRange.
 */
public class ReqdShareableEntity implements EclipseReaderConstants {
	// generator used to look up SUs and assemblies; may be null
	public AbstractEclipseGenerator generator = null;

	public IIdentity id;

	public VersionRange tolerance;

	protected String versioningRule = "greaterOrEqual";

	protected boolean isPlugin = false;

	protected Set selectorIDs = new ContentSet();

	// pairs of (container SU id, SU id to prefer when resolving plugins for that container)
	protected String[][] preferences = { { "org.eclipse.jdt.feature", "org.eclipse.rcp.feature" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "org.eclipse.pde.feature", "org.eclipse.rcp.feature" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "org.eclipse.pde.feature", "org.eclipse.jdt.feature" } }; //$NON-NLS-1$ //$NON-NLS-2$

	// SUs that are only used when no other SU contains the plugin
	protected String[] discouraged = { "org.eclipse.test.feature", //$NON-NLS-1$
			"org.eclipse.equinox.feature", //$NON-NLS-1$
			"org.eclipse.jst.server_adapters.feature" //$NON-NLS-1$
	};

	protected static final String SDK = ".sdk"; //$NON-NLS-1$

	protected static String lastContainerSUId;

	protected static Set preferredSus;

	public ReqdShareableEntity(String id, String tolerance) {
		setId(id);
		this.tolerance = new VersionRange(tolerance);
	}

	public ReqdShareableEntity(String id, String tolerance, boolean isPlugin) {
		setId(id);
		this.tolerance = new VersionRange(tolerance);
		this.isPlugin = isPlugin;
		// The rule is derived from the tolerance, so it has to follow the tolerance assignment.
		setVersioningRule();
	}

	/**
	 * Alternate constructor.
	 * @param id
	 * @param version
	 * @param versioningRule
	 * @param isPlugin
	 */
	public ReqdShareableEntity(String id, String version, String versioningRule, boolean isPlugin) {
		setId(id);
		this.isPlugin = isPlugin;
		this.versioningRule = versioningRule;
		// The tolerance is derived from the version and the rule, so the rule has to be assigned
		// first.
		setTolerance(version);
	}

	private void setId(String id) {
		// A ".CicDuplicateCic" suffix and everything after it is cut from the id; a match at index
		// 0 is left as is.
		if (id.indexOf(".CicDuplicateCic") > 0) { //$NON-NLS-1$
			this.id = new SimpleIdentity(id.substring(0, id.indexOf(".CicDuplicateCic"))); //$NON-NLS-1$
		} else {
			this.id = new SimpleIdentity(id);
		}
	}

	private void setTolerance(String version) {
		tolerance = VersionUtil.constructTolerance(version, versioningRule);
	}

	private void setVersioningRule() {
		versioningRule = VersionUtil.constructVersioningRule(tolerance);
	}

	/*
	 * Given a version range, which may be null, intersect it with this tolerance.
	 */
	private VersionRange mergeTolerance(VersionRange range) {
		if (range == null) {
			// treat a null range as "include any version"
			range = new VersionRange("0.0.0"); //$NON-NLS-1$
		}

		// Callers treat a null result as tolerances that cannot be merged.
		return VersionUtil.computeIntersection(range, tolerance);
	}

	public void addSelectorId(String selectorID) {
		selectorIDs.add(new SimpleIdentity(selectorID));
	}

	private Set findAllIncludedSus(Assembly assembly) {
		Set includedSus = new ContentSet();

		for (Iterator inner = assembly.includedSUs.iterator(); inner.hasNext();) {
			Object su = inner.next();
			if (su instanceof ShareableUnit) {
				includedSus.add(su);
			} else if (su instanceof Reference) {
				// A reference that resolves to nothing adds null to the set.
				includedSus.add(findSU(((Reference) su).id));
			}
		}
		for (Iterator inner = assembly.includedAssemblies.iterator(); inner.hasNext();) {
			Object asm = inner.next();
			if (asm instanceof Assembly) {
				// Nested assemblies are walked recursively; a cycle among assemblies would not
				// end.
				includedSus.addAll(findAllIncludedSus((Assembly) asm));
			}
		}

		return includedSus;
	}

	private Set findIncludedSusFromAssociatedAssembly(String suId) {
		if (generator == null) {
			// Callers pass this result to addAll, so a null here only works if the set accepts it.
			return null;
		}

		for (Iterator iter = generator.processedAssemblies.iterator(); iter.hasNext();) {
			final Assembly assembly = (Assembly) iter.next();
			String featureId = generator.getFeatureId(assembly.getId());

			if (featureId != null && suId.equals(featureId)) {
				return findAllIncludedSus(assembly);
			}
		}

		return null;
	}

	/*
	 * Given an SU id string, return either the ShareableUnit or the IShareableUnit
	 * that has the id in question.
	 * 
	 * Returns null if the SU with the id is not found.
	 * 
	 * Searches first amongst the processed SUs, then amongst repository SUs.
	 */
	private Object findSU(String suId) {
		if (generator == null) {
			return null;
		}

		// Processed SUs win over repository SUs that have the same id.
		for (Iterator iter = generator.processedSUs.iterator(); iter.hasNext();) {
			ShareableUnit su = (ShareableUnit) iter.next();
			if (su.getId().equals(suId)) {
				return su;
			}
		}

		for (Iterator iter = generator.repositorySUs.iterator(); iter.hasNext();) {
			IShareableUnit su = (IShareableUnit) iter.next();
			if (su.getIdentity().getId().equals(suId)) {
				return su;
			}
		}

		return null;
	}

	private boolean isDiscouraged(String name) {
		// iterate the discouraged list
		for (int i = 0; i < discouraged.length; i++) {
			if (discouraged[i].equals(name)) {
				return true;
			}
		}

		// any SDK SU is discouraged as well
		if (name.contains(SDK)) {
			return true;
		}

		return false;
	}

	/*
	 * Determines whether the given SU contains an IU id equal the plugin ID we're looking for.
	 * 
	 * If the containership test passes, sets our fields according to the ID and version of the
	 * SU.
	 */
	private boolean isContained(ShareableUnit su, String iuId) {

		if (su == null) {
			return false;
		}

		// A non-null selector means the SU holds the IU within this tolerance; the id and
		// tolerance are then switched from the plugin to the SU, so later lookups on this object
		// use the SU.
		String iuSelector = su.getIUSelector(iuId, tolerance);

		if (iuSelector != null) {
			setId(su.id);
			setTolerance(su.version);
			isPlugin = false;
			addSelectorId(iuSelector);
			return true;
		}

		return false;
	}

	private boolean isContained(IShareableUnit su, String iuId) {

		if (su == null) {
			return false;
		}

		for (Iterator iter = su.getChildren().iterator(); iter.hasNext();) {
			Object object = iter.next();
			if (object instanceof IInstallableUnit) {
				IInstallableUnit iu = (IInstallableUnit) object;
				String iuIdentity = iu.getIdentity().getId();
				// Trailing dashes and one ".patch" suffix are stripped before comparing; for
				// example "a.b-.patch" only loses ".patch" and stays "a.b-", while "a.b.patch-"
				// becomes "a.b".
				while (iuIdentity.endsWith("-")) { //$NON-NLS-1$
					iuIdentity = iuIdentity.substring(0, iuIdentity.length() - 1);
				}
				if (iuIdentity.endsWith(".patch")) { //$NON-NLS-1$
					iuIdentity = iuIdentity.substring(0, iuIdentity.length() - ".patch".length()); //$NON-NLS-1$
				}
				if (iuIdentity.equals(iuId)) {
					// the id matches, so match the version if the tolerance is defined and not 0.0.0
					if (tolerance == null || tolerance.toString().equals("0.0.0") || tolerance.isIncluded(iu.getVersion())) { //$NON-NLS-1$
						setId(su.getIdentity().getId());
						setTolerance(su.getVersion().toString());
						isPlugin = false;
						// Only IUs whose parent is an SU contribute selector ids; both branches
						// report the SU as containing the plugin.
						if (iu.getParent() instanceof IShareableUnit) {
							IShareableUnit parent = (IShareableUnit) iu.getParent();
							for (Iterator iterator = parent.getSelectors().iterator(); iterator.hasNext();) {
								IContentSelector selector = (IContentSelector) iterator.next();
								if (iu.isExpressionReferencing(selector)) {
									addSelectorId(selector.getIdentity().getId());
								}
							}
							return true;
						} else {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	private Object getAssociatedSU(Set sus, String iuId, boolean isPreferred) {
		for (Iterator iter = sus.iterator(); iter.hasNext();) {
			Object element = iter.next();

			if (element instanceof ShareableUnit) {
				ShareableUnit su = (ShareableUnit) element;
				// Preferred SUs are checked even if discouraged; otherwise discouraged and SDK SUs
				// are skipped.
				if (isPreferred || !isDiscouraged(su.getId())) {
					if (isContained(su, iuId)) {
						return su;
					}
				}
			} else if (element instanceof IShareableUnit) {
				IShareableUnit su = (IShareableUnit) element;
				if (isPreferred || !isDiscouraged(su.getIdentity().getId())) {
					if (isContained(su, iuId)) {
						return su;
					}
				}
			}
		}

		return null;
	}

	/*
	 * Given a list of one or more SU IDs, determines whether any of
	 * them contains a plugin or feature whose ID matches the one we have.
	 * 
	 * Can return ShareableUnit or IShareableUnit. Might return null.
	 */
	private Object getAssociatedSU(String[] suIDs, String iuId) {
		for (int i = 0; i < suIDs.length; i++) {
			Object element = findSU(suIDs[i]);
			if (element instanceof ShareableUnit) {
				ShareableUnit shareableUnit = (ShareableUnit) element;
				if (isContained(shareableUnit, iuId)) {
					return shareableUnit;
				}
			} else if (element instanceof IShareableUnit) {
				IShareableUnit shareableUnit = (IShareableUnit) element;
				if (isContained(shareableUnit, iuId)) {
					return shareableUnit;
				}
			}
		}

		return null;
	}

	private Object getAssociatedSUFromHistoryRSEs(String iuId, String suId) {
		if (generator == null) {
			return null;
		}

		Set rseSUs = new ContentSet();
		for (Iterator iter = generator.historySUs.iterator(); iter.hasNext();) {
			IShareableUnit su = (IShareableUnit) iter.next();
			if (su.getIdentity().getId().equals(suId)) {
				for (Iterator iterator = su.getSelectors().iterator(); iterator.hasNext();) {
					IInstallableUnitSelector selector = (IInstallableUnitSelector) iterator.next();
					for (Iterator iterator2 = selector.getRequiredShareableEntities().iterator(); iterator2.hasNext();) {
						IRequiredShareableEntity rse = (IRequiredShareableEntity) iterator2.next();

						// Only RSEs whose SU can be found are searched; the ones that cannot be
						// found are dropped.
						Object rseSU = findSU(rse.getShareableId().getId());
						if (rseSU != null) {
							rseSUs.add(rseSU);
						}
					}
				}
			}
		}

		return getAssociatedSU(rseSUs, iuId, false);
	}

	/*
	 * Given a potentially non-unique IU ID, and the ID of the current context,
	 * find a ShareableUnit that contains it. May be null if none can be found.
	 */
	private Object getAssociatedSU(String iuId, String containerSUId, boolean ignorePluginDependencyError) {
		Object su = null;

		// start with the container SU itself
		su = getAssociatedSU(new String[] { containerSUId }, iuId);
		if (su != null) {
			return su;
		}

		// rebuild the preferred SUs when the container changes
		if (lastContainerSUId == null || !lastContainerSUId.equals(containerSUId)) {
			lastContainerSUId = containerSUId;

			if (preferredSus == null) {
				preferredSus = new ContentSet();
			} else {
				preferredSus.clear();
			}

			// add the SU itself
			preferredSus.add(findSU(containerSUId));

			// add the SUs included by the associated assembly
			preferredSus.addAll(findIncludedSusFromAssociatedAssembly(containerSUId));

			// add the second value of every preference pair whose first value is this SU
			for (int i = 0; i < preferences.length; i++) {
				if (preferences[i][0].equals(containerSUId)) {
					su = findSU(preferences[i][1]);
					if (su != null) {
						preferredSus.add(su);
					}
				}
			}

			// add the feature dependencies from the input model
			if (generator.getInputModel() != null) {
				List list = (List) generator.getInputModel().getFeaturesMap().get(generator.stripFeatureExtension(containerSUId));
				if (list != null) {
					for (Iterator iterator = list.iterator(); iterator.hasNext();) {
						Object object = iterator.next();
						if (object instanceof InputModel.Dependency) {
							InputModel.Dependency dependency = (InputModel.Dependency) object;
							su = findSU(generator.getFeatureId(dependency.id));
							if (su != null) {
								preferredSus.add(su);
							}
						}
					}
				}
			}
		}

		// search amongst the preferred SUs
		su = getAssociatedSU(preferredSus, iuId, true);
		if (su != null) {
			return su;
		}

		// next, search amongst the features that include the plugin
		String[] parentFeatures = generator.getFeaturesIncludingPlugin(iuId);

		// Outside an SDK container, SDK features are dropped from the candidates, so a plugin
		// found only in SDK features falls through to later searches.
		if (!containerSUId.contains(SDK)) {
			// outside an SDK container, ignore SDK features
			parentFeatures = stripSDKFeatures(generator.getFeaturesIncludingPlugin(iuId));
		}

		if (parentFeatures != null) {
			// With several parent features, each one that contains the plugin is tried; if more
			// than one matches, the result is cleared and a warning lists every feature checked,
			// so an ambiguous plugin never binds to the first match.
			if (parentFeatures.length > 1) {
				// the plugin is included in more than one feature; the result is only
				// used if exactly one of them contains it
				if (ignorePluginDependencyError) {
					return null;
				}

				Object associatedSU = null;
				boolean warn = false;
				String featuresList = ""; //$NON-NLS-1$
				for (int i = 0; i < parentFeatures.length; i++) {
					associatedSU = getAssociatedSU(new String[] { generator.getFeatureId(parentFeatures[i]) }, iuId);
					if (associatedSU != null) {
						if (su == null) {
							su = associatedSU;
						} else {
							warn = true;
						}
					}
					featuresList += parentFeatures[i] + " "; //$NON-NLS-1$
				}
				if (warn) {
					su = null;
					LogUtil.log(IStatus.WARNING, Messages.bind(Messages.EclipseReader_IUsInMultipleSUs, new Object[] { iuId, generator.stripFeatureExtension(containerSUId), featuresList }));
				}
				if (su != null) {
					return su;
				}
			} else if (parentFeatures.length == 1) {
				su = getAssociatedSU(new String[] { generator.getFeatureId(parentFeatures[0]) }, iuId);
				if (su != null) {
					return su;
				}
			}
		}

		// search amongst history RSEs under this feature
		su = getAssociatedSUFromHistoryRSEs(iuId, containerSUId);
		if (su != null) {
			// A repository SU found through history RSEs is looked up again by its name, so the
			// caller gets the processed ShareableUnit when one exists; if that lookup fails, the
			// search goes on.
			if (su instanceof IShareableUnit) {
				su = findSU(((IShareableUnit) su).getName());
			}
			if (su != null) {
				return su;
			}
		}

		// search amongst all processed SUs
		if (generator != null) {
			su = getAssociatedSU(generator.processedSUs, iuId, false);
			if (su != null) {
				return su;
			} else {
				// search amongst all SUs that came from the repository
				su = getAssociatedSU(generator.repositorySUs, iuId, false);
				if (su != null) {
					return su;
				}
			}
		}

		// fall back to the discouraged SUs, then to the SDK SUs
		su = getAssociatedSU(discouraged, iuId);
		if (su != null) {
			return su;
		}

		return getAssociatedSU(getSdkSUs(), iuId);
	}

	/*
	 * Collect all of the SDK feature IDs.
	 */
	private String[] getSdkSUs() {
		if (generator == null) {
			return null;
		}

		ArrayList list = new ArrayList();
		for (Iterator iter = generator.processedSUs.iterator(); iter.hasNext();) {
			ShareableUnit su = (ShareableUnit) iter.next();
			if (su.getId().contains(SDK)) {
				list.add(su.getId());
			}
		}

		for (Iterator iter = generator.repositorySUs.iterator(); iter.hasNext();) {
			IShareableUnit su = (IShareableUnit) iter.next();
			if (su.getIdentity().getId().contains(SDK)) {
				list.add(su.getIdentity().getId());
			}
		}

		// An empty array means no SDK SU exists; null only when there is no generator.
		return (String[]) list.toArray(new String[0]);
	}

	/*
	 * Returns the first RSE of the selector whose SU contains the given plugin, with
	 * this tolerance merged into it; null if there is none.
	 */
	private IRequiredShareableEntity selectorRsesContainPluginDependency(IInstallableUnitSelector selector, String iuId) {
		for (Iterator iter = selector.getRequiredShareableEntities().iterator(); iter.hasNext();) {
			IRequiredShareableEntity rse = (IRequiredShareableEntity) iter.next();

			Object su = findSU(rse.getShareableId().getId());
			if (su instanceof ShareableUnit) {
				if (isContained((ShareableUnit) su, iuId)) {
					// the found SU contains the plugin, so the tolerances are merged
					// into the existing entry
					VersionRange range = mergeTolerance(rse.getTolerance());
					// When the tolerances cannot be intersected, the existing RSE keeps its
					// tolerance but is still returned as the match.
					if (range != null) {
						rse.setTolerance(range);
					}
					return rse;
				}
			}
			if (su instanceof IShareableUnit) {
				if (isContained((IShareableUnit) su, iuId)) {
					// the found SU contains the plugin, so the tolerances are merged
					// into the existing entry
					VersionRange range = mergeTolerance(rse.getTolerance());
					if (range != null) {
						rse.setTolerance(range);
					}
					return rse;
				}
			}
		}

		return null;
	}

	public IRequiredShareableEntity toRequiredShareableEntity(IShareableEntitySelector selector, boolean installContext) {

		// Unlike the other overload, this always creates a new RSE and appends it to the selector
		// without merging.
		IRequiredShareableEntity rse = CicFactory.getInstance().createRequiredShareableEntity(id, tolerance);
		if (installContext) {
			rse.setRequiresInstallationContext(true);
			rse.addSelectorId(new SimpleIdentity("installContext")); //$NON-NLS-1$
		} else {
			rse.addSelectorId(new SimpleIdentity("main")); //$NON-NLS-1$
		}
		selector.getRequiredShareableEntities().add(rse);
		return rse;
	}

	public IRequiredShareableEntity toRequiredShareableEntity(IInstallableUnitSelector selector) {
		return toRequiredShareableEntity(selector, false);
	}

	public IRequiredShareableEntity toRequiredShareableEntity(IInstallableUnitSelector selector, boolean ignorePluginDependencyError) {
		try {
			IRequiredShareableEntity rse = null;
			String containerSEId = selector.getShareableEntity().getIdentity().getId();

			// A plugin is first matched against the selector's existing RSEs; only if none
			// contains it is a containing SU searched for, and that search rewrites id and
			// tolerance to the SU.
			if (isPlugin) {
				rse = selectorRsesContainPluginDependency(selector, id.getId());
				if (rse != null) {
					return rse;
				} else {
					Object su = getAssociatedSU(id.getId(), selector.getShareableEntity().getIdentity().getId(), ignorePluginDependencyError);
					if (su == null) {
						if (!ignorePluginDependencyError) {
							String toleranceString;
							if (tolerance == null) {
								toleranceString = "0.0.0"; //$NON-NLS-1$ 
							} else {
								toleranceString = tolerance.toString();
							}
							LogUtil.log(IStatus.WARNING, NLS.bind(Messages.ReqdShareableEntity_CannotFindSUAssociatedWithIU, new Object[] { id.getId(), toleranceString, containerSEId }));
						}
						return null;
					}
				}
			}

			// A merged SU id replaces this id and the tolerance is reset to that SU's version; if
			// the merged id resolves to nothing or to a repository SU, no RSE is produced at all.
			if (generator != null && generator.mergedSUsMap.containsKey(id.getId())) {
				setId((String) generator.mergedSUsMap.get(id.getId()));
				Object su = findSU(id.getId());
				if (su != null) {
					if (su instanceof ShareableUnit) {
						setTolerance(((ShareableUnit) su).version);
					} else {
						return null;
					}
				} else {
					return null;
				}
			}

			// merge into an existing RSE with the same id instead of creating a new one
			for (Iterator iter = selector.getRequiredShareableEntities().iterator(); iter.hasNext();) {
				IRequiredShareableEntity existingRSE = (IRequiredShareableEntity) iter.next();
				String rseid = existingRSE.getShareableId().getId();
				if (rseid.equals(id.getId())) {
					VersionRange range = mergeTolerance(existingRSE.getTolerance());
					// Disjoint ranges are logged and the existing RSE is returned unchanged.
					if (range == null) {
						LogUtil.log(IStatus.ERROR, NLS.bind(Messages.RequiredShareableEntity_CannotMergeTolerances, new Object[] { id.getId(), (existingRSE.getTolerance() == null ? "0.0.0" : existingRSE.getTolerance().toString()), tolerance.toString(), containerSEId })); //$NON-NLS-1$
						return existingRSE;
					}
					existingRSE.setTolerance(range);
					return existingRSE;
				}
			}

			rse = CicFactory.getInstance().createRequiredShareableEntity(id, tolerance);

			for (Iterator iter = selectorIDs.iterator(); iter.hasNext();) {
				IIdentity selectorID = (IIdentity) iter.next();
				rse.addSelectorId(selectorID);
			}

			// With no selector ids collected from containment, the RSE falls back to the
			// requesting selector's identity.
			if (rse.getSelectorIds().size() == 0) {
				rse.addSelectorId(selector.getIdentity());
			}

			return rse;
		} catch (Exception e) {
			return null;
		}
	}

	private String[] stripSDKFeatures(String[] featureList) {
		if (featureList == null) {
			return null;
		}

		List list = new ArrayList();
		for (int i = 0; i < featureList.length; i++) {
			if (!featureList[i].contains(SDK)) {
				list.add(featureList[i]);
			}
		}

		// Always returns an array, empty when every entry is an SDK feature.
		return (String[]) list.toArray(new String[0]);
	}

	@Override
	public String toString() {
		return new StringBuilder("ReqdShareableEntity(").append(id.getId()).append(',').append(tolerance.toString()).append(')').toString(); //$NON-NLS-1$
	}
}
