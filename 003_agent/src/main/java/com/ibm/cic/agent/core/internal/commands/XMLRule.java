/*
 * Describes one allowed XML element for input parsing: its id, its name, its required and optional
 * attribute names, deprecated attributes with warning messages, and child rules keyed by element
 * name. A parent rule's validateChildElement finds the rule for a child element, checks that
 * element's attributes, and returns the child rule so the caller can validate that child's own
 * children next. Warnings collect in a CicMultiStatus, while a missing required attribute throws
 * MissingRequiredAttrException.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;

public class XMLRule {
	public static class DeprecatedAttribute {
		public final String name;
		public final String message;
		public DeprecatedAttribute(String name, String message) {
			this.name = name;
			this.message = message;
		}
	}
	
	private final int id;
	private final String elementName;
	/**
	 * Maps each attribute name to TRUE if required or FALSE if optional. A name given in both
	 * arrays ends up optional, because the optional names are put last.
	 */
	private final Map attributes = new HashMap();
	/**
	 * Maps an attribute name to its warning message. A name here is warned about only if it is
	 * also in attributes; otherwise it is reported as not recognized.
	 */
	private final Map deprecatedAttributeMap = new HashMap();
	/**
	 * Maps a child element name to its rule; adding a second rule with the same name replaces the
	 * first.
	 */
	private final Map childXMLRules = new HashMap();
	

	public XMLRule(int id, String elementName,
			String[] requiredAttributesNames, String[] optionalAttributesNames) {
		this.id = id;
		this.elementName = elementName;
		if (requiredAttributesNames != null) {
			for (String requiredAttributesName : requiredAttributesNames) {
				attributes.put(requiredAttributesName, Boolean.TRUE);
			}
		}
		if (optionalAttributesNames != null)
			for (String optionalAttributesName : optionalAttributesNames) {
				attributes.put(optionalAttributesName, Boolean.FALSE);
			}
	}

	public XMLRule(int id, String elementName,
			String[] requiredAttributesNames, String[] optionalAttributesNames, 
			DeprecatedAttribute[] deprecatedAttributes) {
		this(id, elementName, requiredAttributesNames, optionalAttributesNames);
		if (deprecatedAttributes != null) {
			for (DeprecatedAttribute deprecatedAttribute : deprecatedAttributes) {
				deprecatedAttributeMap.put(deprecatedAttribute.name, deprecatedAttribute.message);
			}
		}
	}

	
	
	/**
	 * Adds a warning for each present attribute that is unknown, or known but deprecated. It then
	 * throws for a required attribute missing from attrs. A null attrs counts as every required
	 * attribute missing, and HashMap order decides which one is named.
	 */
	private IStatus validateAttributes(Attributes attrs, IParseMessageFormatter formatter) throws MissingRequiredAttrException {
		CicMultiStatus status = Statuses.ST.createMultiStatus();
		if (attrs != null) {
			int len = attrs.getLength();
			for (int i = 0; i < len; i++) {
				String name = attrs.getLocalName(i);
				if (!attributes.containsKey(name)) {
					status.add(new Status(IStatus.WARNING, Agent.PI_AGENT, IStatus.WARNING, formatter.formatMessage(NLS.bind(
							Messages.HeadlessApplication_Not_Recognized_Attribute, name, elementName)), null));
				} else if (deprecatedAttributeMap.containsKey(name)) {
					status.add(new Status(IStatus.WARNING, Agent.PI_AGENT, IStatus.WARNING,
						formatter.formatMessage((String) deprecatedAttributeMap.get(name)), null));
				}
			}
		}
		for(Iterator iterator = attributes.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry)iterator.next();
			String attribute = (String)entry.getKey();
			if (!Boolean.FALSE.equals(entry.getValue())
					&& (attrs == null || attrs.getIndex("", attribute) == -1))//$NON-NLS-1$
				throw new MissingRequiredAttrException(attribute);
		}
		return status;
	}

	public XMLRule validateChildElement(String childElementName,
			Attributes attrs, CicMultiStatus status,
			IParseMessageFormatter formatter)
			throws MissingRequiredAttrException {
		XMLRule childXMLRule = (XMLRule) childXMLRules.get(childElementName);
		// ELEMENT_UNDEFINED marks the placeholder for an unexpected element. A child that resolves
		// to it, or has no rule, gets a warning and a fresh placeholder, whose own children will all
		// be unexpected too.
		if (childXMLRule == null || childXMLRule.getId() == InputModel.ELEMENT_UNDEFINED) {
			status.add(new Status(IStatus.WARNING, Agent.PI_AGENT, IStatus.WARNING, formatter.formatMessage(NLS.bind(
					Messages.InputParser_Unexpected_Element, childElementName, getElementName())), null));
			// placeholder rule for an element that is not expected here
			childXMLRule = new XMLRule(InputModel.ELEMENT_UNDEFINED, childElementName, new String[0], new String[0]);
		} else {
			// Attribute warnings arrive as a nested status added to the caller's status. A missing
			// required attribute propagates as an exception before anything is added.
			status.add(childXMLRule.validateAttributes(attrs, formatter));
		}
		return childXMLRule;
	}

	/**
	 * Exact, case-sensitive comparison with the element name.
	 */
	public boolean isValidElementName(String name) {
		return elementName.equals(name);
	}

	public void addChildRule(XMLRule childRule) {
		childXMLRules.put(childRule.getElementName(), childRule);
	}

	public String getElementName() {
		return elementName;
	}

	public int getId() {
		return id;
	}
}
