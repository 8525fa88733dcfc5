package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.model.schema.IReferencable;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Base for schema types. The DOM constructor keeps the node and schema and derives the names; for
 * namespace "ns" and name="Foo", fName is "Foo" and fRefName is "ns:Foo". Without a name
 * attribute, both take the object's toString result, so each anonymous type gets its own reference
 * name. The multi-line flag starts false and changes only through setForceMultiLine.
 */
public abstract class Type implements IReferencable {

	protected ISchema fSchema;
	protected String   fNameSpace;
	protected String   fName;
	protected Element  fNode;	
	protected boolean fForceMultiLine;
	protected String fRefName;
	
	public Type() {
		super();
	}

	/**
	 * @param domNode
	 * @param schema
	 */
	public Type(Element domNode, ISchema schema) {
		super();
		fNameSpace = schema.getNamespace();
		fNode = domNode;
		fSchema = schema;
		NamedNodeMap attrs = fNode.getAttributes();
		Node nameNode = attrs.getNamedItem("name");
		if (nameNode != null) {
			fName = nameNode.getNodeValue();
			fRefName = fNameSpace +":"+fName;
		} else {
			fName = toString();
			fRefName = toString();
		}
	}
	
	public String getReferenceName(){
		return fRefName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.ISimpleType#isForcedMultiLine()
	 */
	public boolean isForcedMultiLine() {
		return fForceMultiLine;
	}

	public void setForceMultiLine(boolean value) {
		fForceMultiLine = value;
	}

}
