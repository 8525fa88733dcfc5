/*
 * Mirrors an includedSelector element by caching its selectorId, which serves as the display
 * string, the selector id and the identifier.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.model.IncludedShareableEntitySelector;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IAuthorIncludedSelector;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

public class SourceIncludedSelector extends XMLMappedAuthorItem implements IAuthorIncludedSelector {
	String fSelId;

	public SourceIncludedSelector(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}

	/**
	 * Always returns null, because no underlying selector object is held.
	 */
	public IncludedShareableEntitySelector getIncludedSelector() {
		return null;
	}

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		fSelId = item.getAttributeValue("selectorId");//$NON-NLS-1$
		setDisplayString(fSelId);
	}

	@Override
	public byte getType() {
		return TYPE_INC_SELECTOR;
	}

	@Override
	public String getSelectorId() {
		return fSelId;
	}

	@Override
	public String getIdentifier() {
		return fSelId;
	}

}
