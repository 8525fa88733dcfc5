package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.xml.core.model.schema.ISchemaResolver;
import com.ibm.cic.dev.xml.core.model.schema.IValueRestriction;
import com.ibm.cic.dev.xml.core.model.schema.IXMLPath;
import com.ibm.cic.dev.xml.core.model.schema.XMLPathFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class represents the schema DOM model as per the schema.
 */
public class SchemaDefinition implements ISchema {

	/**
	 * Root element definitions in insertion order, without duplicates.
	 */
	private ArrayList fElements;
	private ISchemaResolver fResolver;
	private HashMap fCustomRules;
	private String fNamespace;

	/**
	 * Creates an empty schema definition for the given namespace.
	 * @param namespace  String
	 * @param resolver ISchemaResolver 
	 */
	public SchemaDefinition(String namespace, ISchemaResolver resolver) {
		fNamespace = namespace;
		fElements = new ArrayList();
		fResolver = resolver;
		fCustomRules = new HashMap(0);
	}

	/**
	 * @return ISchemaResolver
	 */
	public ISchemaResolver getResolver() {
		return fResolver;
	}
	
	/**
	 *@return IElementDefinition[] 
	 */
	public IElementDefinition[] getRootElements() {
		IElementDefinition[] ret = new IElementDefinition[fElements.size()];
		return (IElementDefinition[]) fElements.toArray(ret);
	}

	/**
	 * Adds element
	 * @param element IElementDeffinition
	 */
	public void addElement(IElementDefinition element) {
		// Duplicates are detected through equals, so re-adding the same definition is a no-op.
		if (!fElements.contains(element))
			fElements.add(element);
	}

	/**
	 * Returns the element if a reference is given. Returns null if no element is
	 * present. 
	 * @param qname String
	 * @return IElementDefinition
	 */
	public IElementDefinition getElement(String qname) {
		Iterator iter = fElements.iterator();
		while (iter.hasNext()) {
			IElementDefinition def = (IElementDefinition) iter.next();
			// Matches by reference name, not plain name; findByPath uses getName.
			if (def.getReferenceName().equals(qname))
				return def;
		}
		return null;
	}
	
	/**
	 * Returns the namespace. 
	 * 
	 * @return String
	 */
	public String getNamespace() {
		return fNamespace;
	}

	/**
	 * Returns the element or a child element at the path
	 * requested. 
	 * 
	 * @param path com.ibm.cic.dev.xml.core.model.schema.IXMLPath
	 * @return IElementDefinition
	 */
	public IElementDefinition findByPath(IXMLPath path) {
		
		// Clears the path's child so the walk stops at this segment; this mutates the caller's
		// path.
		path.setChild(null);
		IXMLPath root = XMLPathFactory.getRootSegment(path);
		// The root segment itself carries no name; its child names the top element.
		root = root.getChild();
		if(root == null)
			return null;
		Iterator iter = fElements.iterator();
		IElementDefinition def = null;
		// find the root element
		while (iter.hasNext()) {
			IElementDefinition candidate = (IElementDefinition) iter.next();
			if (candidate.getName().equals(root.getSegmentName())) {
				def = candidate;
				break;
			}
		}
		if (def == null)
			return null;
		// we got on at this point
		while(true){
			if(root.getChild() == null)
				return def;
			root = root.getChild();
			def = def.getElementByName(root.getSegmentName());
			if(def == null)
				return null;
			// Stops once the requested segment has been reached.
			if(root.equals(path))
				break;
		}
		return def;		
	}

	/**
	 * Adds a custom rule for the given type name.
	 */
	public void addTypeRule(String typeName, IValueRestriction rule) {
		// A later rule for the same type name replaces the earlier one.
		fCustomRules.put(typeName,rule);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.model.schema.ISchema#getCustomTypeRule(java.lang.String)
	 */
	public IValueRestriction getCustomTypeRule(String typeName) {
		return (IValueRestriction) fCustomRules.get(typeName);
	}
}
