/*
 * Represents an XML comment as a leaf in the text model tree: it stores the comment body, a parent
 * link and an optional key-value data map, and it carries the text span and line and column
 * positions inherited from TextModelItem. Child, attribute, problem and namespace operations do
 * nothing or return an empty array, null, zero or false. The one exception is addNamespace, which
 * throws. getModel resolves through the parent. makeCopy duplicates body, data and position but
 * leaves the copy without a parent.
 */
package com.ibm.cic.common.xml.core.internal.model;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLComment;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * Default empty implementation of IXMLComment
 *
 */
public class XMLComment extends TextModelItem implements IXMLComment {

  /**
   * Created on the first setData call, so it stays null for a comment that was never given data.
   */
  private HashMap fData;
  /**
   * Set through setParent, for example when an element adds this comment as a child; getModel
   * depends on it.
   */
  private IXMLTextModelItem fParent;
  /**
   * Comment text as given to setBody; the element comment scanner passes the text between the
   * opening and closing markers.
   */
  private String fBody;

  public XMLComment() {
    super();
  }

  /**
   * Comments carry no attributes, so this and the other attribute mutators silently ignore their
   * input.
   */
  public void addAttribute(String namespace, String value) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#addChild(com.ibm.cic.common.xml.core.model.IXMLTextModelItem)
   */
  public void addChild(IXMLTextModelItem child) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#clearAttributes()
   */
  public void clearAttributes() {
  }

  /**
   * Comments are leaves, so any child array passed here is discarded and getChildCount stays 0.
   */
  public void setChildren(IXMLTextModelItem[] children) {
  }

  public void addNamespace(String namespace, String value) {
    // Unlike the silent defineNamespace, this fails loudly, so callers must not route namespace
    // declarations to a comment.
    throw new UnsupportedOperationException();
  }

  public Object getData(String key) {
    // A null map means setData was never called, so every key yields null.
    if (fData != null)
      return fData.get(key);
    return null;
  }

  public void setData(String key, Object value) {
    // Lazily created so comments without data cost no map.
    if (fData == null)
      fData = new HashMap();
    fData.put(key, value);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#clearChildren()
   */
  public void clearChildren() {

  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#equals(com.ibm.cic.common.xml.core.model.IXMLTextModelItem)
   */
  public boolean equals(IXMLTextModelItem other) {
    // This overload takes an IXMLTextModelItem rather than Object, so it leaves the inherited
    // equals(Object) in place; it reports false for every argument, including this comment itself.
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#getAttributeNames()
   */
  public String[] getAttributeNames() {

    // An empty array rather than null lets callers loop without a check.
    return new String[0];
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#getAttributeValue(java.lang .String)
   */
  public String getAttributeValue(String attrName) {

    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#getChildAt(int)
   */
  public IXMLTextModelItem getChildAt(int index) {

    // There are no children, so every index yields null.
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#getChildCount()
   */
  public int getChildCount() {

    return 0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#getChildren()
   */
  public IXMLTextModelItem[] getChildren() {

    return new IXMLTextModelItem[0];
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#getElementCDATA()
   */
  public String getElementCDATA() {

    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#getName()
   */
  public String getName() {

    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#getParent()
   */
  public IXMLTextModelItem getParent() {

    // Null until setParent is called.
    return fParent;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#hasAttribute(java.lang.String)
   */
  public boolean hasAttribute(String namespace) {

    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#hasNamedChild(java.lang.String)
   */
  public boolean hasNamedChild(String name) {

    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#isRoot()
   */
  public boolean isRoot() {

    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#removeAttribute(java.lang.String)
   */
  public void removeAttribute(String attrName) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#removeChild(com.ibm.cic.common.xml.core.model.IXMLTextModelItem)
   */
  public void removeChild(IXMLTextModelItem child) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#resolveComments(com.ibm.cic.common.xml.core.ISourceConverter)
   */
  public void resolveComments(ISourceConverter parser) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#setAttributeValue(java.lang.String, java.lang.String)
   */
  public void setAttributeValue(String name, String value) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#setElementCDATA(java.lang.String)
   */
  public void setElementCDATA(String cdata) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#setParent(com.ibm.cic.common.xml.core.model.IXMLTextModelItem)
   */
  public void setParent(IXMLTextModelItem parent) {
    fParent = parent;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#visit(com.ibm.cic.common.xml.core.model.IXMLElementVisitor)
   */
  public void visit(IXMLElementVisitor visitor) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#invalidate()
   */
  public void invalidate() {
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#isValid()
   */
  public boolean isValid() {
    // invalidate and setValid do nothing, so this result never changes.
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.cic.common.xml.core.model.IXMLElementBase#setValid()
   */
  public void setValid() {
  }

  public void addProblem(IProblem p) {
  }

  public void clearProblems() {
  }

  public List getProblemList() {
    // Returns null rather than an empty list, so callers iterating problems must check for null.
    return null;
  }

  public boolean hasError() {
    return false;
  }

  public boolean hasWarning() {
    return false;
  }

  public void removeProblem(IProblem p) {
  }

  public void setBody(String body) {
    fBody = body;
  }

  public String getBody() {
    return fBody;
  }

  public IXMLTextModelItem[] getChildrenByName(String name) {
    return new IXMLTextModelItem[0];
  }

  public void setName(String name) {

  }

  /**
   * Builds the copy field by field instead of through clone; fParent is not carried over, so
   * getModel on the copy returns null until a parent is set.
   */
  public IXMLTextModelItem makeCopy() {
    XMLComment copy = new XMLComment();
    copy.fBody = fBody;
    // HashMap.clone is shallow: the copy has its own map, so later puts stay separate, but the
    // stored values are shared.
    if (fData != null)
      copy.fData = (HashMap)fData.clone();
    copy.fEndColumn = fEndColumn;
    copy.fEndLine = fEndLine;
    // The span reference is assigned, not duplicated.
    copy.fSpan = fSpan;
    copy.fStartColumn = fStartColumn;
    copy.fStartLine = fStartLine;

    return copy;
  }

  public IXMLModel getModel() {
    // A comment finds its model only through its parent; a detached comment yields null.
    if (fParent != null)
      return fParent.getModel();
    return null;
  }

  public String[] getDefinedNamespaces() {
    return new String[0];
  }

  public String getDeclaredNamespaceURI(String prefix) {
    return null;
  }

  public void defineNamespace(String prefix, String namespaceURI) {

  }

  public String getLocalName() {
    return null;
  }

  public String getNSPrefix() {
    return null;
  }

  public String getElementNSURI() {
    return null;
  }

  public void makeAttributePrivate(String attrName) {
  }

  public Object clone() {
    try {
      // If cloning is refused, the exception is logged and null is returned, so callers must
      // handle a null result.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      CicXMLCore.getDefault().logException(e);
      return null;
    }
  }

}
