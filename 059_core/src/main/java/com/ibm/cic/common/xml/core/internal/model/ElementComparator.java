/*
 * Orders text model items by the start offset of their text spans, earliest first, and rejects any
 * pair where either argument is not an IXMLTextModelItem.
 */
package com.ibm.cic.common.xml.core.internal.model;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.Comparator;

public class ElementComparator implements Comparator {

  public int compare(Object obj1, Object obj2)
  {
    if (obj1 instanceof IXMLTextModelItem && obj2 instanceof IXMLTextModelItem)
    {
      IXMLTextModelItem i1 = (IXMLTextModelItem)obj1;
      IXMLTextModelItem i2 = (IXMLTextModelItem)obj2;
      // Offsets 10 and 25 give -15, so the first item sorts ahead.
      return i1.getTextSpan().getOffset() - i2.getTextSpan().getOffset();
    }
    throw new IllegalArgumentException("Invalid input to ElementComparator.  Must be instanceof IXMLTextModelItem");
  }
}
