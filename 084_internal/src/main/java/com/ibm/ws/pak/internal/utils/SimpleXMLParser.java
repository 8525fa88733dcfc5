package com.ibm.ws.pak.internal.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parses an XML stream into a DOM document, plus small DOM helpers.
 */
public class SimpleXMLParser
{
  public SimpleXMLParser(InputStream inputstream) throws IOException, ParserConfigurationException, SAXException
  {
    this(inputstream, false);
  }

  public SimpleXMLParser(InputStream inputstream, boolean fValidating) throws IOException, ParserConfigurationException, SAXException
  {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setValidating(fValidating);
    DocumentBuilder db = dbf.newDocumentBuilder();
    // Parse errors are thrown, not printed.
    db.setErrorHandler(null);
    m_document = db.parse(inputstream);
  }

  public Document getDocument()
  {
    return m_document;
  }

  public static Document createNewDocument() throws ParserConfigurationException
  {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
  }

  /**
   * Creates element sName, with text sValue if not null, under nodeParent, or as the document
   * element when nodeParent is null.
   */
  public static Element addNestedElement(String sName, String sValue, Node nodeParent, Document document)
  {
    Element element = document.createElement(sName);
    if (sValue != null)
      element.appendChild(document.createTextNode(sValue));
    if (nodeParent == null)
      document.appendChild(element);
    else
      nodeParent.appendChild(element);
    return element;
  }

  /**
   * The child elements of nodeParent named sName, in document order.
   */
  public static Vector getAllNamedChildNodes(Node nodeParent, String sName)
  {
    Vector vReturn = new Vector();
    NodeList nl = nodeParent.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++)
    {
      if (nl.item(i).getNodeType() == Node.ELEMENT_NODE && nl.item(i).getNodeName().equals(sName))
        vReturn.add(nl.item(i));
    }
    return vReturn;
  }

  /**
   * All child elements of elementParent, in document order.
   */
  public static Vector getChildElements(Element elementParent)
  {
    Vector vReturn = new Vector();
    NodeList nl = elementParent.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++)
    {
      if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
        vReturn.add(nl.item(i));
    }
    return vReturn;
  }

  private Document m_document = null;
}
