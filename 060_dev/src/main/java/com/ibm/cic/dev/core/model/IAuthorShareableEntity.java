package com.ibm.cic.dev.core.model;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

/**
 * A shareable entity (assembly or unit) of an authoring project.
 */
public interface IAuthorShareableEntity extends IAuthorContent {

	public IAuthorSelector[] getSelectors();

	public IAuthorSelector getSelector(String name);

	public void setXMLTextModelItem(IXMLTextModelItem item);
}
