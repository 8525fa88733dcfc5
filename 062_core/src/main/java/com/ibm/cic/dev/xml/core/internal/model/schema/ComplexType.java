/*
 * Complex type whose readContents replaces the base version. Besides collecting element and
 * compositor children, it gathers attribute definitions, both direct ones and those carried by
 * simple content. Unlike the base version it reads no ref, minOccurs or maxOccurs, so the type
 * never becomes a reference and keeps the default multiplicity. Attribute lookups search the
 * collected list by name.
 */
package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.dev.xml.core.model.schema.IComplexType;
import com.ibm.cic.dev.xml.core.model.schema.IReferencable;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComplexType extends ContainerType implements IComplexType {
	/**
	 * Has no initializer because readContents runs from the superclass constructor; an initializer
	 * would run afterwards and discard the collected attributes.
	 */
	private ArrayList fAttributes; // Attribute objects

	public ComplexType(Element domNode, ISchema schema) {
		super(domNode, schema);
	}

	@Override
	protected void readContents() {
		fAttributes = new ArrayList();
		NodeList list = fNode.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				IReferencable ref = SchemaFactory.createType((Element) child,
						fSchema);
				if (ref != null) {
					switch (ref.getType()) {
					case TYPE_ATTRIBUTE:
						fAttributes.add(ref);
						break;
					// Merged through addAttribute, which skips attributes already present; direct
					// attributes above are added without that check.
					case TYPE_SIMPLECONTENT: // simple content carrying attributes
						SimpleContent content = (SimpleContent) ref;
						IAttributeDefinition[] attrs = content.getAttributes();
						for (int j = 0; j < attrs.length; j++) {
							addAttribute(attrs[j]);
						}

						break;
					case TYPE_CHOICE:
					case TYPE_GROUP:
					case TYPE_SEQUENCE:
						fContainers.add(ref);
						break;
					// Element children are stored without setParent being called, unlike in
					// ContainerType.readContents.
					case TYPE_ELEMENT:
						fElements.add(ref);
						break;
					default:
						System.err.println("Unknown reference type. " //$NON-NLS-1$
								+ ref.getClass().getName());
						break;
					}
				} else {
					// A child that SchemaFactory does not turn into a type is checked for an
					// annotation, which supplies both the documentation and the forced multi-line
					// flag.
					if ("annotation".equals(child.getNodeName())) {
						fDoc = XMLUtility.getDocumentation((Element) child);
						setForceMultiLine(XMLUtility
								.isForcedMultiline((Element) child));
					}
				}
			}
		}

	}

	@Override
	public byte getType() {
		return TYPE_COMPLEX;
	}

	public void addAttribute(IAttributeDefinition attr) {
		if (!fAttributes.contains(attr)) {
			fAttributes.add(attr);
		}
	}

	@Override
	public Iterator attributeIterator() {
		return fAttributes.iterator();
	}

	@Override
	public IAttributeDefinition[] getAttributes() {
		IAttributeDefinition[] ret = new IAttributeDefinition[fAttributes
				.size()];
		return (IAttributeDefinition[]) fAttributes.toArray(ret);
	}

	@Override
	public String getDocumentation() {
		return fDoc;
	}

	@Override
	public IAttributeDefinition getAttribueDefinition(String name) {
		// Returns the first attribute whose name equals name, or null when none matches or the
		// list is empty.
		Iterator iter = fAttributes.iterator();
		IAttributeDefinition attr;
		do {
			if (!iter.hasNext()) {
				return null;
			}
			attr = (IAttributeDefinition) iter.next();
		} while (!attr.getName().equals(name));
		return attr;
	}

}
