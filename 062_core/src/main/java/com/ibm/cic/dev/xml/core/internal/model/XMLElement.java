package com.ibm.cic.dev.xml.core.internal.model;

import com.ibm.cic.dev.xml.core.ISourceConverter;
import com.ibm.cic.dev.xml.core.internal.Messages;
import com.ibm.cic.dev.xml.core.model.IProblem;
import com.ibm.cic.dev.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.dev.xml.core.model.IXMLModel;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A node in the parsed XML tree whose span covers its whole source text, including children and
 * comments found later.
 */
public class XMLElement extends TextModelItem implements IXMLTextModelItem {

	private final static String COMMENT_START = "<!--"; //$NON-NLS-1$
	private final static String COMMENT_END = "-->"; //$NON-NLS-1$
	private final static String XMLNS = "xmlns:"; //$NON-NLS-1$

	private ArrayList fChildren;
	private HashMap fAttributes;
	/**
	 * Names listed here stay in the attribute map but are left out of getAttributeNames.
	 */
	private List<String> fHiddenAttributes;
	private String fName;
	private boolean fValid;

	private String fCDATA;
	/**
	 * Where the opening tag ends; resolveComments starts scanning for comments from here.
	 */
	private int fTagEndOffset;
	private ArrayList fProblems;
	private boolean fSingleLine;
	private IXMLTextModelItem fParent;
	private HashMap fData;
	private HashMap fNSMap;
	private String fNSPrefix;
	private String fLocalName;
	private String fElementNSURI;

	public XMLElement(String qName) {
		this.fName = qName;
		fValid = false;
		fChildren = new ArrayList();
		fAttributes = new HashMap();
		fProblems = new ArrayList();
		fData = new HashMap(1);
		fNSMap = new HashMap(1);
		fHiddenAttributes = new ArrayList();
	}

	/**
	 * @param tagEnd
	 *            The end offset of the opening tag for this element
	 */
	public void setOpenTagEnd(int tagEnd) {
		fTagEndOffset = tagEnd;
	}

	/**
	 * @return The end offset of the opening tag.
	 */
	public int getOpenTagEnd() {
		return fTagEndOffset;
	}

	/**
	 * This will add a child to this model element and if the child ends
	 * later in the document than this element's span, the length will
	 * be adjusted.
	 * 
	 * @param child
	 *            The new child
	 */
	public void addChild(IXMLTextModelItem child) {
		fChildren.add(child);
		child.setParent(this);
		// Grows this span so it reaches the child's end; a parent span never shrinks here, and
		// ancestors are not updated.
		if (getTextSpan().lastIndex() < child.getTextSpan().lastIndex()) {
			getTextSpan().setLength(child.getTextSpan().lastIndex() - getTextSpan().getOffset());
		}
	}

	public void setParent(IXMLTextModelItem element) {
		fParent = element;
	}

	/**
	 * @return The deepest item containing the offset, or null if this
	 *         element does not contain it
	 */
	public IXMLTextModelItem getChildAt(int offset) {
		IXMLTextModelItem retPart = null;

		// If this span contains the offset, look for a child containing it;
		// if there is none, this element is the result.

		boolean descend = false;
		if (getTextSpan().contains(offset)) {
			Iterator iter = fChildren.iterator();
			while (iter.hasNext()) {
				IXMLTextModelItem part = (IXMLTextModelItem) iter.next();
				if (part.getTextSpan().contains(offset)) {
					retPart = part;
					descend = true;
					break;
				}
			}

			if (descend == false)
				retPart = this;
		}

		// A child containing the offset is searched further down until no deeper item contains it;
		// otherwise the result is this element or null.
		return descend ? descend(retPart, offset) : retPart;
	}

	public void updateLengthForChild(IXMLTextModelItem part) {
		if (getTextSpan().lastIndex() < part.getTextSpan().lastIndex()) {
			getTextSpan().setLength(part.getTextSpan().lastIndex() - getTextSpan().getOffset());
		}

		// Walks upward so every ancestor grows to cover the part, stopping at the first parent
		// that is not an XMLElement.
		if (fParent instanceof XMLElement) {
			if (fParent != null)
				((XMLElement) fParent).updateLengthForChild(part);
		}
	}

	private final IXMLTextModelItem descend(IXMLTextModelItem part, int offset) {
		IXMLTextModelItem newPart = part.getChildAt(offset);
		// Stops when an item returns itself, which is how an element signals that none of its
		// children contain the offset.
		while ((newPart != null) && (newPart.equals(part) == false)) {
			part = newPart;
			newPart = part.getChildAt(offset);
		}

		return part;
	}

	/**
	 * @return The element type or null
	 */
	public String getName() {
		return fName;
	}

	public IXMLTextModelItem getParent() {
		return fParent;
	}

	/**
	 * This will ascend the tree, looking for a parent with the supplied type,
	 * and will return the parent.
	 * 
	 * @return The desired parent or null if nothing could be found
	 */
	public IXMLTextModelItem getParentByName(String type) {
		IXMLTextModelItem ret = null;
		// The search includes this element first, so a match on its own name returns itself.
		if (type.equals(fName)) {
			ret = this;
		} else {
			IXMLTextModelItem p = fParent;
			while (p != null) {
				if (type.equals(p.getName())) {
					ret = p;
					break;
				}
				p = p.getParent();
			}
		}
		return ret;
	}

	public IXMLTextModelItem[] getChildren() {
		IXMLTextModelItem[] ret = new IXMLTextModelItem[fChildren.size()];
		return (IXMLTextModelItem[]) fChildren.toArray(ret);
	}

	/**
	 * @return The number of children of this element
	 */
	public int getChildCount() {
		return fChildren.size();
	}

	/**
	 * This will remove all children from this XML element. Elements can be
	 * individually removed by using {@link #removeChild(IXMLTextModelItem)}
	 * 
	 * @see IXMLTextModelItem#clearChildren()
	 */
	public void clearChildren() {
		Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			IXMLTextModelItem p = (IXMLTextModelItem) iter.next();
			// Each child is detached from the list before its own subtree is cleared; parent links
			// of removed children stay set.
			iter.remove();
			p.clearChildren();
		}
	}

	/**
	 * Use this method when you are looking for a child starting at a specific
	 * offset.
	 * 
	 * @param offset
	 *            The offset you are looking for.
	 */
	public IXMLTextModelItem getChildAtStartOffset(int offset) {
		IXMLTextModelItem ret = null;

		if (offset == getTextSpan().getOffset())
			ret = this;
		else {
			Iterator iter = fChildren.iterator();
			while (iter.hasNext()) {
				IXMLTextModelItem part = (IXMLTextModelItem) iter.next();
				if (part.getTextSpan().getOffset() == offset) {
					ret = part;
					break;
				}
			}
		}
		return ret;
	}

	public void setValid() {
		fValid = true;
	}

	public boolean isValid() {
		return fValid;
	}

	/**
	 * Searches the direct children for an element with the given name that
	 * starts at the given offset.
	 */
	public XMLElement findElement(int offset, String name) {
		XMLElement ret = null;

		// A null or empty name always yields null.
		if ((name != null) && (name.length() != 0)) {
			Iterator iter = fChildren.iterator();
			while (iter.hasNext()) {
				IXMLTextModelItem p = (IXMLTextModelItem) iter.next();
				if (p instanceof XMLElement) {
					if ((offset == p.getTextSpan().getOffset()) && name.equals(p.getName())) {
						ret = (XMLElement) p;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * @see IXMLTextModelItem#removeChild(IXMLTextModelItem)
	 */
	public void removeChild(IXMLTextModelItem child) {
		fChildren.remove(child);
	}

	public void invalidate() {
		fValid = false;
		Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			IXMLTextModelItem p = (IXMLTextModelItem) iter.next();
			p.invalidate();
		}
	}

	/**
	 * @return True if this element or any of it's children show an error on its
	 *         problem list
	 */
	public boolean hasError() {
		boolean ret = false;
		Iterator pIter = fProblems.iterator();
		while (pIter.hasNext()) {
			IProblem p = (IProblem) pIter.next();
			if (p.getSeverity() == IProblem.SEVERITY_ERROR) {
				ret = true;
				break;
			}
		}

		if (ret == false) {
			Iterator iter = fChildren.iterator();
			while (iter.hasNext()) {
				IXMLTextModelItem p = (IXMLTextModelItem) iter.next();
				if (p.hasError()) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * @return True if this element or any of it's children show a warning on
	 *         its problem list
	 */
	public boolean hasWarning() {
		boolean ret = false;
		Iterator pIter = fProblems.iterator();
		while (pIter.hasNext()) {
			IProblem p = (IProblem) pIter.next();
			if (p.getSeverity() == IProblem.SEVERITY_WARNING) {
				ret = true;
				break;
			}
		}

		if (ret == false) {
			Iterator iter = fChildren.iterator();
			while (iter.hasNext()) {
				IXMLTextModelItem p = (IXMLTextModelItem) iter.next();
				if (p.hasWarning()) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * This is different from the conventional equals method: it isn't
	 * symmetric. Both elements must start at the same offset and have the same
	 * name. Also, this method checks only the attributes of the other element,
	 * each of which this element must have with an equal value.
	 * 
	 * This object may have additional attributes that the other element
	 * doesn't have, and still be equal.
	 * 
	 * @param other
	 *            The comparable object
	 * @return True if the other object represents the same element
	 */
	public boolean equals(Object other) {
		if (other instanceof XMLElement) {
			XMLElement otherElement = (XMLElement) other;
			String[] attributeNames = otherElement.getAttributeNames();
			boolean match = true;
			// Only the other element's public attributes are checked; an attribute this element
			// lacks makes the match fail.
			for (int i = 0; (i < attributeNames.length) && match; i++) {
				String otherValue = otherElement.getAttributeValue(attributeNames[i]);
				String myValue = getAttributeValue(attributeNames[i]);
				if (myValue != null)
					match = myValue.equals(otherValue);
				else
					match = false;
			}

			// Attributes alone are not enough: both offset and name must also be equal.
			if ((otherElement.getTextSpan().getOffset() == getTextSpan().getOffset())
					&& fName.equals(otherElement.getName()) && match)
				return match;
		}
		return false;
	}

	public void clearAttributes() {
		fAttributes.clear();
	}

	/**
	 * @return The names of all attributes that are not private
	 */
	public String[] getAttributeNames() {

		final List<String> listOfPublicAttributes = new ArrayList<String>();
		for (Iterator<String> iterator = fAttributes.keySet().iterator(); iterator.hasNext();) {
			final String attribute = iterator.next();
			if (!fHiddenAttributes.contains(attribute)) {
				listOfPublicAttributes.add(attribute);
			}
		}

		final String[] ret = new String[listOfPublicAttributes.size()];
		return listOfPublicAttributes.toArray(ret);
	}

	public String getAttributeValue(String qName) {
		return (String) fAttributes.get(qName);
	}

	public boolean hasAttribute(String qName) {
		return fAttributes.containsKey(qName);
	}

	/**
	 * @return false
	 */
	public boolean isRoot() {
		return false;
	}

	/**
	 * @param visitor
	 *            The visitor for this element
	 * @see IXMLTextModelItem#visit(IXMLElementVisitor)
	 */
	public void visit(IXMLElementVisitor visitor) {
		// A false result from the visitor skips this element's whole subtree; siblings are still
		// visited by the caller.
		if (visitor.visit(this)) {
			Iterator iter = fChildren.iterator();
			while (iter.hasNext()) {
				IXMLTextModelItem item = (IXMLTextModelItem) iter.next();
				item.visit(visitor);
			}
		} else
			return;
	}

	/**
	 * @param problem
	 *            The problem to add
	 */
	public void addProblem(IProblem problem) {
		fProblems.add(problem);
	}

	/**
	 * @see IXMLTextModelItem#clearProblems()
	 */
	public void clearProblems() {
		fProblems.clear();
	}

	/**
	 * @return A copy of the problem list
	 */
	public List getProblemList() {
		// Shallow copy: the list is separate but the problem objects are shared.
		return (List) fProblems.clone();
	}

	/**
	 * @return True if this element has a child element with the specified name.
	 */
	public boolean hasNamedChild(String childName) {
		Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			IXMLTextModelItem next = (IXMLTextModelItem) iter.next();
			if (childName.equals(next.getName()))
				return true;
		}
		return false;
	}

	/**
	 * @param problem
	 *            The problem to remove
	 * @see IXMLTextModelItem#removeProblem(IProblem)
	 */
	public void removeProblem(IProblem problem) {
		fProblems.remove(problem);
	}

	/**
	 * @return True if this element was recognized as a "single line". A single
	 *         line element is one that has no end tag, is self closed...
	 */
	public boolean isSingleLine() {
		return fSingleLine;
	}

	/**
	 * @param value
	 *            The new value for the flag
	 */
	public void setSingleLine(boolean value) {
		fSingleLine = value;

	}

	/**
	 * @param data
	 *            The source CDATA corresponding to this element
	 */
	public void setElementCDATA(String data) {
		fCDATA = data;
	}

	/**
	 * @return The CDATA corresponding to this XML element or null
	 */
	public String getElementCDATA() {
		return fCDATA;
	}

	public void setAttributeValue(String qName, String value) {
		// Attributes named with the xmlns: prefix are stored as namespace declarations keyed by
		// prefix and never appear as ordinary attributes.
		if (qName.startsWith(XMLNS)) {
			String ns = qName.substring(XMLNS.length());
			fNSMap.put(ns, value);
		} else {
			fAttributes.put(qName, value);
		}
	}

	public void removeAttribute(String qName) {
		fAttributes.remove(qName);
	}

	public void resolveComments(ISourceConverter converter) throws CoreException {
		// Self-closed elements have no content to scan for comments.
		if (isSingleLine())
			return;

		int curIdx = getOpenTagEnd();
		if (getChildCount() == 0) {
			/*
			 * The end is really the end of the tag span, minus the end of open
			 * tag delimiter, less the current end index.
			 */

			int endIdx = getTextSpan().getLength() - (curIdx - getTextSpan().getOffset());

			// The second argument is a length: with offset 100, length 50 and the open tag ending
			// at 110, 40 characters from 110 are read.
			String txt = converter.getTextRange(curIdx, endIdx);
			if (txt == null)
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", Messages.XMLElement_badDelims, null)); //$NON-NLS-1$

			IXMLTextModelItem com = getComment(txt, curIdx);
			if (com != null) {
				addChild(com);
			}
			return;
		}

		// Children are sorted by offset so the gaps between them are scanned in document order;
		// children must all be XMLElements here or the cast fails.
		TreeSet<XMLElement> sortedChildren = new TreeSet<XMLElement>(new ElementComparator());
		sortedChildren.addAll(fChildren);
		Iterator it = sortedChildren.iterator();
		XMLElement e = null;
		while (it.hasNext()) {
			e = (XMLElement) it.next();
			String text = converter.getTextRange(curIdx, e.getTextSpan().getOffset() - curIdx);
			if (text != null) {
				// Comment offsets in gaps between children are document offsets, since the gap
				// start is passed as the base.
				IXMLTextModelItem comment = getComment(text, curIdx);
				if (comment != null) {
					// The comment goes in just before the child that follows the gap, keeping
					// document order in the child list.
					int idx = fChildren.indexOf(e);
					fChildren.add(idx, comment);
				}
			}

			// Moves past this child so the next gap starts at its end.
			curIdx = e.getTextSpan().getOffset() + e.getTextSpan().getLength();
		}

		if (e != null) { // Any comments before the end tag?
			String text = converter.getTextRange(curIdx, (getTextSpan().getOffset() + getTextSpan().getLength()) - curIdx);
			if (text != null) {
				IXMLTextModelItem comment = getComment(text, curIdx);
				if (comment != null)
					fChildren.add(comment);
			}
		}

		IXMLTextModelItem[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			// Iterates a snapshot so comments added to children during recursion do not disturb
			// this loop.
			children[i].resolveComments(converter);
		}
	}

	private IXMLTextModelItem getComment(String text, int sIdx) {
		IXMLTextModelItem ret = null;

		int idx = text.indexOf(COMMENT_START);
		if (idx >= 0) {
			// Uses the first start marker and the last end marker, so several comments in one gap
			// become a single comment body spanning all of them.
			int end = text.lastIndexOf(COMMENT_END);
			if (end >= 0) {
				String body = text.substring(idx + COMMENT_START.length(), end);
				XMLComment comment = new XMLComment();
				comment.setBody(body);
				TextSpan span = new TextSpan();
				span.setOffset(sIdx + idx);
				// Length counts from the comment start to the end marker, so text before the
				// comment is not included.
				span.setLength(end + COMMENT_END.length() - idx);
				comment.setTextSpan(span);
				ret = comment;
			}
		}

		return ret;
	}

	public IXMLTextModelItem[] getChildrenByName(String name) {
		Iterator iter = fChildren.iterator();
		ArrayList matches = new ArrayList(0);

		while (iter.hasNext()) {
			IXMLTextModelItem next = (IXMLTextModelItem) iter.next();
			if (name.equals(next.getName()))
				matches.add(next);
		}

		IXMLTextModelItem[] ret = new IXMLTextModelItem[matches.size()];
		ret = (IXMLTextModelItem[]) matches.toArray(ret);
		matches.clear();
		return ret;
	}

	public String toString() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	public void setData(String key, Object data) {
		fData.put(key, data);
	}

	public Object getData(String key) {
		return fData.get(key);
	}

	/*
	 * Returns a copy of this element that shares its text span, with copies
	 * of all children.
	 */
	public IXMLTextModelItem makeCopy() {
		XMLElement retElement = new XMLElement(fName);
		/* Copy all attributes */
		retElement.fAttributes = (HashMap) fAttributes.clone();
		/* Copy the namespace mappings */
		retElement.fNSMap = (HashMap) fNSMap.clone();
		/* Copy the hidden attribute names */
		retElement.fHiddenAttributes = new ArrayList<String>(fHiddenAttributes);
		/* Copy the namespace naming and flags */
		retElement.fNSPrefix = fNSPrefix;
		retElement.fLocalName = fLocalName;
		retElement.fElementNSURI = fElementNSURI;
		retElement.fSingleLine = fSingleLine;
		/* Pull the cdata */
		retElement.fCDATA = fCDATA;
		/* Copy the text span */
		retElement.fSpan = fSpan;
		/* Copy position info */
		retElement.fEndColumn = fEndColumn;
		retElement.fEndLine = fEndLine;
		retElement.fStartColumn = fStartColumn;
		retElement.fStartLine = fStartLine;

		/* take care of children */
		Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			IXMLTextModelItem child = (IXMLTextModelItem) iter.next();
			IXMLTextModelItem childClone = child.makeCopy();
			// addChild sets each cloned child's parent and may grow the shared span.
			retElement.addChild(childClone);
		}
		return retElement;
	}

	public IXMLModel getModel() {
		IXMLModel ret = null;
		// The root model is itself an XMLElement, so a model answers with itself.
		if (this instanceof IXMLModel)
			ret = (IXMLModel) this;
		else {
			IXMLTextModelItem parent = fParent;
			outer: while (parent != null) {
				if (parent instanceof IXMLModel) {
					ret = (IXMLModel) parent;
					break outer;
				}
				parent = parent.getParent();
			}
		}
		return ret;
	}

	/*
	 * Sets the raw name of this element together with its namespace prefix
	 * and local name.
	 */
	public void setName(String prefix, String local, String raw) {
		fName = raw;
		fNSPrefix = prefix;
		fLocalName = local;
	}

	public void defineNamespace(String prefix, String ns) {
		fNSMap.put(prefix, ns);
	}

	public String[] getDefinedNamespaces() {
		return (String[]) fNSMap.keySet().toArray(new String[fNSMap.keySet().size()]);
	}

	public String getDeclaredNamespaceURI(String prefix) {
		return (String) fNSMap.get(prefix);
	}

	public void setNSPrefix(String prefix) {
		fNSPrefix = prefix;
	}

	public String getNSPrefix() {
		return fNSPrefix;
	}

	public String getLocalName() {
		return fLocalName;
	}

	public void setLocalName(String local) {
		fLocalName = local;
	}

	public void setElementNamespaceURI(String uri) {
		fElementNSURI = uri;
	}

	public String getElementNSURI() {
		return fElementNSURI;
	}

	public void makeAttributePrivate(String name) {
		// Only existing attributes can be hidden, and each name is listed once.
		if (fAttributes.containsKey(name) && !fHiddenAttributes.contains(name)) {
			fHiddenAttributes.add(name);
		}
	}

	public void makeAttibutePublic(String name) {
		if (fHiddenAttributes.contains(name)) {
			fHiddenAttributes.remove(name);
		}
	}

}
