package com.ibm.cic.dev.core.model;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

/**
 * A feature group of an offering or assembly.
 */
public interface IAuthorFeatureGroup extends IAuthorItem {

	public String getName();

	public void setXMLTextModelItem(IXMLTextModelItem item);

}
