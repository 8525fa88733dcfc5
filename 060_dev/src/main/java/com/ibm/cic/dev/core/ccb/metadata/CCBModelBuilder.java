/*
 * Turns a CCBComponent into a component SU template plus fragment templates by resolving each
 * feature to its p2 feature group and copying its contents, dependencies and configurations into
 * selectors. resolve builds the main selector from the first primary feature, then creates the
 * component SU, then routes every other feature to the product or fragment path. Each installable
 * unit reached along the way is recorded with its artifacts. Call resolve before the getters;
 * fragments, units and artifacts are never cleared, so a second resolve adds to them.
 */
package com.ibm.cic.dev.core.ccb.metadata;

import com.ibm.cic.common.core.utils.VersionUtil;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.ccb.internal.t.CCBComponentSuT;
import com.ibm.cic.dev.core.ccb.internal.t.CCBFragmentFeatureT;
import com.ibm.cic.dev.core.ccb.internal.t.CCBSuSelectorT;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.generator.internal.servu.IncludedFeature;
import com.ibm.cic.dev.p2.generator.internal.template.EclipseContainerT;
import com.ibm.cic.dev.p2.generator.internal.template.EclipseTFactory;
import com.ibm.cic.dev.p2.generator.internal.template.FeatureT;
import com.ibm.cic.dev.p2.generator.internal.template.P2ReferenceT;
import com.ibm.cic.dev.p2.generator.internal.template.PluginT;
import com.ibm.cic.dev.p2.generator.resolved.internal.GeneratorResolver;
import com.ibm.cic.dev.p2.internal.BundleUnit;
import com.ibm.cic.dev.p2.internal.FeatureGroup;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.P2Tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

public class CCBModelBuilder {
	private IP2MetadataLocator fMetadata;
	private IP2ArtifactLocator fArtifacts;


	private CCBComponentSuT fCompSU;
	private ArrayList fFrags;
	
	/**
	 * Installable units and their artifact keys gathered by addIu; they are held in sets so a unit
	 * reached through several features counts once.
	 */
	private HashSet fP2Ius;
	private HashSet fP2Arts;
	
	
	/**
	 * Set on each resolve call; when true, NL feature groups are left out of containers, although
	 * their bundles still go in.
	 */
	private boolean fDiscardNLFeatures;
	private GeneratorResolver fResolver;

	
	
	public CCBModelBuilder(IP2MetadataLocator metadata, IP2ArtifactLocator artifacts) {
		this.fMetadata = metadata;
		this.fArtifacts = artifacts;
		fP2Arts = new HashSet();
		fP2Ius = new HashSet();
		fFrags = new ArrayList();
		fResolver = new GeneratorResolver(fArtifacts, fMetadata);
	}


	public void resolve(CCBComponent comp, boolean discardNLfeatures) throws CoreException {
		this.fDiscardNLFeatures = discardNLfeatures;
		
		CCBFeature[] ccbFeatures = comp.getFeatures();
		
		CCBFeature main = findMain(ccbFeatures);
		CCBSuSelectorT mainSel = null;
		FeatureGroup mainGroup = null;
		// A main feature without a feature id still gets a selector, but with no content, because
		// resolveFeatureId returns null for a null id.
		if (main != null) {
			IP2InstallUnit mainFeature = resolveFeatureId(main.getEclFeatureId());
			if (mainFeature != null) {
				mainGroup = fResolver.getResolvedGroup(mainFeature);
			}
			mainSel = initMain(mainGroup, main);
		}
		
		// This must come after the main group is resolved, since the version may fall back to it,
		// and before handleFeature, which asks fCompSU for selectors.
		fCompSU = new CCBComponentSuT(comp.getId(), determineSUVersion(comp, mainGroup));
		if (mainSel != null) {
			this.fCompSU.setMainSelector(mainSel);
		}
		
		for (int i = 0; i < ccbFeatures.length; i++) {
			// The comparison is by identity, so only the feature findMain chose is skipped; any
			// further primary feature goes through handleFeature.
			if (ccbFeatures[i] == main)
				continue;
			handleFeature(ccbFeatures[i], main);
		}

	}

	/**
	 * The component's own version wins; otherwise the main group's version is used, and when
	 * neither exists a CoreException is thrown.
	 */
	private String determineSUVersion(CCBComponent comp, FeatureGroup mainFeature) throws CoreException {
		String ver = comp.getVersion();
		if (ver == null) {
			if (mainFeature == null) {
				throw new CoreException(CICDevCore.getDefault().createErrorStatus(
						Messages.bind(
								"Unable to determine a version for component {0}", //$NON-NLS-1$
								comp.getName()), null));
			}
			ver = mainFeature.getVersion();
		}
		return ver;
	}

	private void handleFeature(CCBFeature feature, CCBFeature main)
			throws CoreException {

		// A feature counts as a product feature only when it is neither non-product nor NL; either
		// flag sends it down the fragment path.
		if (!feature.isNonProduct() && !feature.isNL())
			handleProductFeature(feature, main);
		else
			handleFragment(feature, main);

	}

	private void handleProductFeature(CCBFeature feature, CCBFeature main) throws CoreException {
		if (main == null)
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.CCBModelBuilder_noPrimary, feature.getName()), null));
		
		IP2InstallUnit featureUnit = resolveFeatureId(feature.getEclFeatureId());
		FeatureGroup grp = fResolver.getResolvedGroup(featureUnit);
		CCBSuSelectorT selector = fCompSU.initSelectorFromFeature(feature);
		addToContainer(feature, grp, selector, false);
		addDependencies(feature, selector);
		addConfigs(feature, selector);
		selector.updateNonSingletonState();
		String[] intSels = feature.getInternalSelections();
		IXMLTextModelItem selectedByExpression = feature.getSelectedByExpression();
 		// main is non-null here because of the check above. Explicit internal selections are
 		// copied. Only when there are none and no selected-by expression does the feature fall
 		// back to selecting the main feature.
 		if (main != null && (intSels.length != 0 || selectedByExpression != null)) {
			for (int i = 0; i < intSels.length; i++) {
				selector.addInternalSelection(intSels[i]);					
			}
		} else {
			selector.addInternalSelection(main.getName());
		}
	}
	

	private void handleFragment(CCBFeature feature, CCBFeature main) throws CoreException {
		IP2InstallUnit featureUnit = resolveFeatureId(feature.getEclFeatureId());
		FeatureGroup grp = fResolver.getResolvedGroup(featureUnit);
		CCBFragmentFeatureT frag = new CCBFragmentFeatureT(P2Tools.stripFeatureGroupSegments(grp.getId()), grp.getVersion());
		CCBSuSelectorT selector = fCompSU.initSelectorFromFeature(feature);
		selector.setLocales(new String[0]);
		frag.setNonProduct(feature.isNonProduct());
		frag.setNL(feature.isNL());
		frag.setLocales(feature.getLocales());
		
		// A fragment with its own target SU needs a target selector and a tolerance that
		// IndexUtils.safeToRange accepts, or a CoreException is thrown; its contents are not added
		// here. Without a target SU, the fragment targets this component's SU with the default
		// tolerance for the SU version, and its contents are added subject to NL discarding.
		if (feature.getTargetSuId() != null) {
			frag.setTargetSuId(feature.getTargetSuId());
			if (feature.getTargetSuTolerance() == null || IndexUtils.safeToRange(feature.getTargetSuTolerance()) == null) {
				throw new CoreException(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.CCBModelBuilder_noSuFragTolerance, feature.getName()), null));
			}
			if (feature.getTargetSelector() == null) {
				throw new CoreException(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.CCBModelBuilder_errNoTargetSelector, feature.getName()), null));
			}
			frag.setTargetTolerance(feature.getTargetSuTolerance());
		} else {
			frag.setTargetSuId(fCompSU.getId());
			frag.setTargetTolerance(VersionUtil.getDefaultTolerance(new Version(fCompSU.getVersion())).toString());
			addToContainer(feature, grp, frag, frag.isNL());
		}
		
		// Picks the selector the fragment attaches to. A targeted fragment uses its target
		// selector. An NL fragment uses the main feature's name, with its own name as the raw
		// selector, when a main exists. Every other fragment uses its own name.
		if (feature.getTargetSuId() != null) {
			frag.setMainTargetSelector(feature.getTargetSelector());
		} else if (frag.isNL()) {
			if (main != null) {
				frag.setMainTargetSelector(main.getName());
				frag.setRawTargetSelector(feature.getName());
			} else {
				frag.setMainTargetSelector(feature.getName());
			}
		} else {
			frag.setMainTargetSelector(feature.getName());
		}
		frag.updateNonSingletonState();
		fFrags.add(frag);
		
	}

	private CCBSuSelectorT initMain(FeatureGroup group, CCBFeature ccbFeature) throws CoreException {
		CCBSuSelectorT mainSel = new CCBSuSelectorT(ccbFeature.getName());
		if (group != null) {
			addToContainer(ccbFeature, group, mainSel, false);
		}
		addDependencies(ccbFeature, mainSel);
		addConfigs(ccbFeature, mainSel);
		return mainSel;
	}

	private void addConfigs(CCBFeature from, CCBSuSelectorT to) {
		to.setConfigs(from.getConfigs());
	}

	private void addDependencies(CCBFeature from, CCBSuSelectorT to) {
		String[] seDeps = from.getSeDependencies();
		for (int i = 0; i < seDeps.length; i++) {
			String[] sels = from.getSeDependencySelectors(seDeps[i]);
			to.addBuildTimeDependency(seDeps[i], sels);
		}
	}

	/**
	 * Adds the group's feature template, its bundles and, recursively, its included feature groups
	 * to the container, all tagged with the owner's selector name, after filling in reference
	 * sizes. Included groups inherit the NL flag.
	 */
	private void addToContainer(CCBFeature owner, FeatureGroup group, EclipseContainerT container, boolean isNL) throws CoreException {
		FeatureT ft = EclipseTFactory.feature(group);
		ft.setSelectorName(owner.getName());
		
		P2ReferenceT[] refs = ft.getP2References();
		for (int i = 0; i < refs.length; i++) {
			fResolver.updateReferenceSizeInfo(refs[i]);
		}
		// Equivalent to !isNL || !fDiscardNLFeatures.
		if (!isNL || (isNL && !fDiscardNLFeatures)) {
			container.addFeature(ft);
			addIu(group.getUnit());
			addIu(group.getJarUnit());
		}
		
		BundleUnit[] bundles = group.getBundleUnits();
		for (int i = 0; i < bundles.length; i++) {
			addToContainer(owner, bundles[i], container);
		}
		
		IncludedFeature[] incs = group.getFeatureJar().getIncludedFeatures();		
		for (int i = 0; i < incs.length; i++) {
			IP2InstallUnit incGroup = resolveFeatureId(incs[i].getId());
			FeatureGroup fg = fResolver.getResolvedGroup(incGroup);
			addToContainer(owner, fg, container, isNL);
		}
		
		
		
	}

	/**
	 * Adds one bundle as a plugin template, then passes the bundle's requirements to the resolver
	 * together with the plugin and container, and records every unit the resolver returns.
	 */
	private void addToContainer(CCBFeature owner, BundleUnit unit, EclipseContainerT container) {
		PluginT p_t = EclipseTFactory.plugin(unit, new CCBPluginSelectionGenerator());
		p_t.setSelectorName(owner.getName());
		fResolver.updateReferenceSizeInfo(p_t.getRootP2Reference());
			
		container.addPlugin(p_t);
		addIu(unit.getUnit());
				
		IP2Require[] reqs = unit.getUnit().getRequires();
		IP2InstallUnit[] deps = fResolver.addNecessaryDependents(reqs, p_t, container);
		for (int i = 0; i < deps.length; i++) {
			addIu(deps[i]);
		}
	}
	
	/**
	 * A null id yields null instead of an error, while an id with no matching feature group in the
	 * metadata raises a CoreException naming the id.
	 */
	private IP2InstallUnit resolveFeatureId(String featureId) throws CoreException {
		if (featureId == null) 
			return null;
		IP2InstallUnit unit = fMetadata.findUnit(P2Tools.toFeatureGroupId(featureId), "0.0.0"); //$NON-NLS-1$
		if (unit == null) {
			IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.CCBModelBuilder_missingFeature, featureId), null); 
			throw new CoreException(err);
		}
		return unit;
	}
	
	
	/**
	 * Returns the first primary feature in component order, or null if no feature is primary.
	 */
	private CCBFeature findMain(CCBFeature[] features) {
		for (int i = 0; i < features.length; i++) {
			if (features[i].isPrimary())
				return features[i];
		}
		return null;
	}

	public CCBFragmentFeatureT[] getNonProductFeatures() {
		return (CCBFragmentFeatureT[]) fFrags.toArray(new CCBFragmentFeatureT[fFrags.size()]);
	}
	
	public CCBComponentSuT getResolvedComponent() {
		return fCompSU;
	}
	
	
	/**
	 * Artifacts are collected only the first time a unit is added, because HashSet.add returns
	 * false for a unit the set already holds.
	 */
	public void addIu(IP2InstallUnit unit) {
		if (fP2Ius.add(unit)) {
			IP2ArtifactKey[] arts = unit.getArtifacts();
			for (int i = 0; i < arts.length; i++) {
				fP2Arts.add(arts[i]);
			}
		}
	}
	
	/**
	 * Returns the field itself, so later resolve calls change the set callers already hold.
	 */
	public Set getP2Ius() {
		return fP2Ius;
	}
	
	public Set getP2Artifacts() {
		return fP2Arts;
	}

}
