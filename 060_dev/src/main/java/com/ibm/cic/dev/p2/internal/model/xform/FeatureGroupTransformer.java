/*
 * Turns a p2 feature group model into three CIC documents: a shareable unit that wraps the group
 * IU, a feature assembly, and a top-level assembly. The feature assembly includes that unit, the
 * feature's bundles and any NL feature groups reached through their fragments. The top-level
 * assembly includes the feature assembly. transform builds them in that order because the top
 * assembly copies the feature assembly's selectors. Group requirements that no bundle covers
 * become required feature entities, exact-version inclusions, or missing-bundle statuses. The
 * constructor flag decides whether a missing bundle throws or only adds a warning through
 * addToStatus.
 */
package com.ibm.cic.dev.p2.internal.model.xform;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.utils.VersionUtil;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.gen.GeneratorFactory;
import com.ibm.cic.dev.core.gen.IAssemblyGenerator;
import com.ibm.cic.dev.core.gen.model.IncludedSelector;
import com.ibm.cic.dev.core.gen.model.IncludedShareableEntity;
import com.ibm.cic.dev.core.gen.model.Selector;
import com.ibm.cic.dev.core.selector.ISelectorNode;
import com.ibm.cic.dev.core.selector.SelectorFactory;
import com.ibm.cic.dev.p2.internal.Messages;
import com.ibm.cic.dev.p2.ops.IBundleModel;
import com.ibm.cic.dev.p2.ops.IFeatureGroupModel;
import com.ibm.cic.dev.p2.ops.IFragmentModel;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.p2.model.CicP2Model;
import com.ibm.cic.p2.model.IFilterNode;
import com.ibm.cic.p2.model.IFilterParser;
import com.ibm.cic.p2.model.IP2ArtifactSource;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Require;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class FeatureGroupTransformer extends BaseTransformer {

	/**
	 * Cut from the end of a ".feature.group" requirement name, so "a.b.feature.group" becomes
	 * "a.b.feature".
	 */
	private static final String GROUP = ".group"; //$NON-NLS-1$
	private static final String FEATURE_GROUP = ".feature.group"; //$NON-NLS-1$
	/**
	 * File suffix for the shareable unit document; ASSEMBLY is the suffix for both assembly
	 * documents.
	 */
	private static final String EXT = ".su"; //$NON-NLS-1$
	private static final String FEATURE_FEATURE = ".feature.feature"; //$NON-NLS-1$
	private static final String FEATURE = ".feature"; //$NON-NLS-1$
	private static final String ASSEMBLY = ".assembly"; //$NON-NLS-1$
	/**
	 * When true, a required bundle that can't be resolved or inferred gives a WARNING status
	 * instead of an ERROR thrown as a CoreException.
	 */
	private boolean fAllowMissingBundles;

	public FeatureGroupTransformer(boolean allowMissingBundles) {
		fAllowMissingBundles = allowMissingBundles;
	}

	/**
	 * Returns the unit, the feature assembly and the top assembly, in that order. Cancellation is
	 * checked only between the three steps. monitor.done runs even when a step throws.
	 */
	public IContent[] transform(IFeatureGroupModel model, IP2MetadataSource[] metadata,
			IP2ArtifactSource[] artifacts, IProgressMonitor monitor) throws CoreException {
		// Three work units, one for each SubProgressMonitor created below.
		monitor.beginTask(Messages.bind(Messages.FeatureGroupTransformer_taskLabel,
				model.getP2Unit().getId()), 3);
		try {
			SubProgressMonitor featureSUSub = new SubProgressMonitor(monitor, 1);
			IContent featureSU = createFeatureSU(model, metadata, artifacts, featureSUSub);

			if (monitor.isCanceled()) {
				throw new CoreException(Status.CANCEL_STATUS);
			}

			SubProgressMonitor featureAssemSub = new SubProgressMonitor(monitor, 1);
			IContent featureAssem = createFeatureAssembly(model, metadata, artifacts,
					featureAssemSub);

			if (monitor.isCanceled()) {
				throw new CoreException(Status.CANCEL_STATUS);
			}

			SubProgressMonitor topSub = new SubProgressMonitor(monitor, 1);
			// The cast requires the content from createFeatureAssembly to be an IAssembly, since
			// its selectors are read here.
			IContent top = createTopAssembly(model, metadata, artifacts, (IAssembly) featureAssem,
					topSub);

			return new IContent[] { featureSU, featureAssem, top };
		} finally {
			monitor.done();
		}
	}

	/**
	 * Builds the top assembly with the generator API instead of raw XML. Its id and version are
	 * the feature jar IU's content id and version. It offers one selector for each selector id of
	 * the feature assembly and includes that assembly through the main selector.
	 */
	private IContent createTopAssembly(IFeatureGroupModel model, IP2MetadataSource[] metadata,
			IP2ArtifactSource[] artifacts, IAssembly featureAssembly, IProgressMonitor monitor)
			throws CoreException {
		try {

			IAssemblyGenerator assem = GeneratorFactory.newAssemblyGenerator(null);
			assem.setId(model.getFeatureJarIU().getEclipseContentId());
			assem.setVersion(new Version(model.getFeatureJarIU().getEclipseContentVersion()));

			// add the selectors from the feature assembly
			Set /* IContentSelector */children = featureAssembly.getSelectors();
			// The set is raw, so entries that are not IContentSelector are skipped. Only each
			// selector's id is copied.
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				Object n = iter.next();
				if (n instanceof IContentSelector) {
					IContentSelector sel = (IContentSelector) n;
					String selId = sel.getIdentity().getId();
					Selector newSel = new Selector(selId);
					assem.addSelector(newSel);
				}
			}
			VersionRange tol = VersionUtil.getDefaultTolerance(new Version(model.getFeatureJarIU()
					.getEclipseContentVersion()));
			// The included id is "<jarId>.feature", the same id createFeatureAssembly writes as
			// its root id, so the two documents link up.
			IncludedShareableEntity ise = new IncludedShareableEntity(
					makeFeatureAssemblyId(model));
			ise.setTolerance(tol.toString());
			ise.setVersion(model.getFeatureJarIU().getEclipseContentVersion());
			assem.addIncludedShareableEntity(ise);

			// The included assembly's main selector is chosen when this assembly's main selector
			// is selected.
			IncludedSelector incSel = new IncludedSelector(getMainSelectorName());

			SelectorFactory f = new SelectorFactory();

			ISelectorNode selBy = f.newSelectBy(getMainSelectorName());
			incSel.setSelector(selBy);
			ise.setIncludedSelector(incSel);

			String content = null;
			try {
				// Any failure from the generator is wrapped as an ERROR CoreException that names
				// the p2 unit id and version.
				content = assem.generate();
			} catch (Exception e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages //$NON-NLS-1$
						.bind(Messages.FeatureGroupTransformer_errFailed, model.getP2Unit().getId(),
								model.getP2Unit().getVersionStr()), e));
			}
			// File named from the bare jar content id, unlike the feature assembly, which uses
			// "<jarId>.feature".
			IContent c = toContent(content, makeFileName(model.getFeatureJarIU()
					.getEclipseContentId(), model.getFeatureJarIU().getEclipseContentVersion(),
					ASSEMBLY));
			return c;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Writes an "assembly" element with id "<jarId>.feature". It includes the feature unit at its
	 * exact version, then one entity per bundle that has a requirement, locale selectors, NL
	 * feature groups from NL fragments, and finally entries for the group requirements that no
	 * bundle covered.
	 */
	private IContent createFeatureAssembly(IFeatureGroupModel model, IP2MetadataSource[] metadata,
			IP2ArtifactSource[] artifacts, IProgressMonitor monitor) throws CoreException {
		try {
			IXMLModel _xml = CICDevCore.getDefault().newMetadataDocument();
			String cicId = makeFeatureAssemblyId(model);
			IXMLTextModelItem aRoot = CicXMLCore.getDefault().createItem(
					"assembly"); //$NON-NLS-1$
			aRoot.setAttributeValue("id", cicId); //$NON-NLS-1$
			aRoot.setAttributeValue("version", model.getFeatureJarIU() //$NON-NLS-1$
					.getEclipseContentVersion());
			_xml.addChild(aRoot);

			IXMLTextModelItem main = createDefaultMainSelector();
			aRoot.addChild(main);

			// Range with both ends inclusive at the jar IU version, e.g. 1.0.0 gives
			// [1.0.0,1.0.0], so only that exact unit matches.
			IXMLTextModelItem mainISE = createISE(makeFeatureSUId(model), model.getFeatureJarIU()
					.getEclipseContentVersion(), new VersionRange(model.getFeatureJarIU()
					.getVersion(), true, model.getFeatureJarIU().getVersion(), true).toString());
			aRoot.addChild(mainISE);

			IXMLTextModelItem mainIncSel = createSimpleIncludedSelector(getMainSelectorName(),
					getMainSelectorName());
			mainISE.addChild(mainIncSel);

			// handle bundles
			IBundleModel[] bundles = model.getRequiredBundles();

			// processedReqs holds the requirements met by bundles, so the later pass over all
			// group requirements skips them. topNLs maps a locale selector id to the selector
			// element already under the root, so each id is added only once. additionalFeatures
			// holds the NL feature groups already included.
			ArrayList/* <IP2Require> */processedReqs = new ArrayList(bundles.length);
			HashMap/* <String, IXMLTextModelItem> */topNLs = new HashMap();
			ArrayList/* <IFeatureGroupModel> */additionalFeatures = new ArrayList();

			for (int i = 0; i < bundles.length; i++) {
				IP2Require req = bundles[i].getRequirement();
				// A bundle with no requirement adds nothing and is not marked as processed.
				if (req != null) {
					IXMLTextModelItem ise = createISEForBundle(bundles[i], req, getMainSelectorName());
					aRoot.addChild(ise);

					// any locale selectors?
					String[] topNLSels = bundles[i].getLocaleSetSelectors();
					// Bundle locale selectors only get a root selector. Unlike the fragment case
					// below, no internalSelection is added to the main selector for them.
					for (int j = 0; j < topNLSels.length; j++) {
						IXMLTextModelItem nlSel = (IXMLTextModelItem) topNLs.get(topNLSels[j]);
						if (nlSel == null) {
							nlSel = createSelector(topNLSels[j]);
							aRoot.addChild(nlSel);
							topNLs.put(topNLSels[j], nlSel);
						}
					}

					// any fragments?
					IFragmentModel[] frags = bundles[i].getAssociatedFragments();
					for (int j = 0; j < frags.length; j++) {
						// Only NL fragments lead to a feature group. A group already included
						// through an earlier fragment is skipped whole.
						if (frags[j].getP2Unit().isNLFragment()) {
							// get the feature from it
							IFeatureGroupModel fragFeature = frags[j].getFeatureGroup();
							if (fragFeature != null && !additionalFeatures.contains(fragFeature)) {

								// selectors
								String[] nl = frags[j].getLocaleSetSelectors();
								// One included entity for the NL feature is added per locale
								// selector. Each maps the main selector to that locale, so a
								// fragment with locales "de" and "fr" adds two entities for the
								// same feature.
								if (nl != null && nl.length > 0) {
									for (int k = 0; k < nl.length; k++) {
										IXMLTextModelItem nlTop = (IXMLTextModelItem) topNLs
												.get(nl[k]);
										// The internalSelection is added only when this loop
										// creates the locale selector. If a bundle's locale list
										// already made it, the main selector doesn't select it.
										if (nlTop == null) {
											nlTop = createSelector(nl[k]);
											aRoot.addChild(nlTop);
											topNLs.put(nl[k], nlTop);
											IXMLTextModelItem intSel = CicXMLCore.getDefault()
													.createItem("internalSelection"); //$NON-NLS-1$
											intSel.setAttributeValue(
													"id", //$NON-NLS-1$
													nl[k]);
											main.addChild(intSel);
										}
										String name = fragFeature.getFeatureJarIU()
												.getEclipseContentId();
										// The NL feature is included by its jar content id and
										// version, with the default tolerance around that version.
										IXMLTextModelItem fragFeatISE = createIncludedSE(
												name,
												fragFeature.getFeatureJarIU()
														.getEclipseContentVersion(),
												VersionUtil
														.getDefaultTolerance(
																new Version(
																		fragFeature
																				.getFeatureJarIU()
																				.getEclipseContentVersion()))
														.toString());
										IXMLTextModelItem ffIncSel = createSimpleIncludedSelector(
												getMainSelectorName(), nl[k]);
										fragFeatISE.addChild(ffIncSel);
										aRoot.addChild(fragFeatISE);
										additionalFeatures.add(fragFeature);
									}
								}

							}
						}
					}

					processedReqs.add(req);
				}
			}

			// requirements not covered by a bundle: features become required
			// shareable entities, exact-version bundles are included directly

			IP2Require[] allReqs = model.getGroupIU().getRequiredIUs();
			for (int i = 0; i < allReqs.length; i++) {
				// List.contains relies on IP2Require equality to match requirements recorded in
				// the bundle loop.
				if (!processedReqs.contains(allReqs[i])) {
					// not fullfilled by a bundle, need to find it elsewhere
					String name = allReqs[i].getName();
					// skip the requirement on the feature jar IU itself
					if (!name.equals(model.getFeatureJarIU().getId())) {
						// A feature group requirement becomes a required shareable entity under
						// the main selector, keeping the requirement's version range.
						if (name.endsWith(FEATURE_GROUP)) {
							name = name.substring(0, name.length() - GROUP.length());
							IXMLTextModelItem rse = createRSE(name, allReqs[i].getRange().toString());
							main.addChild(rse);
							IXMLTextModelItem reqSel = createRequiredSelector(getMainSelectorName());
							rse.addChild(reqSel);
						} else {
							// Only an exact-version range lets a version be inferred. The bundle
							// is included anyway and a warning is recorded.
							if (canCreateISEForMissingReq(allReqs[i])) {
								IXMLTextModelItem ise = createISEForMissingBundle(allReqs[i],
										getMainSelectorName());
								aRoot.addChild(ise);
								IStatus warnMissing = new Status(IStatus.WARNING, "com.ibm.cic.dev.core", //$NON-NLS-1$
										Messages.bind("Missing Bundle: {0}:{1}.  Inferring version from requirement tolerance for includedShareableEntity in feature: {2}:{3}", new Object[] { allReqs[i].getName(), allReqs[i].getRange().toString(), model.getFeatureJarIU().getEclipseContentId(), model.getFeatureJarIU().getEclipseContentVersion() })); //$NON-NLS-1$
								addToStatus(warnMissing);							
							} else {
								// With the flag off this throws and aborts the whole transform.
								// With it on, the bundle is left out and a warning is kept.
								int sev = IStatus.ERROR; 
								if (fAllowMissingBundles)
									sev = IStatus.WARNING;
								IStatus missing = new Status(sev, "com.ibm.cic.dev.core", //$NON-NLS-1$
										Messages.bind("Missing Bundle: {0}:{1} for feature: {2}:{3}", new Object[] { name, allReqs[i].getRange().toString(), model.getGroupIU().getId(), model.getGroupIU().getVersionStr() })); //$NON-NLS-1$
								if (!fAllowMissingBundles)
									throw new CoreException(missing);
								addToStatus(missing);
							}
						}
					}
				}
			}

			// serialize
			String content = serializeModel(_xml);
			// File named from "<jarId>.feature" and the group IU's version.
			IContent c = toContent(content,
					makeFileName(cicId, model.getGroupIU().getEclipseContentVersion(), ASSEMBLY));
			return c;
		} finally {
			monitor.done();
		}
	}

	/**
	 * True when the range minimum equals its maximum, e.g. [2.0.0,2.0.0]. A range like
	 * [2.0.0,3.0.0) gives false. Inclusiveness of the ends is not checked.
	 */
	private boolean canCreateISEForMissingReq(IP2Require req) {
		VersionRange r = req.getRange();
		return r.getMinimum().equals(r.getMaximum());				
	}

	/**
	 * Same shape as createISEForBundle, but with no bundle model. The id is derived from the
	 * requirement name, and the version is the range maximum, which equals the minimum for callers
	 * that pass canCreateISEForMissingReq.
	 */
	private IXMLTextModelItem createISEForMissingBundle(IP2Require req, String selectorId) throws CoreException {
		
		IXMLTextModelItem selectionExp = null;

		String filter = req.getFilter();
		String bundleId = getBundleRefNameFromRequired(req.getName());
		// does it have a filter?
		if (filter != null && filter.trim().length() > 0) {
			IFilterParser parser = CicP2Model.getDefault().createFilterParser();
			IFilterNode filterAST = parser.parse(filter);
			FilterVisitor visitor = new FilterVisitor(selectorId);
			filterAST.acceptVisitor(visitor);
			selectionExp = visitor.getResults();
		}
		// create the SE if no results yet
		if (selectionExp == null) {
			selectionExp = CicXMLCore.getDefault().createItem(
					"selectedBy"); //$NON-NLS-1$
			selectionExp.setAttributeValue("id", selectorId); //$NON-NLS-1$

		}

		// the import creates the bundle include and selector
		IXMLTextModelItem ise = createIncludedSE(bundleId, req.getRange().getMaximum()
				.toString(), req.getRange().toString());
		// The includedSelector always targets the main selector name, whatever selectorId is
		// passed in.
		IXMLTextModelItem incSel = CicXMLCore.getDefault().createItem(
				"includedSelector"); //$NON-NLS-1$
		incSel.setAttributeValue("selectorId", //$NON-NLS-1$
				getMainSelectorName());
		incSel.addChild(selectionExp);
		ise.addChild(incSel);

		return ise;		
	}

	/**
	 * Includes a resolved bundle by its generated CIC id and bundle version. The requirement's
	 * range is the tolerance, and the p2 filter becomes the selection expression, combined with
	 * selectorId.
	 */
	private IXMLTextModelItem createISEForBundle(IBundleModel model, IP2Require req,
			String selectorId) throws CoreException {
		IXMLTextModelItem selectionExp = null;

		String filter = req.getFilter();
		// does it have a filter?
		if (filter != null && filter.trim().length() > 0) {
			IFilterParser parser = CicP2Model.getDefault().createFilterParser();
			IFilterNode filterAST = parser.parse(filter);
			FilterVisitor visitor = new FilterVisitor(selectorId);
			filterAST.acceptVisitor(visitor);
			selectionExp = visitor.getResults();
		}
		// create the SE if no results yet
		if (selectionExp == null) {
			selectionExp = CicXMLCore.getDefault().createItem(
					"selectedBy"); //$NON-NLS-1$
			selectionExp.setAttributeValue("id", selectorId); //$NON-NLS-1$

		}

		// the import creates the bundle include and selector
		IXMLTextModelItem ise = createIncludedSE(model.getGeneratedCicId(), model
				.getBundleVersionStr(), req.getRange().toString());
		IXMLTextModelItem incSel = CicXMLCore.getDefault().createItem(
				"includedSelector"); //$NON-NLS-1$
		incSel.setAttributeValue("selectorId", //$NON-NLS-1$
				getMainSelectorName());
		incSel.addChild(selectionExp);
		ise.addChild(incSel);

		return ise;
	}

	/**
	 * Writes an "su" element with id "<jarId>.feature.feature" and the jar version. It holds a
	 * main selector and the group IU, which is chosen by that selector.
	 */
	private IContent createFeatureSU(IFeatureGroupModel model, IP2MetadataSource[] metadata,
			IP2ArtifactSource[] artifacts, IProgressMonitor monitor) throws CoreException {
		try {
			IXMLModel _xml = CICDevCore.getDefault().newMetadataDocument();
			String cicId = makeFeatureSUId(model);
			IXMLTextModelItem suRoot = CicXMLCore.getDefault().createItem(
					"su"); //$NON-NLS-1$
			suRoot.setAttributeValue("id", cicId); //$NON-NLS-1$
			suRoot.setAttributeValue("version", model.getFeatureJarIU() //$NON-NLS-1$
					.getEclipseContentVersion());
			_xml.addChild(suRoot);

			IXMLTextModelItem main = createDefaultMainSelector();
			suRoot.addChild(main);

			IXMLTextModelItem iuItem = createP2EclipseIU(model.getGroupIU());
			suRoot.addChild(iuItem);

			IXMLTextModelItem selBy = CicXMLCore.getDefault().createItem(
					"selectedBy"); //$NON-NLS-1$
			selBy.setAttributeValue("id", getMainSelectorName()); //$NON-NLS-1$
			iuItem.addChild(selBy);

			// serialize
			String content = serializeModel(_xml);
			// The SU version attribute comes from the jar IU, but the file name uses the group
			// IU's version.
			IContent c = toContent(content, makeFileName(cicId, model.getGroupIU()
					.getEclipseContentVersion(), EXT));
			return c;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Builds an includedShareableEntity element with only id and version attributes.
	 */
	protected IXMLTextModelItem createISE(String id, String version, String tol) {
		IXMLTextModelItem _ise = CicXMLCore.getDefault().createItem(
				"includedShareableEntity"); //$NON-NLS-1$
		_ise.setAttributeValue("id", id); //$NON-NLS-1$
		_ise.setAttributeValue("version", version); //$NON-NLS-1$
		return _ise;
	}

	/**
	 * E.g. jar content id "a.b" gives "a.b.feature.feature", which differs from the assembly id
	 * "a.b.feature" and from the top assembly id "a.b".
	 */
	protected String makeFeatureSUId(IFeatureGroupModel model) {
		StringBuffer b = new StringBuffer(model.getFeatureJarIU().getEclipseContentId());
		b.append(FEATURE_FEATURE);
		return b.toString();
	}

	protected String makeFeatureAssemblyId(IFeatureGroupModel model) {
		StringBuffer b = new StringBuffer(model.getFeatureJarIU().getEclipseContentId());
		b.append(FEATURE);
		return b.toString();
	}

}
