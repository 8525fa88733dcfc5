/*
 * Base index entry that holds a type bitmask, the source XML item and a map of named properties.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IEntry;

import java.util.HashMap;

public class Entry implements IEntry {
	int fType;
	private HashMap fProps = new HashMap();
	IXMLTextModelItem fItem;

	Entry(IXMLTextModelItem item) {
		fItem = item;
	}
	
	public Entry(int type, IXMLTextModelItem item) {
		this(item);
		this.fType = type;
		fItem = item;
	}

	public int getType() {
		return fType;
	}

	public boolean isType(int type) {
		// Every bit of type must be set in fType. For example, fType 6 passes type 2 but fails
		// type 1, and type 0 always passes.
		if ((fType & type) == type) { 
			return true;
		}
		return false;
	}
	
	public void addProperty(String name, Object value) {
		fProps.put(name, value);
	}

	public Object getProperty(String name) {
		return fProps.get(name);
	}
	
	public IXMLTextModelItem getXMLItem() {
		return fItem;
	}

}
