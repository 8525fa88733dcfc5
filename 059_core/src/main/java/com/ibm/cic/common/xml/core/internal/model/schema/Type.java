package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.model.schema.IReferencable;
import com.ibm.cic.common.xml.core.model.schema.ISchema;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Superclass for things like simple and complex types. A type is a definition for an element or attribute. It may simply restrict the
 * allowed value (SimpleType), or contain complex definitions of elements (@see ComplexType)
 * 
 */
public abstract class Type implements IReferencable {

	/**
	 * Name of the type, this establishes uniqueness.
	 */
	protected String fName;
	/**
	 * The namespace that this type references
	 */
	protected String fNameSpace;
	/**
	 * Reference name for referencing types
	 */
	protected String fRefName;
	/**
	 * The dom node this type was parsed from, null for dynamic types*/
	protected Element fNode;
	/**
	 * The schama this type belongs to.
	 */
	protected ISchema fSchema;

	protected boolean fForceMultiLine;

	/**
	 * Default constructor for dynamic types.
	 */
	public Type() {
	}

	/**
	 * Constructor for static types.
	 * 
	 * @param domNode
	 * @param schema
	 *            the schema this type belongs to.
	 */
	public Type(Element domNode, ISchema schema) {
		// Requires a non-null schema; a null one throws here.
		fNameSpace = schema.getNamespace();
		fNode = domNode;
		fSchema = schema;
		NamedNodeMap attrs = fNode.getAttributes();
		Node nameAttr = attrs.getNamedItem("name");
		if (nameAttr != null) {
			fName = nameAttr.getNodeValue();
			// Named types get a namespace-qualified reference, e.g. namespace "ns" and name "foo"
			// give "ns:foo".
			fRefName = fNameSpace + ":" + fName;
		} else {
			// Anonymous types fall back to toString(), which keeps their names distinct per object
			// but not stable across runs.
			fName = toString();
			fRefName = toString();
		}
	}

	@Override
	public String getReferenceName() {
		return fRefName;

	}

	/**
	 * Returns whether values of this type are edited as multi-line text
	 */
	public boolean isForcedMultiLine() {
		return fForceMultiLine;
	}

	/**
	 * Has no effect on StringType, which always reports multi-line.
	 */
	public void setForceMultiLine(boolean value) {
		this.fForceMultiLine = value;
	}
}
