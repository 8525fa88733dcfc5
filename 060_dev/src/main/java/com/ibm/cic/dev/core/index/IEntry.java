package com.ibm.cic.dev.core.index;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

/**
 * An entry of an index: its type bits (IIndexTypes), properties and the XML element it comes from.
 */
public interface IEntry {

	int getType();

	/** Whether every bit of the type is set in this entry's type. */
	boolean isType(int type);

	void addProperty(String name, Object value);

	Object getProperty(String name);

	IXMLTextModelItem getXMLItem();
}
