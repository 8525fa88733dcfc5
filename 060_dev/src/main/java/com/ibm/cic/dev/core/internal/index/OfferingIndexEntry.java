/*
 * Content entry for an offering, typed as TYPE_OFFERING, that also holds a reference to its
 * assembly.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IIDVersionRefTo;
import com.ibm.cic.dev.core.index.IIndexTypes;
import com.ibm.cic.dev.core.index.IOfferingEntry;
import com.ibm.cic.dev.core.model.IAuthorOffering;

public class OfferingIndexEntry extends ContentEntry implements IOfferingEntry {
	/**
	 * The field is package-private and has no setter, so getAssembly returns null until code in
	 * this package assigns it.
	 */
	IIDVersionRefTo fAssemblyRef;

	OfferingIndexEntry(IAuthorOffering offering, IXMLTextModelItem item) {
		super(offering, item);
		// Set after the superclass constructor, so TYPE_OFFERING replaces any type set there.
		fType = IIndexTypes.TYPE_OFFERING;
	}

	public IIDVersionRefTo getAssembly() {
		return fAssemblyRef;
	}

	public IAuthorOffering getOffering() {
		return (IAuthorOffering) getContent();
	}

}
