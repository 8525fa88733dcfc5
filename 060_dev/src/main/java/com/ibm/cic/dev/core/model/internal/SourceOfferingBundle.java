/*
 * Maps an offeringBundle element to a model item whose display string is the element's id
 * attribute. It keeps no state of its own.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

/**
 * Source item for an offeringBundle element of an offering, displayed by its id.
 */
public class SourceOfferingBundle extends XMLMappedAuthorItem {

	public SourceOfferingBundle(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		// Set after the superclass binding, so the label follows the newly bound element; a
		// missing id is passed on as returned.
		setDisplayString(item.getAttributeValue("id")); //$NON-NLS-1$
	}

	@Override
	public byte getType() {
		return TYPE_OFFERING_BUNDLE;
	}
}
