package com.ibm.cic.dev.p2.generator.resolved.internal;

import com.ibm.cic.dev.p2.generator.internal.template.EclipseContainerT;
import com.ibm.cic.dev.p2.generator.internal.template.FeaturePatchT;
import com.ibm.cic.dev.p2.generator.internal.template.FeatureT;
import com.ibm.cic.dev.p2.generator.internal.template.P2ReferenceT;
import com.ibm.cic.dev.p2.generator.internal.template.PluginT;
import com.ibm.cic.dev.p2.generator.internal.template.ServiceUnitT;
import com.ibm.cic.p2.model.IP2InstallUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Holds one service unit's resolved content in disjoint sets: plain features, NL features, feature
 * patches and bundles. The linked sets keep insertion order and drop equal duplicates, so template
 * output follows the order items were added.
 */
public class ResolvedServiceUnit extends Resolved {
	private LinkedHashSet<ResolvedFeature> fFeatures;
	private ArrayList fBundles;
	private LinkedHashSet<ResolvedFeature> fNLFeatures;
	private LinkedHashSet<ResolvedFeature> fFeaturePatches;

	public ResolvedServiceUnit(String id, String version) {
		fId = id;
		fVersion = version;
		fFeatures = new LinkedHashSet<ResolvedFeature>();
		fNLFeatures = new LinkedHashSet<ResolvedFeature>();
		fFeaturePatches = new LinkedHashSet<ResolvedFeature>();
		fBundles = new ArrayList();
	}

	/**
	 * Add a resolved feature to the service unit.
	 * 
	 * @param feature
	 *            the resolved feature to add
	 */
	public void addFeature(ResolvedFeature feature) {
		// The NL test runs before the patch test, so a feature that reports both goes only into
		// the NL set.
		if (feature.isNLFeature()) {
			fNLFeatures.add(feature);
		} else if (feature.isFeaturePatch()) {
			fFeaturePatches.add(feature);
		} else {
			fFeatures.add(feature);
		}
		feature.setOwner(this);
	}

	public void addBundle(ResolvedFeature feature, ResolvedBundle bundle) {
		// A null feature marks an orphan bundle, which is still added; only bundles reached
		// through a feature patch are dropped.
		if (feature != null && feature.isFeaturePatch()) {
			return; // Don't add bundles for a feature patch
		}
		// Duplicate bundles are dropped by equals, and the first add fixes the bundle's position.
		if (!fBundles.contains(bundle)) {
			fBundles.add(bundle);
		}
	}

	/**
	 * Get a resolved feature associated with the given id
	 * 
	 * @param id
	 *            the id of the resolved feature to return
	 * @return the corresponding resolved feature, or null if a resolved feature
	 *         with the given id has not been added to the service unit.
	 */
	public ResolvedFeature getFeature(String id, String version) {
		Iterator iter = fFeatures.iterator();
		// A version of "0.0.0" is a wildcard, so the first feature added with this id wins. Only
		// plain features are searched, not NL features or patches.
		if (version != null && "0.0.0".equals(version)) {
			version = null;
		}
		while (iter.hasNext()) {
			ResolvedFeature feature = (ResolvedFeature) iter.next();
			if (feature.fId.equals(id)) {
				// If version == null, then we are just looking for the first
				// match to the given ID, regardless of the version
				if (version == null || feature.fVersion.equals(version)) {
					return feature;
				}
			}
		}
		return null;
	}

	public ResolvedFeature getNLFeature(String id, String version) {
		Iterator iter = fNLFeatures.iterator();
		if (version != null && "0.0.0".equals(version)) {
			version = null;
		}
		while (iter.hasNext()) {
			ResolvedFeature feature = (ResolvedFeature) iter.next();
			if (feature.fId.equals(id)) {
				// If version == null, then we are just looking for the first
				// match to the given ID, regardless of the version
				if (version == null || feature.fVersion.equals(version)) {
					return feature;
				}
			}
		}
		return null;
	}

	public boolean hasNL() {
		if (fNLFeatures.size() > 0) {
			return true;
		}
		return false;
	}

	public ResolvedBundle getBundle(String id, String version) {
		for (Iterator iter = fBundles.iterator(); iter.hasNext();) {
			ResolvedBundle rb = (ResolvedBundle) iter.next();
			// Both id and version must be non-null, and there is no "0.0.0" wildcard here, unlike
			// the feature lookups.
			if (id.equals(rb.fId) && version.equals(rb.fVersion)) {
				return rb;
			}
		}
		return null;
	}

	public ResolvedBundle[] getBundles() {
		return (ResolvedBundle[]) fBundles.toArray(new ResolvedBundle[fBundles.size()]);
	}

	public ResolvedFeature[] getFeatures() {
		return fFeatures.toArray(new ResolvedFeature[fFeatures.size()]);
	}

	public ResolvedFeature[] getNLFeatures() {
		return fNLFeatures.toArray(new ResolvedFeature[fNLFeatures.size()]);
	}

	public ResolvedFeature[] getFeaturePatches() {
		return fFeaturePatches.toArray(new ResolvedFeature[fFeaturePatches.size()]);
	}

	public static class ServiceUnitsTemplateObjects {
		public final ServiceUnitT unitT;
		public final Collection<FeaturePatchT> featurePatchesT;

		public ServiceUnitsTemplateObjects(ServiceUnitT unitT, Collection<FeaturePatchT> featurePatchesT) {
			this.unitT = unitT;
			this.featurePatchesT = featurePatchesT;
		}
	}

	/**
	 * Order matters. Plain features and their included features are registered first, so later
	 * steps reuse those templates instead of creating new ones.
	 */
	public ServiceUnitsTemplateObjects toTemplateObject(GeneratorResolver resolver) {
		ServiceUnitT unitT = new ServiceUnitT(fId, fVersion);
		ArrayList<FeaturePatchT> featurePatchesT = new ArrayList<FeaturePatchT>(fFeaturePatches.size());
		// The large set of features go first, as well as their sub-features...
		for (Iterator iter = fFeatures.iterator(); iter.hasNext();) {
			ResolvedFeature rf = (ResolvedFeature) iter.next();
			// Templates are looked up by id only, so a second version of the same id reuses the
			// first version's template.
			FeatureT ft = unitT.getFeature(rf.fId);
			if (ft == null) {
				ft = rf.toTemplateObject();
				unitT.addFeature(ft);
				handleFeature(rf, ft, unitT, resolver);
			}
			ResolvedFeature[] icl = rf.getIncludedFeatures();
			for (int i = 0; i < icl.length; i++) {
				FeatureT incT = unitT.getFeature(icl[i].fId);
				if (incT == null) {
					incT = icl[i].toTemplateObject();
					unitT.addFeature(incT);
					handleFeature(icl[i], incT, unitT, resolver);
				}
				// The link is made even when the included template already existed, so a shared
				// sub-feature appears once in the unit and is referenced by every parent.
				ft.addIncludedFeature(incT);
			}
		}
		// Second, handle the feature patches...

		for (Iterator iter = fFeaturePatches.iterator(); iter.hasNext();) {
			ResolvedFeature resFP = (ResolvedFeature) iter.next();
			// Patches without a target feature are skipped. Patches go into a separate collection,
			// not the unit, and get no resolver, so their dependents are not added.
			if (resFP.getFeaturePatchTargetFeature() != null) {
				FeaturePatchT fpt = (FeaturePatchT) resFP.toTemplateObject();
				featurePatchesT.add(fpt);
				handleFeature(resFP, fpt, null, null);
			}
		}

		// Third, handle the NLFeatures...
		for (Iterator iter = fNLFeatures.iterator(); iter.hasNext();) {
			ResolvedFeature resF = (ResolvedFeature) iter.next();
			// NL features with no host are skipped.
			if (resF.getNLHost() != null) {
				FeatureT ft = unitT.getFeature(resF.fId);
				if (ft == null) {
					ft = resF.toTemplateObject();
					unitT.addFeature(ft);
					handleFeature(resF, ft, unitT, resolver);
				}
			}
		}
		// Next, handle any orphan bundles in the service unit...
		for (Iterator iter = fBundles.iterator(); iter.hasNext();) {
			ResolvedBundle bundle = (ResolvedBundle) iter.next();
			PluginT p_t = unitT.getPlugin(bundle.fId, bundle.fVersion);
			// Only a bundle not already placed under a feature gets P2 references and dependents.
			if (p_t == null) {
				p_t = bundle.toTemplateObject(null);
				handleBundleP2(bundle, p_t, unitT, resolver);
				unitT.addPlugin(p_t);
			}
			unitT.addPlugin(p_t);
		}
		// Finally, we need to find out if all child units of this service unit
		// are singleton or not.
		unitT.updateNonSingletonState();
		return new ServiceUnitsTemplateObjects(unitT, featurePatchesT);
	}

	/**
	 * s_t and resolver may be null, as for feature patches; then only the P2 references and SE
	 * dependencies are set.
	 */
	private void handleFeature(ResolvedFeature resF, FeatureT f_t, EclipseContainerT s_t, GeneratorResolver resolver) {
		IP2InstallUnit grpUnit = resF.getUnit();
		IP2InstallUnit jarUnit = resF.getGroup().getJarUnit();
		f_t.setRootP2Reference(new P2ReferenceT(grpUnit));
		f_t.addP2Reference(new P2ReferenceT(jarUnit));
		// Next handle the group unit dependencies
		if (resolver != null) {
			resolver.addNecessaryDependents(grpUnit.getRequires(), f_t, s_t);
			// And do the same for the jar IUs...
			resolver.addNecessaryDependents(jarUnit.getRequires(), f_t, s_t);
		}
		// Last, handle SE dependencies
		String[] seDeps = resF.getSeDependencies();
		for (int i = 0; i < seDeps.length; i++) {
			String sel = resF.getSeSelector(seDeps[i]);
			f_t.addSEAndSelectorDependency(seDeps[i], sel);
		}

	}

	/**
	 * resolver must be non-null here.
	 */
	private void handleBundleP2(ResolvedBundle bundle, PluginT p_t, ServiceUnitT s_t, GeneratorResolver resolver) {
		// First, handle the referenced bundle IU
		IP2InstallUnit unit = bundle.getUnit();
		p_t.setRootP2Reference(new P2ReferenceT(unit));
		// Next, handle all the plugin's required dependencies
		resolver.addNecessaryDependents(unit.getRequires(), p_t, s_t);
	}

	/**
	 * After this, any method that touches the plain feature set or the bundle list throws
	 * NullPointerException.
	 */
	public void dispose() {
		fBundles.clear();
		fBundles = null;
		fFeatures.clear();
		fFeatures = null;
	}

}
