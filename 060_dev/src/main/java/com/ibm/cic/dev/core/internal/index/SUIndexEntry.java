/*
 * Shareable-entity entry for an SU that returns its stored content cast to IAuthorSU and keeps the
 * type set by its superclasses.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.ISUEntry;
import com.ibm.cic.dev.core.model.IAuthorSU;

public class SUIndexEntry extends SEIndexEntry implements ISUEntry {

	public SUIndexEntry(IAuthorSU su, IXMLTextModelItem item) {
		super(su, item);
	}

	public IAuthorSU getSU() {
	    return (IAuthorSU) getShareableEntity();
	}

}
