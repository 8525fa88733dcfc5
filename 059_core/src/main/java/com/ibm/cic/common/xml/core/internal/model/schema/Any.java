/*
 * Schema wildcard node that holds no element definitions: adds are ignored, lookups return null or
 * empty arrays, the child count is 0 and the type tag is TYPE_ANY.
 */
package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.model.schema.IAny;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.ISchema;

import org.w3c.dom.Element;

public class Any extends Type implements IAny {

	public Any(Element element, ISchema schema) {
		super(element, schema);
	}

	public void addElement(IElementDefinition element) {
		
	}

	public int getChildElementCount() {
		return 0;
	}

	public IElementDefinition getElementByName(String name) {
		return null;
	}

	public IElementDefinition[] getElements() {
		return new IElementDefinition[0];
	}
	
	public IElementDefinition[] getLocalElements() {
		return new IElementDefinition[0];
	}

	/**
	 * A new Multiplicity is built on every call, so a caller that changes the returned object does
	 * not affect later results.
	 */
	public Multiplicity getMultiplicity() {
		return new Multiplicity(0, 1, true);
	}


	public String getTypeName() {
		return null;
	}

	public boolean isReference() {
		return false;
	}
	public byte getType() {
		return TYPE_ANY;
	}

}
