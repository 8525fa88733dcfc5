/*
 * Models a complex type whose child DOM elements are turned into schema objects by SchemaFactory
 * and sorted by kind. Choice, group and sequence go into the container list, attributes into this
 * class's attribute list and elements into the element list. A simple-content child contributes
 * its attributes, and an annotation child supplies the documentation and the forced multi-line
 * flag. Attribute lookups scan the list by name.
 */
package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.common.xml.core.model.schema.IComplexType;
import com.ibm.cic.common.xml.core.model.schema.IReferencable;
import com.ibm.cic.common.xml.core.model.schema.ISchema;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComplexType extends ContainerType implements IComplexType {

	
	private ArrayList fAttributes;
	
	
	public ComplexType(Element domNode, ISchema schema) {
		super(domNode, schema);
	}
	
	/**
	 * The ContainerType constructor calls this override before this class's field initializers
	 * run, which is why fAttributes is created here and not at its declaration. Unlike the base
	 * version, it reads no ref, minOccurs or maxOccurs, so a complex type never becomes a
	 * reference.
	 */
	protected void readContents() {
		fAttributes = new ArrayList();
		NodeList list = fNode.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				IReferencable ref = SchemaFactory.createType((Element) n, fSchema);
				if (ref != null) {
					switch (ref.getType()) {
					case TYPE_CHOICE: // fall through
					case TYPE_GROUP: // fall through
					case TYPE_SEQUENCE:
						fContainers.add(ref);
						break;
					case TYPE_ATTRIBUTE:
						// Direct attribute children are added without a duplicate check, unlike
						// those that come from simple content.
						fAttributes.add(ref);
						break;
					case TYPE_SIMPLECONTENT:
						SimpleContent content = (SimpleContent) ref;
						IAttributeDefinition[] attrs = content.getAttributes();
						for (IAttributeDefinition attr : attrs) {
							addAttribute(attr);
						}
						break;
					case TYPE_ELEMENT:
						fElements.add(ref);
						break;
					// An any child lands here and is only reported on stderr, whereas
					// ContainerType files it as a container.
					default:
						System.err.println("Unknown reference type. " + ref.getClass().getName());
					}
				} else {
					
					if ("annotation".equals(n.getNodeName())) {
						fDoc = XMLUtility.getDocumentation((Element) n);
						setForceMultiLine(XMLUtility.isForcedMultiline((Element) n));
					}
				}
			}
		}		
	}
	
	
	public byte getType() {
		return TYPE_COMPLEX;
	}
	
	
	/**
	 * Duplicates are detected with the attributes' equals.
	 */
	public void addAttribute(IAttributeDefinition attr) {
		if (!fAttributes.contains(attr)) {
			fAttributes.add(attr);
		}
	}
	
	public Iterator attributeIterator() {
		return fAttributes.iterator();
	}
	
	public IAttributeDefinition[] getAttributes() {
		IAttributeDefinition[] ret = new IAttributeDefinition[fAttributes.size()];
		return (IAttributeDefinition[]) fAttributes.toArray(ret);
	}
	
	public String getDocumentation() {
		return fDoc;
	}

	/**
	 * Returns the first attribute whose name equals the given one, or null when none matches.
	 */
	public IAttributeDefinition getAttribueDefinition(String name) {
		for (Iterator iter = fAttributes.iterator(); iter.hasNext(); ) {
			IAttributeDefinition attr = (IAttributeDefinition) iter.next();
			if (attr.getName().equals(name)) return attr;
		}
		return null;
	}

}
