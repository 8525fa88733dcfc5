package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.Messages;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Text view for a piece of markup: prints its text, with the target of each link
 * (&lt;a href="..."&gt;) in brackets after the link text. Markup that does not parse is printed
 * as it is, after an error line.
 */
public class ConViewXML extends ConViewText {

	public ConViewXML(String a_xml) {
		super(toText(a_xml));
	}

	static String toText(String a_xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(a_xml))).getDocumentElement();
			StringBuffer sb = new StringBuffer();
			appendText(root, sb);
			return sb.toString();
		} catch (Exception e) {
			return Messages.ViewXML_ErrorParsing + "\n" + a_xml; //$NON-NLS-1$
		}
	}

	private static void appendText(Node a_node, StringBuffer a_sb) {
		NodeList children = a_node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				a_sb.append(child.getNodeValue());
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				appendText(child, a_sb);
				String href = ((Element) child).getAttribute("href"); //$NON-NLS-1$
				if ("a".equalsIgnoreCase(child.getNodeName()) && href.length() > 0) { //$NON-NLS-1$
					a_sb.append(" (").append(href).append(')'); //$NON-NLS-1$
				}
			}
		}
	}
}
