/*
 * Plain holder for an id-only reference: the target id and type, the source XML item, the name of
 * the id attribute and a marker severity.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IIDReferenceTo;

public class IDRefTo implements IIDReferenceTo {
	String fId;
	int fType;
	IXMLTextModelItem fItem;
	String fIdAttr;
	/**
	 * Severity stays 2 until setSeverity is called.
	 */
	int Severity = 2;

	public String getId() {
		return fId;
	}

	public int getTargetType() {
		return fType;
	}

	public IXMLTextModelItem getXMLItem() {
		return fItem;
	}

	public String getIdAttributeName() {
		return fIdAttr;
	}

	public int getSeverity() {
		return Severity;
	}

	/**
	 * 
	 * @param markerSevVal
	 *            a marker severity value
	 */
	public void setSeverity(int markerSevVal) {
		Severity = markerSevVal;
	}
}
