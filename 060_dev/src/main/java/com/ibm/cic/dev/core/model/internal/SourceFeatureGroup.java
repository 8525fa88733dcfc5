/*
 * Builds a tree of authored items from a feature group XML element. Each feature child becomes a
 * SourceFeature and each nested featureGroup becomes another SourceFeatureGroup, set up
 * recursively. The information child supplies the group's name, which becomes the display string.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IAuthorFeatureGroup;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

/**
 *  represents a feature group
 */
public class SourceFeatureGroup extends XMLMappedAuthorItem implements IAuthorFeatureGroup {
	String fName;
	public SourceFeatureGroup(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}
	public String getName() {
		return fName;
	}
	
	
	
	/**
	 * Children are created with no comparator. If several information elements carry a name, the
	 * last one wins; one without a name keeps the earlier name.
	 */
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		IXMLTextModelItem[] items = item.getChildren();
		for (int i = 0; i < items.length; i++) {
			if ("feature".equals(items[i].getName())) { //$NON-NLS-1$
				SourceFeature feat = new SourceFeature(getCICProject(), this, null);
				feat.setXMLTextModelItem(items[i]);
				addChild(feat);
			} else if ("featureGroup".equals(items[i].getName())) { //$NON-NLS-1$
				SourceFeatureGroup group = new SourceFeatureGroup(getCICProject(), this, null);
				group.setXMLTextModelItem(items[i]);
				addChild(group);
			} else if("information".equals(items[i].getName())){ //$NON-NLS-1$
				String name = items[i].getAttributeValue("name"); //$NON-NLS-1$
				if(name != null){
					fName = name;
				}
			}
		}
		// An empty or missing name falls back to the literal "featureGroup".
		if(fName != null && fName.length() > 0){
		    setDisplayString(fName);
		} else {
		    setDisplayString("featureGroup"); //$NON-NLS-1$
		}
	}

	public byte getType() {
		return TYPE_FEATUREGROUP;
	}
}
