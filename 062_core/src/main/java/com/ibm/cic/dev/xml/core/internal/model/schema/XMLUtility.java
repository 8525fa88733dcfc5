package com.ibm.cic.dev.xml.core.internal.model.schema;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Some break out methods for dealing with Namespace and NodeMap
 * 
 * 
 */
public class XMLUtility {
	public final static String getAttribute(NamedNodeMap map, String attrName){
		Node attr = map.getNamedItem(attrName);
		// A missing attribute gives null, never an empty string.
		if (attr == null) return null;
		return attr.getNodeValue();
	}
	public final static String getAttribute(Node parent, String attrName){
		NamedNodeMap attrs = parent.getAttributes();
		return getAttribute(attrs,attrName);		
	}
	
	public static boolean isEmpty(String value){
		// Whitespace-only text counts as empty.
		return (value == null || value.trim().length() == 0) ? true:false;		
	}
	
	/**
	 * Get Annotation/Documentation/multiline, used to identify content that should be 
	 * rendered in multi-line text widgets
	 * @param annotation
	 * @return true if the documentation contains a multiline element
	 */
	public static boolean isForcedMultiline(Element annotation) {
		// Searches all descendants, but only the first documentation element is checked for a
		// multiline marker.
		NodeList elems  = annotation.getElementsByTagName("documentation");
		if (elems.getLength() > 0  ){
			Element doc = (Element)elems.item(0);
			// A documentation element with no children cannot hold the marker.
			if (doc.hasChildNodes()){	
				NodeList l = doc.getElementsByTagName("multiline");
				if (l.getLength() > 0)
					return true;
				else return false;
			}
		}
		return false;
	}
	/**
	 * 
	 * @param annotationNode
	 * @return documentation portion of an annotation node
	 *
	 */
	public static String getDocumentation(Element annotationNode) {
		NodeList elems  = annotationNode.getElementsByTagName("documentation");
		if (elems.getLength() > 0  ){
			Element doc = (Element)elems.item(0);
			if (doc.hasChildNodes()){	
				NodeList l = doc.getChildNodes();
				// Returns the first child node's value, which is null if that child is an element
				// rather than text.
				if (l.getLength() > 0)
					return l.item(0).getNodeValue();								
			}
			// Returns the documentation element's own value, which DOM defines as null for
			// elements.
			return doc.getNodeValue();
		}
		return null;
	}

}
