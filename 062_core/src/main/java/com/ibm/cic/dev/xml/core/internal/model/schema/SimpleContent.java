package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.model.schema.IAttributeContainer;
import com.ibm.cic.dev.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.dev.xml.core.model.schema.IReferencable;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class checks for the simple content in the schema.
 * Simple content has only text contents, with attributes taken from its
 * extension.
 */
public class SimpleContent extends Type implements IAttributeContainer {

	private String fBase;
	private ArrayList fAttrs;

	/**
	 * This method creates a SimpleContent object and also adds attributes
	 * to the simple content.
	 * 
	 * @param domNode org.w3c.dom.Element
	 */
	public SimpleContent(Element domNode, ISchema schema) {
		super(domNode, schema);
		fAttrs = new ArrayList();
		readContents();
	}
	
	/**
	 * This method reads the extension base and adds its attributes to
	 * the simple content.
	 *  
	 */
	protected void readContents() {
		// Every extension among the descendants is read; fBase keeps the last one's base.
		NodeList elements = fNode.getElementsByTagName("extension"); //$NON-NLS-1$
		for (int i = 0; i < elements.getLength(); i++) {
			Element extEl = (Element) elements.item(i);
			fBase = extEl.getAttribute("base"); //$NON-NLS-1$
			// get the types
			NodeList children = extEl.getChildNodes();
			for (int a = 0; a < children.getLength(); a++) {
				Node child = children.item(a);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					IReferencable type = SchemaFactory.createType((Element) child, fSchema);
					if (type != null && type.getType() == IReferencable.TYPE_ATTRIBUTE) {
						addAttribute((IAttributeDefinition) type);
					}
					// TODO: anyattribute!
				}
			}
		}
	}
	
	/**
	 * This method returns the schema object's type.
	 * 
	 * @return byte
	 */
	public byte getType() {
		return TYPE_SIMPLECONTENT;
	}
	
	/**
	 * This method adds one more attribute to the simpleContent object.
	 * 
	 * @param attr com.ibm.cic.dev.xml.core.model.schema.IAttributeDefinition
	 */
	public void addAttribute(IAttributeDefinition attr) {
		fAttrs.add(attr);
	}
	
	/**
	 * This method returns an iterator over the attributes.
	 * 
	 * @return Iterator
	 */
	public Iterator attributeIterator() {
		return fAttrs.iterator();
	}
	
	/**
	 * This method returns the attributes embedded in an element.
	 * 
	 * @return com.ibm.cic.dev.xml.core.model.schema.IAttributeDefinition[]
	 */
	public IAttributeDefinition[] getAttributes() {
		IAttributeDefinition[] ret = new IAttributeDefinition[fAttrs.size()];
		return (IAttributeDefinition[]) fAttrs.toArray(ret);
	}
	
	/**
	 * This method returns the base value.
	 * 
	 * @return java.lang.String
	 */
	public String getTypeBase(){
		return fBase;
	}

	/**
	 * This method returns the attribute of a particular name.
	 */
	public IAttributeDefinition getAttribueDefinition(String name) {
		Iterator iter = fAttrs.iterator();
		while(iter.hasNext()){
			IAttributeDefinition attr = (IAttributeDefinition) iter.next();
			// The first attribute with a matching name wins.
			if(attr.getName().equals(name))
				return attr;
		}
		return null;
	}
}
