/*
 * Builds the in-memory schema model from the DOM elements of a schema document. createType
 * dispatches on an element's node name to one of the specific create methods, and each of these
 * constructs the matching model object from the element and the owning schema. createRefinement
 * does the same for restriction facets, producing a check for length, minimum length, maximum
 * length or pattern. createAttribute also reads the use and default settings of an attribute and
 * attaches its inline simple type. Unrecognised node names yield null rather than an error, so
 * callers must test the result.
 */
package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.internal.Messages;
import com.ibm.cic.dev.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.dev.xml.core.model.schema.IReferencable;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Creates schemas from domModel
 */
public class SchemaFactory {

	/**
	 * Creates an attribute and parses its children.
	 */
	public static IAttributeDefinition createAttribute(org.w3c.dom.Element attributeNode, ISchema schema) {
		NamedNodeMap attrs = attributeNode.getAttributes();
		// Each of these values is applied to the definition below only when it is not null, so an
		// attribute left out of the element leaves that part of the definition unset.
		String type = XMLUtility.getAttribute(attrs, "type"); //$NON-NLS-1$
		String use = XMLUtility.getAttribute(attrs, "use"); //$NON-NLS-1$
		String defVal = XMLUtility.getAttribute(attrs, "default"); //$NON-NLS-1$

		AttributeDefinition def = new AttributeDefinition(attributeNode, schema);
		if (type != null)
			def.setAttributeType(type);
		// res attrs
		if (use != null) {
			// Only the exact strings "required" and "prohibited" call a setter; any other value,
			// such as "optional", leaves both flags as the constructor made them.
			if ("required".equals(use)) { //$NON-NLS-1$
				def.setRequired(true);
			} else if ("prohibited".equals(use)) { //$NON-NLS-1$
				def.setProhibited(true);
			}
		}
		if (defVal != null)
			def.setDefault(defVal);

		// getElementsByTagName searches all descendants, not only direct children. Exactly one
		// match becomes the attribute's type. With none, no type is set here. With more than one,
		// an error is logged and no type is set.
		NodeList simpleTypes = attributeNode.getElementsByTagName("simpleType"); //$NON-NLS-1$
		if (simpleTypes.getLength() == 1) {
			Element simple = (Element) simpleTypes.item(0);
			SimpleType simpleType = SchemaFactory.createSimpleType(simple, schema);
			def.setType(simpleType);
		} else if (simpleTypes.getLength() > 1) {
			// The log entry carries no exception, only the attribute's name bound into the message
			// text.
			CicXMLCore.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", 0, Messages.bind(Messages.intErr_multiple_attribute_types, def.getName()), null)); //$NON-NLS-1$
		}

		return def;
	}

	/**
	 * Generic create, determines object type and creates the object using the
	 * factory.
	 */
	public static IReferencable createType(Element domElement, ISchema schema) {
		// The node name is compared exactly against each construct name. For example, a "choice"
		// element returns a new Choice, while "annotation" matches nothing and falls through to
		// null.
		String name = domElement.getNodeName();

		if ("element".equals(name)) { //$NON-NLS-1$
			return createElement(domElement, schema);
		} else if ("complexType".equals(name)) { //$NON-NLS-1$
			return createComplexType(domElement, schema);
		} else if ("simpleType".equals(name)) { //$NON-NLS-1$
			return SchemaFactory.createSimpleType(domElement, schema);
		} else if ("group".equals(name)) { //$NON-NLS-1$
			return SchemaFactory.createGroup(domElement, schema);
		} else if ("sequence".equals(name)) { //$NON-NLS-1$
			return SchemaFactory.createSequence(domElement, schema);
		} else if ("choice".equals(name)) { //$NON-NLS-1$
			return SchemaFactory.createChoice(domElement, schema);
		} else if ("attribute".equals(name)) { //$NON-NLS-1$
			return SchemaFactory.createAttribute(domElement, schema);
		} else if ("simpleContent".equals(name)) { //$NON-NLS-1$
			return createSimpleContent(domElement, schema);
		} else if ("any".equals(name)) { //$NON-NLS-1$
			return createAny(domElement, schema);
		}
		// The resolver's handleElementNode treats this null as an unsupported construct: it
		// ignores annotation and import, and prints any other name.
		return null;
	}

	/**
	 * Creates an Any model object.
	 * 
	 * @param domElement
	 *            org.w3c.dom.Element
	 * @param schema
	 *            com.ibm.cic.dev.xml.core.model.schema.ISchema
	 * @return com.ibm.cic.dev.xml.core.internal.model.schema.Any
	 */
	public static Any createAny(org.w3c.dom.Element domElement, ISchema schema) {
		return new Any(domElement, schema);
	}
	/**
	 * Creates a Choice object
	 * @return com.ibm.cic.dev.xml.core.internal.model.schema.Choice
	 */
	public static Choice createChoice(org.w3c.dom.Element domElement, ISchema schema) {
		return new Choice(domElement, schema);
	}

	/**
	 * Creates a Sequence object
	 * @return com.ibm.cic.dev.xml.core.internal.model.schema.Sequence
	 */
	public static Sequence createSequence(org.w3c.dom.Element domElement, ISchema schema) {
		return new Sequence(domElement, schema);
	}

	/**
	 * Creates a Group object
	 * @return com.ibm.cic.dev.xml.core.internal.model.schema.Group
	 */
	public static Group createGroup(org.w3c.dom.Element domElement, ISchema schema) {
		return new Group(domElement, schema);
	}

	/**
	 * Creates a SimpleType object
	 * @return com.ibm.cic.dev.xml.core.internal.model.schema.SimpleType
	 */
	public static SimpleType createSimpleType(org.w3c.dom.Element domElement, ISchema schema) {
		return new SimpleType(domElement, schema);
	}

	/**
	 * Creates an ElementDefinition object
	 * @return com.ibm.cic.dev.xml.core.model.schema.IElementDefinition
	 */
	public static IElementDefinition createElement(org.w3c.dom.Element domElement, ISchema schema) {
		return new ElementDefinition(domElement, schema);
	}

	/**
	 * Creates a ComplexType object
	 * @return com.ibm.cic.dev.xml.core.internal.model.schema.ComplexType
	 */
	public static ComplexType createComplexType(org.w3c.dom.Element domElement, ISchema schema) {
		return new ComplexType(domElement, schema);
	}

	/**
	 * Creates a SimpleContent object
	 * @return com.ibm.cic.dev.xml.core.internal.model.schema.SimpleContent
	 */
	public static SimpleContent createSimpleContent(org.w3c.dom.Element domElement, ISchema schema) {
		return new SimpleContent(domElement, schema);
	}

	/**
	 * Creates a Refinement object
	 * @return com.ibm.cic.dev.xml.core.internal.model.schema.IValueRefinement
	 */
	public static IValueRefinement createRefinement(Element domElement) {
		// A null element returns null, as does any facet name other than the four handled below.
		if (domElement == null)
			return null;

		// For example, a "length" element becomes a LengthRefinement, which checks for an exact
		// string length read from the element's value attribute.
		if (domElement.getNodeName().equals("minLength")) { //$NON-NLS-1$
			return new MinLengthRefinement(domElement);
		}else if(domElement.getNodeName().equals("maxLength")){ //$NON-NLS-1$
			return new MaxLengthRefinement(domElement);
		}else if(domElement.getNodeName().equals("length")) { //$NON-NLS-1$
			return new LengthRefinement(domElement);
		}else if(domElement.getNodeName().equals("pattern")) { //$NON-NLS-1$
			return new PatternRefinement(domElement);
		}

		return null;
	}
}
