package com.ibm.ws.pak.internal.install.metadata;

import org.w3c.dom.Element;

/**
 * One package of the NIFStack: a &lt;package name="..." .../&gt; element whose attributes are
 * its params.
 */
public class NIFPackageEntry
{
  NIFPackageEntry(Element element)
  {
    m_element = element;
  }

  public String getNIFPackageName()
  {
    return getParamValue("name");
  }

  /**
   * The attribute's value, or null if the package has none.
   */
  public String getParamValue(String sName)
  {
    return m_element.hasAttribute(sName) ? m_element.getAttribute(sName) : null;
  }

  /**
   * Entries are equal when they stand for the same package element.
   */
  public boolean equals(Object o)
  {
    return o instanceof NIFPackageEntry && ((NIFPackageEntry)o).m_element == m_element;
  }

  public int hashCode()
  {
    return System.identityHashCode(m_element);
  }

  Element getElement()
  {
    return m_element;
  }

  private final Element m_element;
}
