package com.ibm.ws.pak.internal.install.registry;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One element of the registry document: its name and attributes. Entries are equal when name and
 * attributes are.
 */
public class NIFRegistryObjectEntry
{
  public NIFRegistryObjectEntry(Node nodeThis)
  {
    this(nodeThis.getNodeName());
    NamedNodeMap nnm = nodeThis.getAttributes();
    for (int i = 0; nnm != null && i < nnm.getLength(); i++)
      m_lhmAttributes.put(nnm.item(i).getNodeName(), nnm.item(i).getNodeValue());
  }

  protected NIFRegistryObjectEntry(String sName)
  {
    m_sName = sName;
  }

  public String getNIFRegistryObjectName()
  {
    return m_sName;
  }

  /**
   * Appends this entry as an element, on a line of its own, to nodeRoot.
   */
  public void addThisNIFRegistryEntryToThisDocument(Node nodeRoot)
  {
    Element element = nodeRoot.getOwnerDocument().createElement(m_sName);
    Iterator it = m_lhmAttributes.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry me = (Map.Entry)it.next();
      if (me.getValue() != null)
        element.setAttribute((String)me.getKey(), (String)me.getValue());
    }
    nodeRoot.appendChild(nodeRoot.getOwnerDocument().createTextNode("\n  "));
    nodeRoot.appendChild(element);
  }

  /**
   * True if the node has this entry's name and exactly its (non-null) attributes.
   */
  public boolean doesThisNodeRepresentThisRegistryEntry(Node nodeThis)
  {
    return equals(new NIFRegistryObjectEntry(nodeThis));
  }

  protected String getAttribute(String sName)
  {
    return (String)m_lhmAttributes.get(sName);
  }

  protected void setAttribute(String sName, String sValue)
  {
    if (sValue == null)
      m_lhmAttributes.remove(sName);
    else
      m_lhmAttributes.put(sName, sValue);
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof NIFRegistryObjectEntry))
      return false;
    NIFRegistryObjectEntry nifre = (NIFRegistryObjectEntry)o;
    return m_sName.equals(nifre.m_sName) && m_lhmAttributes.equals(nifre.m_lhmAttributes);
  }

  public int hashCode()
  {
    return m_sName.hashCode() ^ m_lhmAttributes.hashCode();
  }

  private final String m_sName;
  private final LinkedHashMap m_lhmAttributes = new LinkedHashMap();
}
