/*
 * Index entry for content that owns selectors; the selectors are stored as children of the entry
 * and read back filtered from them.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IContentEntry;
import com.ibm.cic.dev.core.index.IDEntry;
import com.ibm.cic.dev.core.index.IIndexTypes;
import com.ibm.cic.dev.core.model.IAuthorContent;

import java.util.ArrayList;
import java.util.Iterator;

public class SelectorOwningIndexEntry extends ContentEntry implements IContentEntry {

	public SelectorOwningIndexEntry(IAuthorContent author, IXMLTextModelItem item) {
		super(author, item);
	}

	public void addSelector(IDEntry selector) {
		addChild(selector);
	}

	/**
	 * Returns every child of type SELECTOR in child order; each child must be an IDEntry for the
	 * cast to succeed.
	 */
	public IDEntry[] getLocalSelectors() {
		ArrayList pubs = new ArrayList(fChildren.size());
		for (Iterator iter = fChildren.iterator(); iter.hasNext();) {
			IDEntry next = (IDEntry) iter.next();
			if (next.isType(IIndexTypes.SELECTOR)) {
				pubs.add(next);
			}
		}
		IDEntry[] ret = new IDEntry[pubs.size()];
		ret = (IDEntry[]) pubs.toArray(ret);
		pubs.clear();
		pubs = null;
		return ret;
	}

	/**
	 * Like getLocalSelectors, but leaves out selectors that carry a private property; any value of
	 * that property, even an empty one, hides the selector.
	 */
	public IDEntry[] getPublicSelectors() {
		ArrayList pubs = new ArrayList(fChildren.size());
		for (Iterator iter = fChildren.iterator(); iter.hasNext();) {
			IDEntry next = (IDEntry) iter.next();
			if (next.isType(IIndexTypes.SELECTOR) && (next.getProperty("private") == null)) {
				pubs.add(next);
			}
		}
		IDEntry[] ret = new IDEntry[pubs.size()];
		ret = (IDEntry[]) pubs.toArray(ret);
		pubs.clear();
		pubs = null;
		return ret;
	}

}
