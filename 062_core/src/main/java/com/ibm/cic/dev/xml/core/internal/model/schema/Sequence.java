/*
 * Models a schema sequence as a container type, leaving all construction to ContainerType and only
 * reporting its kind as TYPE_SEQUENCE.
 */
package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.xml.core.model.schema.ISequence;

import org.w3c.dom.Element;

/**
 * Sequence: one that groups constructs
 */
public class Sequence extends ContainerType implements ISequence {

	/**
	 * Constructor for Sequence
	 */
	public Sequence(Element domNode, ISchema schema) {
		super(domNode, schema);
	}

	public byte getType() {
		return TYPE_SEQUENCE;
	}

}
