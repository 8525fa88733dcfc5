package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IAssemblyEntry;
import com.ibm.cic.dev.core.index.IIndexTypes;
import com.ibm.cic.dev.core.model.IAuthorAssembly;

public class AssemblyIndexEntry extends SEIndexEntry implements IAssemblyEntry {

	/**
	 * The type is set after the superclass constructor, so TYPE_ASSEMBLY replaces any type set there.
	 */
	AssemblyIndexEntry(IAuthorAssembly assem, IXMLTextModelItem item) {
		super(assem, item);
		fType = IIndexTypes.TYPE_ASSEMBLY;
	}

	/**
	 * The cast relies on the constructor having received an IAuthorAssembly.
	 */
	public IAuthorAssembly getAssembly() {
		return (IAuthorAssembly) getShareableEntity();
	}

}
