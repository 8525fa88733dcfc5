/*
 * Extends bundle transformation for fragments. An NL fragment that lists locales gets an extra
 * "locales" selector, chosen when the "nl" value equals any of those locales. The base class's
 * selectors are added first.
 */
package com.ibm.cic.dev.p2.internal.model.xform;

import com.ibm.cic.dev.p2.ops.IBundleModel;
import com.ibm.cic.dev.p2.ops.IFragmentModel;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.p2.model.IFilterNode;

import org.eclipse.core.runtime.CoreException;

public class FragmentTransformer extends BundleTransformer {
	private static final String DEF_SELECTOR_LOCALES = "locales";//$NON-NLS-1$

	/**
	 * Returns the base class's main selector for the model, built from the model alone.
	 */
	protected IXMLTextModelItem createMainSelector(IBundleModel model, IFilterNode filter) {
		IXMLTextModelItem main = super.createMainSelector(model);
		return main;
	}

	protected void addAdditionalSelectors(IBundleModel model, IXMLTextModelItem rootElement)
			throws CoreException {
		super.addAdditionalSelectors(model, rootElement);

		// Only NL fragments whose model is an IFragmentModel get the locale selector. A null or
		// empty locale list adds nothing.
		if (model.getP2Unit().isNLFragment() && model instanceof IFragmentModel) {
			IFragmentModel fm = (IFragmentModel) model;
			String[] locs = fm.getLocales();

			if (locs != null && locs.length > 0) {
				IXMLTextModelItem _nlMain = CicXMLCore.getDefault().createItem(
						"selector"); //$NON-NLS-1$
				_nlMain.setAttributeValue("id", DEF_SELECTOR_LOCALES); //$NON-NLS-1$

				IXMLTextModelItem selExpr = null;

				// The selector is handed to addSelector before its selection children are added
				// below.
				addSelector(_nlMain);

				// multiple? make a selectedByExpression
				if (locs.length > 1) {
					IXMLTextModelItem selE = CicXMLCore.getDefault().createItem(
							"selectedByExpression"); //$NON-NLS-1$
					IXMLTextModelItem or = CicXMLCore.getDefault().createItem(
							"or"); //$NON-NLS-1$
					selE.addChild(or);
					_nlMain.addChild(selE);
					selExpr = or;
				} else {
					selExpr = _nlMain;
				}

				for (int i = 0; i < locs.length; i++) {
					IXMLTextModelItem nlSel = CicXMLCore.getDefault().createItem(
							"selectedBy"); //$NON-NLS-1$
					nlSel.setAttributeValue("id", //$NON-NLS-1$
							"nl"); //$NON-NLS-1$
					nlSel.setAttributeValue("value", locs[i]); //$NON-NLS-1$
					selExpr.addChild(nlSel);
				}
			}
		}

	}
}
