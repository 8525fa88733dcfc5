/*
 * Turns DOM nodes from an XML Schema document into schema model objects. createType dispatches on
 * the node name to one constructor-wrapping method per construct and returns null for names it
 * does not handle. createRefinement does the same for facet elements, returning the matching
 * IValueRefinement. createAttribute also copies the type, use and default attribute values onto
 * the new definition and attaches a nested simpleType when there is exactly one.
 */
package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.internal.Messages;
import com.ibm.cic.common.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.IReferencable;
import com.ibm.cic.common.xml.core.model.schema.ISchema;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * A helper class for creating the various kinds of schema classes in the schema package.
 * 
 *
 */
public class SchemaFactory {
	public static IAttributeDefinition createAttribute(Element attributeNode, ISchema schema){
		NamedNodeMap attrs = attributeNode.getAttributes();
		String type = XMLUtility.getAttribute(attrs, ISchemaConsts.TYPE),
			use = XMLUtility.getAttribute(attrs, ISchemaConsts.USE),
			defVal = XMLUtility.getAttribute(attrs, ISchemaConsts.DEFAULT);
		AttributeDefinition def = new AttributeDefinition(attributeNode,schema);
		// Each of type, use and default is applied only when its lookup returned non-null.
		if(type!=null){
			def.setAttributeType(type);
		}
		if (use!=null) {
			// Only the values required and prohibited change the definition; any other use value,
			// such as optional, leaves it as it is.
			if (ISchemaConsts.REQUIRED.equals(use)) {
				def.setRequired(true);
			} else if (ISchemaConsts.PROHIBITED.equals(use)) {
				def.setProhibited(true);
			}		
		}
		if (defVal!=null) {
			def.setDefault(defVal);
		}
		// getElementsByTagName searches all descendants, not only direct children, so a simpleType
		// nested deeper also counts.
		NodeList types = attributeNode.getElementsByTagName(ISchemaConsts.SIMPLE_TYPE);
		if(types.getLength()==1){
			Element simple = (Element)types.item(0);
			SimpleType t = createSimpleType(simple, schema);
			def.setType(t);
		}else if(types.getLength()>1){
			CicXMLCore.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", 0, Messages.bind(Messages.intErr_multiple_attribute_types, def.getName()), null)); //$NON-NLS-1$
		}
		return def;
	}
	
	public static IReferencable createType(Element domElement, ISchema schema){
		// In DOM, getNodeName includes any namespace prefix, so only unprefixed names such as
		// element or complexType select a factory method. Any other name falls through to null.
		String name = domElement.getNodeName();
		if(ISchemaConsts.ELEMENT.equals(name))
			return SchemaFactory.createElement(domElement, schema);
		if(ISchemaConsts.COMPLEX_TYPE.equals(name))
			return SchemaFactory.createComplexType(domElement, schema);
		if(ISchemaConsts.SIMPLE_TYPE.equals(name))
			return SchemaFactory.createSimpleType(domElement, schema);
		if(ISchemaConsts.GROUP.equals(name))
			return SchemaFactory.createGroup(domElement, schema);
		if(ISchemaConsts.SEQUENCE.equals(name))
			return SchemaFactory.createSequence(domElement, schema);
		if(ISchemaConsts.CHOICE.equals(name))
			return SchemaFactory.createChoice(domElement, schema);
		if(ISchemaConsts.ATTRIBUTE.equals(name))
			return SchemaFactory.createAttribute(domElement, schema);
		if(ISchemaConsts.SIMPLECONTENT.equals(name))
			return SchemaFactory.createSimpleContent(domElement, schema);
		if(ISchemaConsts.ANY.equals(name))
			return SchemaFactory.createAny(domElement, schema);
		return null;
	}
	
	/**
	 * @param domElement
	 * @param schema
	 * @return an instance of the Any xs:any class
	 */
	public static Any createAny(Element domElement, ISchema schema){
		return new Any(domElement, schema);
	}
	
	/**
	 * @param domElement
	 * @param schema
	 * @return a schema choice
	 */
	public static Choice createChoice(Element domElement, ISchema schema){
		return new Choice(domElement, schema);
	}
	
	/**
	 * @param domElement
	 * @param schema
	 * @return a schema sequence
	 */
	public static Sequence createSequence(Element domElement, ISchema schema){
		return new Sequence(domElement, schema);
	}
	
	/**
	 * @param domElement
	 * @param schema
	 * @return a schema group
	 */
	public static Group createGroup(Element domElement, ISchema schema){
		return new Group(domElement, schema);
	}
	
	/**
	 * @param domElement
	 * @param schema
	 * @return a simple type
	 */
	public static SimpleType createSimpleType(Element domElement, ISchema schema){
		return new SimpleType(domElement, schema);
	}
	
	/**
	 * @param domElement
	 * @param schema
	 * @return a schema element
	 */
	public static IElementDefinition createElement(Element domElement, ISchema schema){
		return new ElementDefinition(domElement, schema);
	}
	
	/**
	 * @param domElement
	 * @param schema
	 * @return a complex type
	 */
	public static ComplexType createComplexType(Element domElement, ISchema schema){
		return new ComplexType(domElement, schema);
	}

	/**
	 * @param domElement
	 * @param schema
	 * @return a qualified content model
	 */
	public static SimpleContent createSimpleContent(Element domElement, ISchema schema){
		return new SimpleContent(domElement, schema);
	}
	
	/**
	 * @param domElement
	 * @return a type refinement for a builting type
	 */
	public static IValueRefinement createRefinement(Element domElement){
		// A null element and an unrecognised facet name such as enumeration both give null, so
		// callers must check the result.
		if(domElement==null){
			return null;
		}
		if(domElement.getNodeName().equals(ISchemaConsts.MINLENGTH)){
			return new MinLengthRefinement(domElement);
		}else if(domElement.getNodeName().equals(ISchemaConsts.MAXLENGTH)){
			return new MaxLengthRefinement(domElement);
		}else if(domElement.getNodeName().equals(ISchemaConsts.LENGTH)){
			return new LengthRefinement(domElement);
		}else if (domElement.getNodeName().equals(ISchemaConsts.PATTERN)) {
			return new PatternRefinement(domElement);
		}
		return null;
	}
}
