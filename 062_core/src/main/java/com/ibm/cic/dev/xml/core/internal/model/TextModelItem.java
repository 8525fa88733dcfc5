/*
 * Base for positioned model items: it keeps a text span plus start and end line and column
 * numbers, each set and read on its own with no checks between them.
 */
package com.ibm.cic.dev.xml.core.internal.model;

import com.ibm.cic.dev.xml.core.model.ITextModelItem;
import com.ibm.cic.dev.xml.core.model.ITextSpan;

/**
 * Default implementation for ITextModelItem
 *
 */
public class TextModelItem implements ITextModelItem {

  protected ITextSpan fSpan;
  protected int fEndColumn;
  protected int fEndLine;
  protected int fStartColumn;
  protected int fStartLine;

  public TextModelItem()
  {
    super();
    // Gives each item its own empty span, so getTextSpan is non-null unless setTextSpan(null) is
    // called.
    fSpan = new TextSpan();
  }

  public int getEndColumn()
  {
    return fEndColumn;
  }

  public void setEndColumn(int endColumn)
  {
    fEndColumn = endColumn;
  }

  public int getEndLineNumber()
  {
    return fEndLine;
  }

  public void setEndLineNumber(int endLine)
  {
    fEndLine = endLine;
  }

  public int getStartColumn()
  {
    return fStartColumn;
  }

  public void setStartColumn(int startColumn)
  {
    fStartColumn = startColumn;
  }

  public int getStartLineNumber()
  {
    return fStartLine;
  }

  public void setStartLineNumber(int startLine)
  {
    fStartLine = startLine;
  }

  public ITextSpan getTextSpan()
  {
    return fSpan;
  }

  public void setTextSpan(ITextSpan span)
  {
    // Stores the given span itself, so later changes to that object show here.
    fSpan = span;
  }

}
