/*
 * Static helpers that climb parent links: one finds the nearest ancestor with a given element
 * name, one finds the top of an XML model tree, and one finds the nearest author item that is an
 * IAuthorContent.
 */
package com.ibm.cic.dev.core.internal.rules;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorItem;

public class ModelNavUtility {
	
	/**
	 * The search starts at from itself, so an item whose own name matches is returned; a null from
	 * or no match gives null, and name must be non-null.
	 */
	public static IXMLTextModelItem getNamedParent(String name, IXMLTextModelItem from) {
		IXMLTextModelItem curr = from;
		while (curr != null) {
			if (name.equals(curr.getName()))
				return curr;
			curr = curr.getParent();
		}
		
		return null;
	}
	
	/**
	 * from must be non-null; an item with no parent is its own root.
	 */
	public static IXMLTextModelItem getRoot(IXMLTextModelItem from) {
		IXMLTextModelItem curr = from;
		while (curr.getParent() != null) {
			curr = curr.getParent();
		}
		return curr;
	}

	/**
	 * item itself is tested first; null when no item in the chain is content.
	 */
	public static IAuthorContent toContent(IAuthorItem item) {
		IAuthorItem curr = item;
		while (curr != null) {
			if (curr instanceof IAuthorContent) {
				return (IAuthorContent) curr;
			}
			curr = curr.getParent();
		}
		return null;
	}
}
