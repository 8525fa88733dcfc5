/*
 * Maps a requiredSelector element to a model item that keeps its selectorId attribute. That value
 * serves as its display string and is returned by both getId and getIdentifier.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorRequiredSelector;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

/**
 * Source item for a requiredSelector element, identified and displayed by its selectorId.
 */
public class SourceRequiredSelector extends XMLMappedAuthorItem implements IAuthorRequiredSelector {
	/**
	 * Null until setXMLTextModelItem has run.
	 */
	private String fSelId;

	public SourceRequiredSelector(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		// Read again on each binding, so the id matches the element bound most recently.
		fSelId = item.getAttributeValue("selectorId"); //$NON-NLS-1$
		setDisplayString(fSelId);
	}

	@Override
	public byte getType() {
		return TYPE_REQ_SELECTOR;
	}

	public String getId() {
		return fSelId;
	}

	public String getIdentifier() {
		return fSelId;
	}
}
