/*
 * Container for the schema choice construct that inherits all reading and lookup from
 * ContainerType and only reports TYPE_CHOICE.
 */
package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.model.schema.IChoice;
import com.ibm.cic.common.xml.core.model.schema.ISchema;

import org.w3c.dom.Element;

public class Choice extends ContainerType implements IChoice {

	public Choice(Element domNode, ISchema schema) {
		super(domNode, schema);
	}
	public byte getType() {
		return TYPE_CHOICE;
	}

}
