/*
 * Container for a choice compositor; the ContainerType constructor does all child reading, and
 * this class only reports TYPE_CHOICE.
 */
package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.model.schema.IChoice;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;

import org.w3c.dom.Element;

public class Choice extends ContainerType implements IChoice {

	public Choice(Element domNode, ISchema schema) {
		super(domNode, schema);
	}

	@Override
	public byte getType() {
		return TYPE_CHOICE;
	}

}
