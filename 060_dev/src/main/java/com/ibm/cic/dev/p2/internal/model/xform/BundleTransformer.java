/*
 * Turns one bundle model into a single CIC shareable-unit content. transform sets up the metadata
 * document and "su" root, adds the main selector, an optional "filter" selector and
 * required-bundle entries, then adds the iu whose selection expression refers to every collected
 * selector. It then serializes, parses the text back through toContent and returns the result. The
 * per-run tree lives in fields shared across these protected steps; transform never clears them,
 * so reset must run between bundles or selectors from earlier runs stay in fSelectors.
 */
package com.ibm.cic.dev.p2.internal.model.xform;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.p2.internal.Messages;
import com.ibm.cic.dev.p2.ops.IBundleModel;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.p2.model.CicP2Model;
import com.ibm.cic.p2.model.IFilterNode;
import com.ibm.cic.p2.model.IP2ArtifactSource;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Require;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Generates contents for bundles (plugins and fragments)
 *
 *
 */
public class BundleTransformer extends BaseTransformer implements IBundleTransformer {

	private static final String DEF_FILTER_SELECTOR = "filter"; //$NON-NLS-1$
	protected IXMLTextModelItem fMainSelector;
	protected IXMLTextModelItem fRootMetaElement;
	protected IXMLTextModelItem fMainIU;
	protected IXMLModel fModel;

	/**
	 * Selector ids mapped to selector items
	 */
	protected HashMap fSelectors = new HashMap();

	/**
	 * The content id is the unit's Eclipse content id plus ".bundle", so "org.foo" becomes
	 * "org.foo.bundle". It is used as the generated CIC id, the root id and the base of the file
	 * name.
	 */
	protected String getContentId(IBundleModel model) {
		return getBundleRefNameFromRequired(model.getP2Unit().getEclipseContentId());
	}

	/**
	 * Keys the map by the selector's id. A second selector with the same id replaces the map
	 * entry, but both stay as children of the root. fRootMetaElement must already exist.
	 */
	protected void addSelector(IXMLTextModelItem selector) {
		fSelectors.put(selector.getAttributeValue("id"), selector); //$NON-NLS-1$
		fRootMetaElement.addChild(selector);
	}

	/**
	 * Generates plug-in IU
	 * 
	 * @param bundleModel Bundle or Fragment model
	 * @param meta Metadata, like default features, branding, etc...
	 * @param artifacts Artifact list, like OSGI bundle and blob files
	 * @param monitor Progress monitor
	 * @return A list of generated contents
	 */
	public IContent[] transform(IBundleModel bundleModel,
			IP2MetadataSource[] meta, IP2ArtifactSource[] artifacts,
			IProgressMonitor monitor) throws CoreException {
		monitor.beginTask(Messages.bind(
				Messages.BundleTransformer_generating,
				bundleModel.getP2Unit().getId()), 5);
		try {

			String cicId = getContentId(bundleModel);
			bundleModel.setGeneratedCicId(cicId);

			// The order matters: the root must exist before addSelector, and every selector must
			// be registered before createP2CicIU, because the iu's selection expression is built
			// from fSelectors at that moment.
			fModel = CICDevCore.getDefault().newMetadataDocument();
			fRootMetaElement = createRootElement(bundleModel);
			fModel.addChild(fRootMetaElement);
			fMainSelector = createMainSelector(bundleModel);
			addSelector(fMainSelector);

			addAdditionalSelectors(bundleModel, fRootMetaElement);
			addRequiredBundles(bundleModel.getP2Unit(), fMainSelector);

			fMainIU = createP2CicIU(bundleModel);
			fRootMetaElement.addChild(fMainIU);

			preTransform(fModel, bundleModel);

			String contentStr = serializeModel(fModel);

			postTransform(contentStr, bundleModel);

			// The file name is "<cicId>_<version>.su", so id "org.foo.bundle" at version "1.0.0"
			// gives "org.foo.bundle_1.0.0.su".
			IContent content = toContent(contentStr, makePluginSuName(cicId,
					bundleModel.getP2Unit().getEclipseContentVersion()));

			postContentConversion(content, bundleModel);

			return new IContent[] { content };
		} finally {
			monitor.done();
		}
	}

	/**
	 * Hook that runs after the tree is complete and before serialization; it does nothing here,
	 * and subclasses can still change the model.
	 */
	protected void preTransform(IXMLModel model, IBundleModel bundleModel) {
	}

	/**
	 * Hook that receives the serialized text before parsing; it does nothing here.
	 */
	protected void postTransform(String theContent, IBundleModel bundleModel) {
	}

	protected void postContentConversion(IContent content,
			IBundleModel bundleModel) {
	}

	protected IXMLTextModelItem createP2CicIU(IBundleModel model)
			throws CoreException {
		IXMLTextModelItem iuItem = createP2EclipseIU(model.getP2Unit());

		IXMLTextModelItem selExpr = createMainIUSelectionExpression(model);
		iuItem.addChild(selExpr);

		return iuItem;
	}

	protected IXMLTextModelItem createMainIUSelectionExpression(
			IBundleModel model) throws CoreException {
		IXMLTextModelItem selExpr;
		IXMLTextModelItem _and;

		// With only the main selector this yields a single selectedBy id="main". With a filter
		// selector as well it yields selectedByExpression/and holding one selectedBy per selector,
		// in HashMap order, which is unspecified.
		if (fSelectors.size() == 1) {
			IXMLTextModelItem item = CicXMLCore.getDefault().createItem(
					"selectedBy"); //$NON-NLS-1$
			IXMLTextModelItem sel = (IXMLTextModelItem) fSelectors.values()
					.iterator().next();
			item.setAttributeValue("id", sel //$NON-NLS-1$
					.getAttributeValue("id")); //$NON-NLS-1$
			return item;
		} else if (fSelectors.size() > 1) {
			selExpr = CicXMLCore.getDefault().createItem(
					"selectedByExpression"); //$NON-NLS-1$
			_and = CicXMLCore.getDefault().createItem("and"); //$NON-NLS-1$
			selExpr.addChild(_and);

			Iterator iter = fSelectors.values().iterator();
			while (iter.hasNext()) {
				IXMLTextModelItem selector = (IXMLTextModelItem) iter.next();

				IXMLTextModelItem selBy = CicXMLCore.getDefault().createItem(
						"selectedBy"); //$NON-NLS-1$
				_and.addChild(selBy);

				selBy.setAttributeValue("id", selector //$NON-NLS-1$
						.getAttributeValue("id")); //$NON-NLS-1$
			}

			return selExpr;
		} else {
			// No registered selector means the iu could never be selected, so this fails with the
			// bundle id in the message.
			throw new CoreException(new Status(IStatus.ERROR,
					"com.ibm.cic.dev.core", Messages.bind( //$NON-NLS-1$
							Messages.BundleTransformer_errNoSelectors, model.getBundleId())));
		}
	}

	protected void addRequiredBundles(IP2InstallUnit unit,
			IXMLTextModelItem selector) {
		IP2Require[] reqs = unit.getRequiredBundles();
		for (int i = 0; i < reqs.length; i++) {
			// Each required bundle becomes a requiredShareableEntity named "<name>.bundle" whose
			// tolerance is the require range's string form. It gets a requiredSelector child
			// naming the main selector and is placed under the given selector.
			IXMLTextModelItem rse = createRSE(getBundleRefNameFromRequired(reqs[i].getName()),reqs[i].getRange().toString());

			IXMLTextModelItem rSel = createRequiredSelector(getMainSelectorName());
			
			rse.addChild(rSel);
			selector.addChild(rse);
		}
	}

	protected IXMLTextModelItem createRootElement(IBundleModel model) {
		IXMLTextModelItem ret = CicXMLCore.getDefault().createItem(
				"su"); //$NON-NLS-1$

		ret.setAttributeValue("id", getContentId(model)); //$NON-NLS-1$
		ret.setAttributeValue("version", model.getP2Unit() //$NON-NLS-1$
				.getEclipseContentVersion());
		// iuCount comes from getIUCount, which is 1 here and can be overridden.
		ret.setAttributeValue("iuCount", //$NON-NLS-1$
				String.valueOf(getIUCount(model)));

		return ret;
	}

	protected IXMLTextModelItem createMainSelector(IBundleModel model) {
		return createDefaultMainSelector();
	}

	protected void addAdditionalSelectors(IBundleModel model, IXMLTextModelItem rootElement) throws CoreException {
		
		String filter = model.getP2Unit().getFilter();
        // A null or blank filter adds no selector, leaving the main selector alone.
        if (filter != null && filter.trim().length() > 0) {

    		IFilterNode node = 	CicP2Model.getDefault().createFilterParser().parse(filter);
    		FilterVisitor v = new FilterVisitor();
    		node.acceptVisitor(v);
    		
    		IXMLTextModelItem expr = v.getResults();
    		// The filter selector is added only when the visitor produced an expression.
    		if (expr != null) {
    		
	    		IXMLTextModelItem selector = CicXMLCore.getDefault().createItem("selector"); //$NON-NLS-1$
	    		selector.setAttributeValue("id", DEF_FILTER_SELECTOR); //$NON-NLS-1$
	    		selector.addChild(expr);
	    		addSelector(selector);
    		}
        }
	}
	
	protected int getIUCount(IBundleModel model) {
		return 1;
	}

	/**
	 * Clears the per-run tree and the selector map before creating a fresh status, so the next
	 * transform starts empty.
	 */
	protected void reset() {
		fMainIU = null;
		fModel = null;
		fMainSelector = null;
		fRootMetaElement = null;
		fSelectors.clear();
		super.reset();
	}

}
