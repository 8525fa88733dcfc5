/*
 * Models an element declaration and hands structural queries to its type. readContents picks the
 * type source in this order: a type attribute, whose name is kept for lookup later; a ref
 * attribute, looked up at once, which also copies the referenced element's name; or the first
 * child element that SchemaFactory turns into a schema object. Element, attribute and container
 * queries go through getElementType and give null, empty or zero results when the type is not a
 * matching container. Equality and hashing depend only on the element name.
 */
package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.xml.core.model.schema.IAttributeContainer;
import com.ibm.cic.common.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.common.xml.core.model.schema.IContainerContainer;
import com.ibm.cic.common.xml.core.model.schema.IElementContainer;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.IReferencable;
import com.ibm.cic.common.xml.core.model.schema.ISchema;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementDefinition extends Type implements IElementDefinition {

	
	private IReferencable fType;
	private String fRefTypeName;
	/**
	 * Set by the containing ContainerType when it reads this element.
	 */
	private IElementContainer fParent;
	private final Multiplicity fMulti = new Multiplicity();
	
	
	
	
	public ElementDefinition(Element domNode, ISchema schema) {
		super(domNode, schema);
		readContents();
	}

	
	public void setParent(IElementContainer container) {
		this.fParent = container;
	}
	public IElementContainer getParent() {
		return this.fParent;
	}
	/**
	 * DOM returns "" for an absent attribute, so fRefTypeName is empty rather than null without a
	 * ref. When both type and ref are present, the type name overwrites the ref, and <element
	 * type="t"/> stores "t" with the lookup deferred.
	 */
	private void readContents() {
		String min = fNode.getAttribute("minOccurs");
		String max = fNode.getAttribute("maxOccurs");
		fMulti.setMax(max);
		fMulti.setMin(min);
		String type = fNode.getAttribute("type");
		fRefTypeName = fNode.getAttribute("ref");
		if (!XMLUtility.isEmpty(type)) {
			fRefTypeName = type;
			return;
		}
		if (!XMLUtility.isEmpty(fRefTypeName)) {
			getElementType();
			return;
		}
		NodeList children = fNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				// Stops at the first child that createType maps to an object; children that map to
				// null are skipped.
				fType = SchemaFactory.createType((Element) n, fSchema);
				if (fType != null) return;
			}
		}
	}
	
	
	public String getName() {
		if (fName == null) { // null indicates this is a reference
			getElementType(); // resolves the referenced element and takes its name
		}
		return fName;
	}
	
	/**
	 * Reads the fields directly, so no reference gets resolved; a definition with a null name
	 * equals nothing, not even itself, which affects the contains checks in the containers.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ElementDefinition)) return false;
		ElementDefinition other = (ElementDefinition) o;
		if (other.fName != null && other.fName.equals(fName)) {
			return true;
		}
		return false;
	}
	
	public int hashCode() {
		return Util.hashCode(fName);
	}

	public Multiplicity getMultiplicity() {
		return fMulti;
	}

	/**
	 * For a ref, fType is the referenced ElementDefinition and the call recurses into it; for an
	 * inline complex type the documentation comes from its annotation; in every other case it is
	 * "".
	 */
	public String getDocumentation() {
		if (getElementType() != null) {
			if (fType instanceof ElementDefinition) {
				return ((ElementDefinition) fType).getDocumentation();		
			} else if (fType instanceof ComplexType)
				return ((ComplexType) fType).getDocumentation();
		}
		return "";
	}

	/**
	 * Joins namespace and name with a colon, so namespace "ns" and name "item" give "ns:item"; a
	 * null namespace becomes "null".
	 */
	public String getReferenceName() {
		return new StringBuilder(String.valueOf(fSchema.getNamespace())).append(":").append(fName).toString();
		
	}
	public byte getType() {
		return TYPE_ELEMENT;
	}


	public IElementDefinition getElementByName(String name) {
		if (getElementType() instanceof IElementContainer) {
			return ((IElementContainer) getElementType()).getElementByName(name);
		}
		return null;
		
	}

	public ISchema getSchema() {
		return fSchema;
	}

	public void addAttribute(IAttributeDefinition attr) {
		if (getElementType() instanceof IAttributeContainer) {
			((IAttributeContainer)getElementType()).addAttribute(attr);
		}
	}

	/**
	 * Returns null, not an empty iterator, when the type holds no attributes, so callers must
	 * check for null.
	 */
	public Iterator attributeIterator() {
		if (getElementType() instanceof IAttributeContainer) {
			return ((IAttributeContainer) getElementType()).attributeIterator();
		}
		return null;
		
	}

	/**
	 * Also returns null when the type holds no containers.
	 */
	public IElementContainer[] getContainers() {
		if (getElementType() instanceof IContainerContainer) {
			return ((IContainerContainer) getElementType()).containerList();
		}
		return null;
		
	}

	public IAttributeDefinition[] getAttributes() {
		if (getElementType() instanceof IAttributeContainer) {
			return ((IAttributeContainer) getElementType()).getAttributes();
		}
		return new IAttributeDefinition[0];
	}

	public IAttributeDefinition getAttribueDefinition(String name) {
		if (getElementType() instanceof IAttributeContainer) {
			return ((IAttributeContainer) getElementType()).getAttribueDefinition(name);
		}
		return null;
		
	}


	public void addElement(IElementDefinition element) {
		if (getElementType() instanceof IElementContainer) {
			((IElementContainer)getElementType()).addElement(element);
		}
	}


	public IElementDefinition[] getElements() {
		if (getElementType() instanceof IElementContainer) {
			return ((IElementContainer)getElementType()).getElements();
		}
		return new IElementDefinition[0];
	}


	/**
	 * Looks up only when no type is set and a name exists, so a failed lookup is retried later.
	 * The name is copied only when the result is an element definition, which is the ref case.
	 */
	public IReferencable getElementType() {
		if (fType == null && !XMLUtility.isEmpty(fRefTypeName)) {
			fType = fSchema.getResolver().lookupType(fRefTypeName);
			if (fType != null && fType instanceof IElementDefinition) {
				fName = ((IElementDefinition) fType).getName();	
			}
		}
		return fType;
	}


	public int getChildElementCount() {
		if (getElementType() instanceof IElementContainer) {
			return ((IElementContainer)getElementType()).getChildElementCount();
		}
		return 0;
	}


	/**
	 * Reads fType without resolving it, so a named type that has not been looked up yet gives
	 * false.
	 */
	public boolean isForcedMultiLine() {
		if (fType instanceof Type) {
			return ((Type) fType).isForcedMultiLine();
		}
		return false;
	}

	/**
	 * Gives the type or ref name, which is empty for an inline type.
	 */
	public String toString() {
		return fRefTypeName;
	}


	public IElementDefinition[] getLocalElements() {
		return new IElementDefinition[0];
	}


	/**
	 * Reports true for every element definition, however its type was given.
	 */
	public boolean isReference() {
		return true;
	}


	public String getTypeName() {
		return fRefTypeName;
	}

}
