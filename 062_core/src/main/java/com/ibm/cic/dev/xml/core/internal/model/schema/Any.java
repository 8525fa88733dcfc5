/*
 * Schema wildcard type that reports TYPE_ANY and holds no element definitions: additions are
 * ignored, lookups return null, counts are zero and arrays are empty.
 */
package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.model.schema.IAny;
import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;

import org.w3c.dom.Element;

public class Any extends Type implements IAny {

	public Any(Element element, ISchema schema) {
		super(element, schema);
	}

	@Override
	public void addElement(IElementDefinition element) {
	}

	@Override
	public int getChildElementCount() {
		return 0;
	}

	@Override
	public IElementDefinition getElementByName(String name) {
		return null;
	}

	@Override
	public IElementDefinition[] getElements() {
		return new IElementDefinition[0];
	}

	@Override
	public IElementDefinition[] getLocalElements() {
		return new IElementDefinition[0];
	}

	@Override
	public Multiplicity getMultiplicity() {
		// A new object on each call, with a minimum of 0 and a maximum of 1.
		return new Multiplicity(0, 1, true);
	}

	@Override
	public String getTypeName() {
		return null;
	}

	@Override
	public boolean isReference() {
		return false;
	}


	@Override
	public byte getType() {
		return TYPE_ANY;
	}


}
