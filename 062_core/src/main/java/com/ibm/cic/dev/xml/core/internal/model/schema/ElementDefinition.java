/*
 * Element declaration whose content is described by a type. That type is a named type from the
 * type attribute, a referenced element from ref, or the first inline child that SchemaFactory can
 * build. Named and referenced types are looked up lazily through the schema resolver in
 * getElementType. Most queries (attributes, child elements, containers, counts) pass through to
 * that type when it implements the matching interface. For a ref, the resolved element also
 * supplies this definition's name.
 */
package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.model.schema.IAttributeContainer;
import com.ibm.cic.dev.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.dev.xml.core.model.schema.IContainerContainer;
import com.ibm.cic.dev.xml.core.model.schema.IElementContainer;
import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.dev.xml.core.model.schema.IReferencable;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementDefinition extends Type implements IElementDefinition {

	
	private IReferencable fType;
	/**
	 * Holds the type attribute when present, otherwise the ref attribute.
	 */
	private String fRefTypeName; // could be simple or complex type

	/**
	 * Set by the owning container when it reads this element.
	 */
	private IElementContainer fParent;

	private Multiplicity fMulti;

	public ElementDefinition(Element domNode, ISchema schema) {
		super(domNode, schema);
		fMulti = new Multiplicity();
		readContents();
	}

	@Override
	public void setParent(IElementContainer container) {
		fParent = container;
	}

	@Override
	public IElementContainer getParent() {
		return fParent;
	}

	private void readContents() {
		String min = fNode.getAttribute("minOccurs"); //$NON-NLS-1$
		String max = fNode.getAttribute("maxOccurs"); //$NON-NLS-1$
		fMulti.setMax(max);
		fMulti.setMin(min);
		String type = fNode.getAttribute("type"); //$NON-NLS-1$
		fRefTypeName = fNode.getAttribute("ref"); //$NON-NLS-1$
		// The type attribute takes precedence over ref; it is only stored here and is resolved on
		// first use.
		if (!XMLUtility.isEmpty(type)) {
			fRefTypeName = type;
			return;
		}
		if (!XMLUtility.isEmpty(fRefTypeName)) {
			// A reference is resolved straight away so that its name becomes available.
			getElementType();
			return;
		}
		NodeList children = fNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// The first element child that yields a type becomes the inline type; later
				// children do not replace it.
				fType = SchemaFactory.createType((Element) child, fSchema);
				if (fType != null) {
					return;
				}
			}
		}
	}

	@Override
	public String getName() {
		// A null name means a ref that is not yet resolved; resolving it copies the referenced
		// element's name.
		if (fName == null) { // lookup reference
			getElementType();
		}
		return fName;
	}

	/**
	 * Overloads rather than overrides equals(Object). Returns true only when the other's name is
	 * non-null and equal to this name, so two unresolved refs with null names compare false.
	 */
	public boolean equals(ElementDefinition other) {
		if (other == null) {
			return false;
		}
		if (other.fName != null && other.fName.equals(fName)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Multiplicity getMultiplicity() {
		return fMulti;
	}

	@Override
	public String getDocumentation() {
		// Documentation comes only from an element or complex type; simple types and unresolved
		// names give "".
		if (getElementType() != null) {
			if (fType instanceof ElementDefinition) {
				return ((ElementDefinition) fType).getDocumentation();
			} else if (fType instanceof ComplexType) {
				return ((ComplexType) fType).getDocumentation();
			}
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getReferenceName() {
		// Reads fName directly, without the lookup that getName performs.
		return fSchema.getNamespace() + ":" + fName; //$NON-NLS-1$
	}

	@Override
	public byte getType() {
		return TYPE_ELEMENT;
	}

	@Override
	public IElementDefinition getElementByName(String name) {
		if (getElementType() instanceof IElementContainer) {
			return ((IElementContainer) getElementType())
					.getElementByName(name);
		} else {
			return null;
		}
	}

	@Override
	public ISchema getSchema() {
		return fSchema;
	}

	@Override
	public void addAttribute(IAttributeDefinition attr) {
		if (getElementType() instanceof IAttributeContainer) {
			((IAttributeContainer) getElementType()).addAttribute(attr);
		}
	}

	@Override
	public Iterator attributeIterator() {
		// Returns null rather than an empty iterator when the type carries no attributes.
		// getContainers behaves the same way, while getAttributes and getElements return empty
		// arrays.
		if (getElementType() instanceof IAttributeContainer) {
			return ((IAttributeContainer) getElementType())
					.attributeIterator();
		} else {
			return null;
		}
	}

	@Override
	public IElementContainer[] getContainers() {
		if (getElementType() instanceof IContainerContainer) {
			return ((IContainerContainer) getElementType()).containerList();
		} else {
			return null;
		}
	}

	@Override
	public IAttributeDefinition[] getAttributes() {
		if (getElementType() instanceof IAttributeContainer) {
			return ((IAttributeContainer) getElementType()).getAttributes();
		}
		return new IAttributeDefinition[0];
	}

	@Override
	public IAttributeDefinition getAttribueDefinition(String name) {
		if (getElementType() instanceof IAttributeContainer) {
			return ((IAttributeContainer) getElementType())
					.getAttribueDefinition(name);
		}
		return null;
	}

	@Override
	public void addElement(IElementDefinition element) {
		if (getElementType() instanceof IElementContainer) {
			((IElementContainer) getElementType())
					.addElement(element);
		}
	}

	@Override
	public IElementDefinition[] getElements() {
		if (getElementType() instanceof IElementContainer) {
			return ((IElementContainer) getElementType())
					.getElements();
		}
		return new IElementDefinition[0];
	}

	@Override
	public IReferencable getElementType() {
		// Looks up only while fType is null and a name is present, so a failed lookup is retried;
		// inline types are never looked up.
		if (fType == null && !XMLUtility.isEmpty(fRefTypeName)) {
			fType = fSchema.getResolver().lookupType(fRefTypeName);
			if (fType != null) {
				if (fType instanceof IElementDefinition) {
					// Copies the name when the result is an element, which is how ref elements get
					// theirs.
					fName = ((IElementDefinition) fType).getName();
				}
			}
		}
		return fType;
	}

	@Override
	public int getChildElementCount() {
		if (getElementType() instanceof IElementContainer) {
			return ((IElementContainer) getElementType())
					.getChildElementCount();
		}
		return 0;
	}

	@Override
	public boolean isForcedMultiLine() {
		// Uses fType as it stands, without triggering a lookup.
		if (fType instanceof Type) {
			return ((Type) fType).isForcedMultiLine();
		}
		return false;
	}


	@Override
	public String toString() {
		return fRefTypeName;
	}

	@Override
	public IElementDefinition[] getLocalElements() {
		// Content lives in the element's type, so no elements are held locally.
		return new IElementDefinition[0];
	}

	@Override
	public boolean isReference() {
		// Reports true for every element definition, including those with inline types.
		return true;
	}

	@Override
	public String getTypeName() {
		return fRefTypeName;
	}


}
