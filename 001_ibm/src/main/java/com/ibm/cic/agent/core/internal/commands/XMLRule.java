/*
 * Describes what one XML element may contain: its name, its required and optional attributes, and
 * the rules for allowed child elements, keyed by name. Callers pass each child they meet to
 * validateChildElement on the current rule, which checks the child's attributes and returns the
 * child's rule for checking deeper levels, so a tree of rules mirrors the expected document.
 */
package com.ibm.cic.agent.core.internal.commands;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;

public class XMLRule {
	
	private int id;
	private String elementName;
	
	/**
	 * Maps each attribute name to Boolean.TRUE if it is required and Boolean.FALSE if it is
	 * optional.
	 */
	private Map attributes = new HashMap();	
	private Map childXMLRules = new HashMap();
	
	public XMLRule(int id, String elementName, String[] requiredAttributesNames, String[] optionalAttributesNames) {
		this.id = id;
		this.elementName = elementName;
		if(requiredAttributesNames != null) {
			for(int i = 0; i < requiredAttributesNames.length; i++) {
				attributes.put(requiredAttributesNames[i], Boolean.TRUE);
			}
		}
		if(optionalAttributesNames != null) {
			for(int i = 0; i < optionalAttributesNames.length; i++) {
				// Optional names are added second, so a name listed in both arrays ends up
				// optional.
				attributes.put(optionalAttributesNames[i], Boolean.FALSE);
			}
		}
	}
	
	private void validateAttributes(Attributes attrs) throws UnexpectedAttrException, MissingRequiredAttrException {
		if(attrs != null) {
			int len = attrs.getLength();		
			for (int i = 0; i < len; i++) {
				String name = attrs.getLocalName(i);
				if(!attributes.containsKey(name)){
					throw new UnexpectedAttrException(name);
				}
			}
		}
		
		// every required attribute must be present
		Iterator iterator = attributes.keySet().iterator();
		while (iterator.hasNext()) {
			String attribute = (String)iterator.next();
			// The identity comparison works because only the Boolean.TRUE and Boolean.FALSE
			// constants are ever stored.
			if(Boolean.FALSE == attributes.get(attribute)) {
				continue;
			}
			// Required attributes are looked up with an empty namespace URI; when attrs is null,
			// any required attribute raises the exception.
			if(attrs == null || attrs.getIndex("", attribute) == -1) {
				throw new MissingRequiredAttrException(attribute);
			}
		}
	}
	
	public XMLRule validateChildElement(String childElementName, Attributes attrs) throws UnexpectedElmException, UnexpectedAttrException, MissingRequiredAttrException  {
		XMLRule childXMLRule = (XMLRule)childXMLRules.get(childElementName);
		if(childXMLRule != null) {
			childXMLRule.validateAttributes(attrs);
			return childXMLRule;
		} else {
			throw new UnexpectedElmException(childElementName);
		}		
	}
	
	public boolean isValidElementName(String name) {
		return this.elementName.equals(name);
	}
	
	public void addChildRule(XMLRule childRule) {
		// A second rule with the same element name replaces the first.
		childXMLRules.put(childRule.getElementName(), childRule);
	}
	
	public String getElementName() {
		return elementName;
	}
	
	public int getId() {
		return id;
	}
	
}
