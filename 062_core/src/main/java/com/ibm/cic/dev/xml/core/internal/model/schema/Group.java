/*
 * Container for a group compositor; the ContainerType constructor does all child reading, and this
 * class only reports TYPE_GROUP.
 */
package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.model.schema.IGroup;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;

import org.w3c.dom.Element;

public class Group extends ContainerType implements IGroup {

	public Group(Element node, ISchema schema) {
		super(node, schema);
	}

	@Override
	public byte getType() {
		return TYPE_GROUP;
	}

}
