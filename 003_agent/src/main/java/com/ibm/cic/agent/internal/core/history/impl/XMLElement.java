package com.ibm.cic.agent.internal.core.history.impl;

import com.ibm.cic.common.core.utils.XMLUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Mutable XML tree node. Attribute order on output follows HashMap iteration, so it is not
 * insertion order and may differ between runs.
 */
public class XMLElement implements IXMLElement {
	private final String name;
	private final List children = new ArrayList();
	private final Map attributes = new HashMap();

	/**
	 * Creates a new XMLElement with the given name
	 * 
	 * @param aName
	 *            The name of the element
	 */
	public XMLElement(String aName) {
		name = aName;
	}

	/**
	 * Returns the element's name
	 * 
	 * @return The element's name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Adds an attribute to the element
	 * 
	 * @param aName
	 *            The attribute's name
	 * @param aValue
	 *            The attribute's value
	 */
	public void addAttribute(String aName, String aValue) {
		attributes.put(aName, aValue);
	}

	/**
	 * Returns an Iterator over the element's children
	 * 
	 * @return An iterator over the element's children
	 */
	public Iterator getChildren() {
		return children.iterator();
	}

	/**
	 * Returns the value of the attribute with the given name
	 * 
	 * @param aName
	 *            The attribute's name
	 * @return The attribute's value
	 */
	public String getAttribute(String aName) {
		return (String) attributes.get(aName);
	}

	/**
	 * Returns true if the element is empty
	 * 
	 * @return <code>true</code> if the element is empty;
	 *         <code>false</code> otherwise.
	 */
	public boolean isEmpty() {
		// Only children count; an element with attributes but no children still reports empty.
		return children.isEmpty();
	}

	/**
	 * Adds a child element
	 * 
	 * @param child
	 *            The child element to add
	 */
	public void addChild(IXMLElement child) {
		children.add(child);
	}

	/**
	 * Returns the nth child of the element
	 * 
	 * @param index
	 *            The location of the child
	 * @return The child element
	 */
	public IXMLElement getChild(int index) {
		return (IXMLElement) children.get(index);
	}

	/**
	 * Store this XML element into the output stream
	 * 
	 * @param output
	 *            The output stream
	 */
	public void save(PrintWriter output) {
		// The whole subtree is built as one string before anything is written, so a partial write
		// never leaves half an element in the output.
		output.print(toString());
	}

	/**
	 * Converts the XML element to a String representation
	 * 
	 * @return The XML element in a string format
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append('<').append(getName());
		for (Iterator iter = attributes.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			// Attribute values are escaped and wrapped in single quotes, but the element name and
			// attribute keys are written as given and must already be valid XML names.
			result.append(new StringBuilder(String.valueOf(' ')).append(key).append("='") //$NON-NLS-1$
					.append(XMLUtil.escape(value)).append('\'').toString());
		}
		// Start and end tags are always emitted separately, even with no children, so an empty
		// element prints as an open tag, a newline and a close tag rather than self-closing.
		result.append('>').append(Logger.NEWLINE);

		for (Iterator iter = children.iterator(); iter.hasNext();) {
			IXMLElement child = (IXMLElement) iter.next();
			// Each child writes its own subtree recursively, so nesting depth is bounded only by
			// the call stack.
			result.append(child.toString());
		}
		result.append("</").append(getName()).append('>').append(Logger.NEWLINE); //$NON-NLS-1$

		return result.toString();
	}

	/**
	 * Returns the number of children elements of this parent.
	 */
	public int getNumberofChildren() {
		return children.size();
	}

	/**
	 * Returns the children as a list.
	 */
	public List getChildrenAsList() {
		// Returns the live backing list, so changes made through it alter this element's children
		// directly.
		return children;
	}

}
