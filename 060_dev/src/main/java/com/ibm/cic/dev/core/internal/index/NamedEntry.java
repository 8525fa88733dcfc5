/*
 * An entry with a string id, on which both matching and validity depend.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IDEntry;

public class NamedEntry extends Entry implements IDEntry {
	String fId;

	NamedEntry(IXMLTextModelItem item) {
		super(item);
	}
	
	public NamedEntry(String id, int type, IXMLTextModelItem item) {
		super(type, item);
		fId = id;
	}

	public String getId() {
		return fId;
	}
	
	public void setId(String id) {
		fId = id;
	}
	
	/**
	 * Compares with equals. A null argument never matches, even when fId is also null.
	 */
	public boolean matches(String id) {
		if (id != null) {
			return id.equals(fId);
		}
		return false;
	}
	
	public boolean isValid() {
		if (fId != null)
			return true;
		return false;
	}

}
