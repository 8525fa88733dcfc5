package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.ISequence;

import org.w3c.dom.Element;

/**
 * Implmentation of the ISequence interface
 * 
 * @see ISequence
 *
 */
public class Sequence extends ContainerType implements ISequence{

	/**
	 * Constructor for Sequence.
	 * @param domNode
	 * @param schema
	 */
	public Sequence(Element domNode, ISchema schema) {
		super(domNode,schema);
	}

	/**
	 * Returns this object's type.
	 * 
	 * @return a byte primitive identifying the sequence type
	 */
	public byte getType() {
		// The code 5 identifies a sequence among the container type bytes; it must stay distinct
		// from the codes returned by the other types.
		return TYPE_SEQUENCE;
	}
}
