package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorP2Reference;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

/**
 * Source item for a p2Unit element of a p2Eclipse installable unit: a feature when its id names a
 * feature group or feature jar, else a bundle.
 */
public class AuthorP2Reference extends XMLMappedAuthorItem implements IAuthorP2Reference {
	private String fId;
	private String fVer;

	public AuthorP2Reference(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		fId = item.getAttributeValue("id"); //$NON-NLS-1$
		fVer = item.getAttributeValue("version"); //$NON-NLS-1$
		setDisplayString(ModelUtility.formatDisplayString(fId, fVer));
	}

	@Override
	public byte getType() {
		return TYPE_P2_REFERENCE;
	}

	public String getId() {
		return fId;
	}

	public String getVersionStr() {
		return fVer;
	}

	public byte getRefType() {
		if (fId == null)
			return REF_UNKNOWN;
		if (fId.endsWith(".feature.group") || fId.endsWith(".feature.jar")) //$NON-NLS-1$ //$NON-NLS-2$
			return REF_FEATURE;
		return REF_BUNDLE;
	}
}
