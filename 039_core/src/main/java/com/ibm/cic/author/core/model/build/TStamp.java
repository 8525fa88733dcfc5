/*
 * Serializes as an empty Ant tstamp element, which makes Ant define the DSTAMP and TSTAMP
 * properties that ANTFactory's default timestamp property refers to.
 */
package com.ibm.cic.author.core.model.build;

import com.ibm.cic.author.core.model.IDOMSerializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TStamp implements IDOMSerializable {

	private static final String TSTAMP = "tstamp";

	/* (non-Javadoc)
	 * @see com.ibm.cic.author.core.model.IDOMSerializable#toElement(org.w3c.dom.Document)
	 */
	public Element toElement(Document document) {
		return document.createElement(TSTAMP);
	}
}
