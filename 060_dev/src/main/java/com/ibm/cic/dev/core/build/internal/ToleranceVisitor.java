/*
 * Implements an XML element visitor whose visit callback ignores each item and always returns
 * false.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

public class ToleranceVisitor implements IXMLElementVisitor {

	public boolean visit(IXMLTextModelItem item) {
		return false;
	}

}
