/*
 * Serializes an ANT tstamp task into a DOM document as a bare element with no attributes or
 * children.
 */
package com.ibm.cic.dev.core.model.ant;

import com.ibm.cic.dev.core.model.IDOMSerializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TStamp implements IDOMSerializable {

	private static final String TSTAMP = "tstamp"; //$NON-NLS-1$

	/**
	 * @see com.ibm.cic.dev.core.model.IDOMSerializable#toElement(org.w3c.dom.Document)
	 */
	public Element toElement(Document document) {
		// The new element is owned by the given document but not yet attached, so the caller must
		// append it.
		return document.createElement( TSTAMP );
	}

}
