package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IAuthorInternalSelection;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

/**
 * Model item for an internalSelection element, identified by its selectorId attribute (the selector it selects).
 */
public class SourceInternalSelection extends XMLMappedAuthorItem implements IAuthorInternalSelection {

	public SourceInternalSelection(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}

	private String fSelId;

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		fSelId = item.getAttributeValue("selectorId"); //$NON-NLS-1$
		// A missing selectorId gives an empty label, but getSelectorId still returns null.
		if (fSelId != null) {
			setDisplayString(fSelId);
		} else {
			setDisplayString(""); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorInternalSelection#getSelectorId()
	 */
	@Override
	public String getSelectorId() {
		return fSelId;
	}

	@Override
	public byte getType() {
		return TYPE_INTERNAL_SELECTION;
	}

}
