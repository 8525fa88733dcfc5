/*
 * Container for the schema group construct that inherits all reading and lookup from ContainerType
 * and only reports TYPE_GROUP.
 */
package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.model.schema.IGroup;
import com.ibm.cic.common.xml.core.model.schema.ISchema;

import org.w3c.dom.Element;

public class Group extends ContainerType implements IGroup {

	public Group(Element node, ISchema schema) {
		super(node, schema);
	}

	public byte getType() {
		return TYPE_GROUP;
	}

	
			
}
