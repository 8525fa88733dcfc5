/*
 * Describes a region of text as a start offset and a length, both public and unchecked; the end
 * index and the containment test are derived from their sum.
 */
package com.ibm.cic.dev.xml.core.internal.model;

import com.ibm.cic.dev.xml.core.model.ITextSpan;

/**
 * Default implementation for ITextSpan
 *
 */
public class TextSpan implements ITextSpan {
  
  public int fOffset; 
  public int fLength;
  
  /* (non-Javadoc)
   * @see com.ibm.cic.dev.xml.core.model.ITextSpan#assignTo(com.ibm.cic.dev.xml.core.model.ITextSpan)
   */
  public void assignTo(ITextSpan other) {
    // Copies the values into other instead of linking the two objects, so later edits to either
    // span stay separate.
    other.setLength(fLength);
    other.setOffset(fOffset);
  }
  
  /* (non-Javadoc)
   * @see com.ibm.cic.dev.xml.core.model.ITextSpan#contains(int)
   */
  public boolean contains(int offset) {
    // Half-open range: offset 5 with length 3 contains 5, 6 and 7 but not 8, and a zero length
    // contains nothing.
    if (offset >= fOffset && offset < fOffset + fLength)
      return true;
    return false;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.cic.dev.xml.core.model.ITextSpan#getLength()
   */
  public int getLength() {
    return fLength;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.cic.dev.xml.core.model.ITextSpan#getOffset()
   */
  public int getOffset() {
    return fOffset;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.cic.dev.xml.core.model.ITextSpan#setLength(int)
   */
  public void setLength(int length) {
    fLength = length;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.cic.dev.xml.core.model.ITextSpan#setOffset(int)
   */
  public void setOffset(int offset) {
    fOffset = offset;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.cic.dev.xml.core.model.ITextSpan#lastIndex()
   */
  public int lastIndex() {
    // Returns the first offset past the span, 8 in the example above.
    return fOffset + fLength;
  }

}
