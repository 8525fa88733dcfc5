/*
 * Parses a history file with the JDK DOM parser and copies it into XMLElement objects. The root
 * becomes a plain element, each nested element is created by HistoryModel.createElement from its
 * tag name, and attributes are copied as they are.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.BundleContext;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads a history file back into the element tree that {@link HistoryImpl}
 * writes.
 */
public class HistoryParser {

	/**
	 * The context is not stored; parsing uses nothing from the framework.
	 */
	public HistoryParser(BundleContext context) {
	}

	/**
	 * @throws IOException when the root element is not the expected one
	 */
	public IXMLElement parse(File file, String rootName) throws IOException, SAXException, ParserConfigurationException {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		if (!root.getNodeName().equals(rootName))
			throw new IOException(file + ": " + root.getNodeName()); //$NON-NLS-1$
		return toElement(root, new XMLElement(rootName));
	}

	private static XMLElement toElement(Element node, XMLElement element) {
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			element.addAttribute(attr.getName(), attr.getValue());
		}
		// Only element nodes are copied, so text, comments and whitespace between elements are
		// dropped; children are added in document order.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE)
				element.addChild(toElement((Element) child, HistoryModel.createElement(child.getNodeName())));
		}
		return element;
	}
}
