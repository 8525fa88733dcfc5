/*
 * Holds the top-level element definitions of one schema, together with its target namespace, the
 * resolver that built it and a map of custom value rules keyed by qualified name. Elements keep
 * their insertion order without duplicates. They are found either by reference name or by walking
 * an XML path from its root segment down through child element definitions.
 */
package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.ISchemaResolver;
import com.ibm.cic.common.xml.core.model.schema.IValueRestriction;
import com.ibm.cic.common.xml.core.model.schema.IXMLPath;
import com.ibm.cic.common.xml.core.model.schema.XMLPathFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SchemaDefinition implements ISchema { 

	private final ArrayList fElements;
	private final String fNamespace;
	private final ISchemaResolver fResolver;
	private final HashMap fCustomRules;
	
	public SchemaDefinition(String targetNamespace, ISchemaResolver resolver) {
		fNamespace = targetNamespace;
		fElements = new ArrayList();
		fResolver = resolver;
		fCustomRules = new HashMap(0);
	}

	public ISchemaResolver getResolver(){
		return fResolver;
	}
	
	public IElementDefinition[] getRootElements() {
		IElementDefinition[] ret = new IElementDefinition[fElements.size()];
		return (IElementDefinition[]) fElements.toArray(ret);
	}
	
	public void addElement(IElementDefinition element){
		// contains uses equals, so adding the same definition twice keeps a single entry.
		if (!fElements.contains(element))
			fElements.add(element);
	}
	
	public IElementDefinition getElement(String qname){	
		for (Iterator iter = fElements.iterator(); iter.hasNext();) {
			IElementDefinition def = (IElementDefinition) iter.next();
			// This is a linear search in which the first element with an equal reference name
			// wins.
			if (def.getReferenceName().equals(qname)) {
				return def;
			}
		}
		return null;
	}
	
	public String getNamespace(){
		return fNamespace;
	}
	
	public IElementDefinition findByPath(IXMLPath path) {
		// This cuts off the caller's path below the given segment so that it becomes the last
		// segment. The walk starts at the root segment's child because the first segment stands
		// for the schema root. For the path schema/a/b, the walk finds root element a and then
		// looks up b under a.
		path.setChild(null);
		IXMLPath root = XMLPathFactory.getRootSegment(path); 
		root = root.getChild();//advance past the schema root segment
		if(root==null){
			return null;
		}
		for (Iterator iter = fElements.iterator(); iter.hasNext();) {
			IElementDefinition def = (IElementDefinition) iter.next();
			if (!def.getName().equals(root.getSegmentName())) {
				continue;
			}
			// Each further segment descends one level, and an unknown child name returns null. The
			// path's last segment ends the walk and returns the definition reached.
			while (root.getChild() != null) {
				root = root.getChild();
				def = def.getElementByName(root.getSegmentName());
				if (def == null) {
					return null;
				}
				if (root.equals(path)) {
					return def;
				}
			}
			return def;
		}
		return null;
	}
	
	public void addTypeRule(String qualifiedName, IValueRestriction rule){
		// A later rule for the same qualified name replaces the earlier one.
		fCustomRules.put(qualifiedName, rule);
	}
	
	public IValueRestriction getCustomTypeRule(String qualifiedName){
		return (IValueRestriction)fCustomRules.get(qualifiedName);
	}
}
