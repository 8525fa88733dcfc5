package com.ibm.cic.common.xml.core.internal.model.schema;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility for dealing with some XML issues using the W3C DOM.
 * 
 */
public class XMLUtility {

	/**
	 * Returns the value of the argument attribute for the specified node map, or null if there is no such attribute in that map.
	 * 
	 * @param map
	 *            attribute map where to find the attribute.
	 * @param attrName
	 *            name of the attribute to get the value of.
	 * @return the value of the argument attribute for the specified node map, or null if there is no such attribute in that map.
	 */
	public static final String getAttribute(NamedNodeMap map, String attrName) {
		Node attribute = map.getNamedItem(attrName);
		if (attribute == null)
			return null;
		return attribute.getNodeValue();
	}

	/**
	 * Returns null for nodes without attributes only if getAttributes gives back an attribute map;
	 * non-element nodes have none and this will throw.
	 */
	public static final String getAttribute(Node parent, String attrName) {
		NamedNodeMap attrs = parent.getAttributes();
		return getAttribute(attrs, attrName);
	}

	/**
	 * Convenience method to test whether the specified string is null or empty
	 * 
	 * @param str
	 *            string to check for emptiness.
	 * @return true if the string is null or empty, false if it it is a valid string.
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty.
		return (str == null || str.trim().length() == 0);
	}

	/**
	 * Check xs:annoation metadata to determine if short form value or long form Value of metadata is to be utilized.
	 * 
	 * @param annotation
	 *            - root Node of annotation
	 * @return - true for forcing multi-line editor in substitution ellipsis dialogs
	 */
	public static boolean isForcedMultiline(Element annotation) {

		// Only the first documentation element is inspected; a multiline element anywhere below
		// it, at any depth, turns multi-line on.
		NodeList elems = annotation.getElementsByTagName("documentation");
		if (elems.getLength() > 0) {
			Element doc = (Element) elems.item(0);
			if (doc.hasChildNodes()) {
				NodeList l = doc.getElementsByTagName("multiline");
				if (l.getLength() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @param annotationNode
	 *            - root Node of annotation
	 * @return String - return documentation String
	 */
	public static String getDocumentation(Element annotationNode) {
		NodeList elems = annotationNode.getElementsByTagName("documentation");
		if (elems.getLength() > 0) {
			Element doc = (Element) elems.item(0);
			if (doc.hasChildNodes()) {
				NodeList l = doc.getChildNodes();
				if (l.getLength() > 0) {
					// Returns the value of the first child only, so text split across several
					// nodes or starting with an element comes back partial or null.
					return l.item(0).getNodeValue();
				}
			}
			// Reached for an empty documentation element; an element's node value is null under
			// DOM rules.
			return doc.getNodeValue();
		}
		return null;
	}

}
