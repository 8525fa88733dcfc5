/*
 * Reads a feature element into its id, its selection id, and a name taken from its information
 * children. The display string is that name, or the id when no information child has a name.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IAuthorFeature;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

/**
 * Source item for a feature element of an offering or feature group: its id, selection id and the
 * name of its information child.
 */
public class SourceFeature extends XMLMappedAuthorItem implements IAuthorFeature {
	private String fId;
	private String fSelectionId;
	private String fName;

	public SourceFeature(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		fId = item.getAttributeValue("id"); //$NON-NLS-1$
		fSelectionId = item.getAttributeValue("selectionId"); //$NON-NLS-1$
		// Cleared first, so binding to an element without a named information child keeps no name
		// from an earlier element.
		fName = null;
		IXMLTextModelItem[] infos = item.getChildrenByName("information"); //$NON-NLS-1$
		// When several information children carry a name, the last one wins: names a then b leave
		// fName as b, and children without a name change nothing.
		for (int i = 0; i < infos.length; i++) {
			String name = infos[i].getAttributeValue("name"); //$NON-NLS-1$
			if (name != null)
				fName = name;
		}
		// A feature with id f and no named information child displays as f.
		setDisplayString(fName != null ? fName : fId);
	}

	@Override
	public byte getType() {
		return TYPE_FEATURE;
	}

	public String getId() {
		return fId;
	}

	public String getSelectionId() {
		return fSelectionId;
	}

	public String getName() {
		return fName;
	}

	/**
	 * Gives the same value as getId, so two features with equal ids share one identifier.
	 */
	public String getIdentifier() {
		return fId;
	}
}
