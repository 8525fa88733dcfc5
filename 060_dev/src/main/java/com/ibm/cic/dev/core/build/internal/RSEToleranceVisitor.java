/*
 * Fills in a missing tolerance on requiredShareableEntity elements of an XML model, setting a null
 * or empty tolerance attribute to the range [0.0.0,0.0.0]; visit returns false for those elements
 * and for offering, iu and includedShareableEntity elements, and true for any other.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.dev.core.build.IStatusCollector;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

public class RSEToleranceVisitor extends BuildVisitor {

	public RSEToleranceVisitor(String currentFile, IStatusCollector collector) {
		super(currentFile, collector);
	}

	public boolean visit(IXMLTextModelItem item) {
		if ("requiredShareableEntity".equals(item.getName())) { //$NON-NLS-1$
			String tol = item.getAttributeValue("tolerance"); //$NON-NLS-1$
			if (shouldReplace(tol))
				item.setAttributeValue("tolerance", "[0.0.0,0.0.0]"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		} else if ("offering".equals(item.getName()) || //$NON-NLS-1$
				"iu".equals(item.getName()) || //$NON-NLS-1$
				"includedShareableEntity".equals(item.getName())) { //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * A tolerance that is present and non-empty, such as "[1.0.0,2.0.0)", is kept as it is.
	 */
	private boolean shouldReplace(String tolerance) {
		if (tolerance == null || tolerance.length() == 0)
			return true;
		return false;
	}
}
