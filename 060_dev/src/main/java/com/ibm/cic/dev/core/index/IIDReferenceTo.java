/*
 * Reference from an XML item to an id. It records the target type, the name of the attribute that
 * holds the id, and a severity that can be changed after creation.
 */
package com.ibm.cic.dev.core.index;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

public interface IIDReferenceTo {

	String getId();
	
	int getTargetType();
	
	IXMLTextModelItem getXMLItem();
	
	String getIdAttributeName();

	int getSeverity();
	
	void setSeverity(int severity);
}
