/*
 * Extends AuthorItem with a link to an XML text model item. That item adds its own error and
 * warning state and is returned through getAdapter. Setting the item also runs checkXMLForData on
 * it.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

public abstract class XMLMappedAuthorItem extends AuthorItem {

	protected IXMLTextModelItem fItem;
	
	public XMLMappedAuthorItem(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}
	
	/**
	 * checkXMLForData runs after fItem is assigned, so it can also reach the new item through the
	 * field.
	 */
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		this.fItem = item;
		checkXMLForData(item);
	}
	
	@Override
	public boolean hasErrors() {
		// The XML item's own flag wins. With no item, or an item that has no problem, the
		// superclass decides.
		if (fItem != null && fItem.hasError()) {
			return true;
		}
		return super.hasErrors();

	}
	
	@Override
	public boolean hasWarnings() {
		if (fItem != null && fItem.hasWarning()) {
			return true;
		}
		return super.hasWarnings();
	}
	
	public IXMLTextModelItem getXMLTextModelItem() {
		return fItem;
	}
	
	public Object getAdapter(Class adapter) {
		if (IXMLTextModelItem.class.equals(adapter)) {
			return fItem;
		} else {
			return super.getAdapter(adapter);
		}
	}
	
}
