/*
 * Builds one node of an XML tree that tracks where each element sits in the source text. Children
 * are attached through addChild, which links the parent and widens this element's span to cover
 * them; getChildAt then follows those spans down to the deepest item at an offset. Attributes,
 * namespace declarations, problems and free-form data are kept in separate maps and lists, and
 * errors and warnings are found by searching the whole subtree. Once spans and the open-tag end
 * are set, resolveComments reads the gaps between children through a source converter and adds the
 * comment items it finds there.
 */
package com.ibm.cic.common.xml.core.internal.model;

import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.internal.Messages;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class XMLElement extends TextModelItem implements IXMLTextModelItem {

	private static final String COMMENT_END = "-->"; //$NON-NLS-1$
	private static final String COMMENT_START = "<!--"; //$NON-NLS-1$
	
	/**
	 * Copy-on-write list, so each iterator works on a snapshot: clearChildren can remove while
	 * iterating and resolveComments can insert without a ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<IXMLTextModelItem> fChildren;
	/**
	 * Attribute name to string value; setAttributeValue sends names starting with "xmlns:" to
	 * fNSMap instead.
	 */
	private HashMap fAttributes;
	/**
	 * Names left out of getAttributeNames; their values are still returned by getAttributeValue
	 * and hasAttribute.
	 */
	private final List<String> fHiddenAttributes;


	// If this is an element the name is the tag name
	private String fName;
	private boolean fValid;
	
	private String fCDATA;
	/**
	 * Offset just after the opening tag, where resolveComments starts looking for comments; it
	 * stays 0 until setOpenTagEnd is called.
	 */
	private int fTagEndOffset;
	private final ArrayList fProblems;
	private boolean fSingleLine;
	private IXMLTextModelItem fParent;
	/**
	 * Free key-to-object store for callers; makeCopy does not carry it over.
	 */
	private final HashMap fData;

	/**
	 * Namespace prefix to URI, filled from xmlns: attributes and from defineNamespace.
	 */
	private HashMap fNSMap;
	private String fNSPrefix;
	private String fLocalName;

	private String fElementNSURI;

	private static final String XMLNS = "xmlns:"; //$NON-NLS-1$

	public XMLElement(String name) {
		fName = name;
		fValid = false;
		fChildren = new CopyOnWriteArrayList();
		fAttributes = new HashMap();
		fProblems = new ArrayList();
		fData = new HashMap(1);
		fNSMap = new HashMap(1);
		fHiddenAttributes = new ArrayList();
	}

	public void setOpenTagEnd(int offset) {
		fTagEndOffset = offset;
	}

	public int getOpenTagEnd() {
		return fTagEndOffset;
	}

	@Override
	public void addChild(final IXMLTextModelItem part) {
		fChildren.add(part);
		part.setParent(this);
	
		// update the length if this is out of range
		if (getTextSpan().lastIndex() < part.getTextSpan().lastIndex()) {
			// The span only grows, and only this element's: with offset 10 and length 5 (last
			// index 15), a child ending at 22 gives length 12. Ancestors are not widened here;
			// updateLengthForChild does that.
			getTextSpan().setLength(part.getTextSpan().lastIndex() - getTextSpan().getOffset());
		}
	}

	@Override
	public void setParent(final IXMLTextModelItem parent) {
		this.fParent = parent;
	}


	
	/**
	 * Gets a leaf that matches the given offset.
	 */

	@Override
	public IXMLTextModelItem getChildAt(int offset) {
		// Returns null when the offset lies outside this element. Otherwise the first child in
		// list order whose span contains the offset is followed down to the deepest match, and
		// this element is returned when no child contains it.
		if (getTextSpan().contains(offset)) {
			final Iterator iter = fChildren.iterator();
			while (iter.hasNext()) {
				IXMLTextModelItem part = (IXMLTextModelItem) iter.next();
				if (part.getTextSpan().contains(offset)) {
					return descend(part, offset);
				}
			}
			// walked all children and didn't find it. return this element.
			return this;
		} else {
			return null;
		}
	}

	/**
	 * Widens this span the same way addChild does, then repeats the check on each XMLElement
	 * ancestor, so the whole chain ends at least at the child's last index.
	 */
	public void updateLengthForChild(final IXMLTextModelItem part) {
		if (getTextSpan().lastIndex() < part.getTextSpan().lastIndex()) {
			getTextSpan().setLength(part.getTextSpan().lastIndex() - getTextSpan().getOffset());
		}
		
		// its parent may also be out of date, update them
		if (fParent instanceof XMLElement) {
			((XMLElement)fParent).updateLengthForChild(part);	
		}
		
	}

	/**
	 * Keeps asking the current item for its child at the offset. The walk stops when the answer is
	 * null or equals the item itself, which is what getChildAt returns when no deeper child holds
	 * the offset.
	 */
	private final IXMLTextModelItem descend(IXMLTextModelItem part, final int offset) {
		IXMLTextModelItem child = part.getChildAt(offset);
		while (child != null && !child.equals(part)) {
			part = child;
			child = part.getChildAt(offset);
		}
		return part;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public IXMLTextModelItem getParent() {
		return fParent;
	}

	public IXMLTextModelItem getParentByName(String qname) {
		// This element is tested before the walk up through its parents; a null qname throws
		// NullPointerException.
		if (qname.equals(fName)) {
			return this;
		}
		IXMLTextModelItem parent = this.fParent;
		while (parent != null) {
			if (qname.equals(parent.getName())) {
				return parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	@Override
	public IXMLTextModelItem[] getChildren() {
		// Returns a new array, so changing it leaves the child list unchanged.
		IXMLTextModelItem[] ret = new IXMLTextModelItem[fChildren.size()];
		return fChildren.toArray(ret);
	}

	@Override
	public void setChildren(IXMLTextModelItem[] children) {
		if (children == null) {
			throw new NullPointerException();
		}
		// Copies the array into a new list. Unlike addChild, it leaves the children's parents and
		// this span as they are.
		this.fChildren = new CopyOnWriteArrayList(children);
	}

	@Override
	public int getChildCount() {
		return fChildren.size();
	}

	@Override
	public void clearChildren() {
		// Removes every direct child and clears each child's own subtree in turn. The snapshot
		// iterator still visits every child that was present when the loop began.
		final Iterator iter = fChildren.iterator();

		while (iter.hasNext()) {
			IXMLTextModelItem child = (IXMLTextModelItem) iter.next();
			fChildren.remove(child);
			child.clearChildren();
		}
	}

	public IXMLTextModelItem getChildAtStartOffset(int offset) {
		// Tests this element first, then direct children only; a grandchild that starts at the
		// offset is not found.
		if (offset == getTextSpan().getOffset()) {
			return this;
		}

		final Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			IXMLTextModelItem part = (IXMLTextModelItem) iter.next();
			if (part.getTextSpan().getOffset() == offset) {
				return part;
			}
		}

		return null;
	}

	@Override
	public void setValid() {
		fValid = true;
	}

	@Override
	public boolean isValid() {
		return fValid;
	}



	public XMLElement findElement(final int offset, final String name) {
		// Looks only at direct children that are XMLElement instances and match both start offset
		// and name. A null or empty name gives null.
		if (name == null || name.length() == 0) {
			return null;
		}

		final Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			final IXMLTextModelItem part = (IXMLTextModelItem) iter.next();

			if (part instanceof XMLElement && offset == part.getTextSpan().getOffset()
					&& name.equals(part.getName())) {
				return (XMLElement) part;
			}
		}

		return null;

	}

	@Override
	public void removeChild(IXMLTextModelItem child) {
		fChildren.remove(child);
	}

	/**
	 * Invalidate this model and all children. Inheriting classes may stop the
	 * invalidation propagation to the children.
	 */
	@Override
	public void invalidate() {
		// Clears validity here and recursively on every child, whereas setValid marks only this
		// element.
		fValid = false;
	
		// invalidate my children
		final Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			final IXMLTextModelItem part = (IXMLTextModelItem) iter.next();
			part.invalidate();
		}
	
	}

	/**
	 * Does this part of model or children represent an error?
	 * 
	 * @return true if this element has an error
	 */
	@Override
	public boolean hasError() {
		// see if it contains an problem
		Iterator pIter = fProblems.iterator();
		// This element's own problems are checked before any child, and the first error found,
		// here or anywhere below, ends the search.
		while (pIter.hasNext()) {
			IProblem p = (IProblem) pIter.next();
			if (p.getSeverity() == IMarker.SEVERITY_ERROR) {
				return true;
			}
		}

		// walk children
		Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			IXMLTextModelItem part = (IXMLTextModelItem) iter.next();
			if (part.hasError()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasWarning() {
		// see if it contains an problem
		Iterator pIter = fProblems.iterator();
		// Same search as hasError but for warning severity, so an element whose problems are all
		// errors reports no warning.
		while (pIter.hasNext()) {
			IProblem p = (IProblem) pIter.next();
			if (p.getSeverity() == IMarker.SEVERITY_WARNING) {
				return true;
			}
		}

		// walk children
		Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			IXMLTextModelItem part = (IXMLTextModelItem) iter.next();
			if (part.hasWarning()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Is an another element equal to this one? The other object must be an
	 * instance of this class with the same name, and every attribute of the
	 * other element must have the same value here. Elements without a text
	 * offset are then compared by their children, all others by their offset.
	 * 
	 * @param other
	 *            an object to be compared
	 * @return true iff other is equal to this element
	 */
	@Override
	public boolean equals(final Object other) {
		if (other instanceof XMLElement) {
			final XMLElement otherElement = (XMLElement) other;

			if (!fName.equals(otherElement.getName())) {
				return false;
			}

			// Only the other element's visible attribute names are checked, so attributes present
			// only on this element do not make the two unequal.
			for (String attributeName : otherElement.getAttributeNames()) {
				final String otherValue = otherElement.getAttributeValue(attributeName);
				final String myValue = getAttributeValue(attributeName);

				// An attribute missing here fails the match even when the other element's value is
				// null as well.
				if (myValue == null || !myValue.equals(otherValue)) {
					return false;
				}
			}

			// these have no text regions, they are both empty regions, so I
			// consider them all equal.
			if (otherElement.getTextSpan().getOffset() == 0
					&& getTextSpan().getOffset() == 0) {
				final IXMLTextModelItem[] myChildren = getChildren();
				final IXMLTextModelItem[] otherChildren = otherElement.getChildren();

				if (myChildren.length != otherChildren.length) {
					return false;
				}
				for (int i = 0; i < myChildren.length; ++i) {
					if (!myChildren[i].equals(otherChildren[i])) {
						return false;
					}
				}
				return true;
			} else if (otherElement.getTextSpan().getOffset() == getTextSpan().getOffset()) {
				return true;
			}

		}
		return false;

	}

	@Override
	public void clearAttributes() {
		fAttributes.clear();
	}

	@Override
	public String[] getAttributeNames() {
		List<String> listOfPublicAttributes = new ArrayList<String>();
		// Follows HashMap iteration order, not the order in which attributes were set or appear in
		// the source.
		for (Iterator<String> iterator = fAttributes.keySet().iterator(); iterator.hasNext();) {
			String attribute = iterator.next();
			// Skip attributes marked private
			if (!fHiddenAttributes.contains(attribute)) {
				listOfPublicAttributes.add(attribute);
			}
		}
		String[] ret = new String[listOfPublicAttributes.size()];
		return listOfPublicAttributes.toArray(ret);
	}

	public String[] getDataNames() {
		List<String> listOfDataNames = new ArrayList<String>();
		for (Iterator<String> iterator = fData.keySet().iterator(); iterator.hasNext();) {
			String attribute = iterator.next();
			listOfDataNames.add(attribute);
		}
		String[] ret = new String[listOfDataNames.size()];
		return listOfDataNames.toArray(ret);
	}

	@Override
	public String getAttributeValue(String name) {
		return (String) fAttributes.get(name);
	}

	@Override
	public boolean hasAttribute(String name) {
		return fAttributes.containsKey(name);

	}

	@Override
	public boolean isRoot() {
		return false;
	}


	@Override
	public void visit(IXMLElementVisitor visitor) {
		// Pre-order walk: the visitor sees this element before its children. Returning false skips
		// only this element's subtree, and its siblings are still visited.
		if (visitor.visit(this)) {

			final Iterator iter = fChildren.iterator();
			while (iter.hasNext()) {
				IXMLTextModelItem item = (IXMLTextModelItem) iter.next();
				item.visit(visitor);
			}
		} else {
			return;
		}

		
	}

	@Override
	public void addProblem(IProblem problem) {
		fProblems.add(problem);
	}

	@Override
	public void clearProblems() {
		fProblems.clear();
	}

	@Override
	public List getProblemList() {
		// Shallow copy: adding to or removing from the returned list leaves this element
		// unchanged, but the IProblem objects are shared.
		return (List) fProblems.clone();
	}

	@Override
	public boolean hasNamedChild(String childName) {
		Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			IXMLTextModelItem next = (IXMLTextModelItem) iter.next();
			if (childName.equals(next.getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void removeProblem(IProblem problem) {
		fProblems.remove(problem);
	}

	public boolean isSingleLine() {
		return fSingleLine;
	}

	public void setSingleLine(boolean value) {
		fSingleLine = value;
	}

	@Override
	public void setElementCDATA(String data) {
		fCDATA = data;

	}

	@Override
	public String getElementCDATA() {
		return fCDATA;
	}

	@Override
	public void setAttributeValue(String name, String value) { // handle
																// namespaces
		if (name.startsWith(XMLNS)) {
			String ns = name.substring(XMLNS.length());
			fNSMap.put(ns, value);
		} else {
			fAttributes.put(name, value);
		}
	}

	@Override
	public void removeAttribute(String name) {
		fAttributes.remove(name);
	}

	@Override
	public void resolveComments(final ISourceConverter converter) throws CoreException {
		// Single-line elements are skipped whole, children included, so no comments are looked for
		// anywhere below them.
		if (isSingleLine()) {
			// no comments on the same line
		} else {
			// Scanning starts after the opening tag, so the tag's own text is never searched.
			int curIdx = getOpenTagEnd();
			if (getChildCount() == 0) {
				// Reads from the tag end to the element end: with offset 100, length 50 and tag
				// end 120, it reads 30 characters, up to 150.
				String txt = converter.getTextRange(curIdx, getTextSpan().getLength() - (curIdx - getTextSpan().getOffset()));
				if (txt == null) {
					// something is seriously wrong with the delimiters
					throw new CoreException(
							new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", Messages.XMLElement_badDelims, null)); //$NON-NLS-1$
				}
				IXMLTextModelItem leadingComment = getComment(txt, curIdx);
				if (leadingComment != null) {
					addChild(leadingComment);
				}
			} else {

				// Children are ordered by ElementComparator in a TreeSet. Any two children it
				// ranks equal are kept only once, so only one of them marks a gap.
				TreeSet sortedChildren = new TreeSet(new ElementComparator());
				sortedChildren.addAll(fChildren);

				Iterator it = sortedChildren.iterator();
				XMLElement e = null;
				while (it.hasNext()) {
					// Each child is cast to XMLElement, so a child of any other type stops the
					// scan with a ClassCastException.
					e = (XMLElement) it.next();
					// between curIdx and e.getTextSpan().getOffset() is an gap
					// there may be comment there
					String text = converter.getTextRange(curIdx,
							e.getTextSpan().getOffset() - curIdx);
					if (text != null) {
						IXMLTextModelItem comment = getComment(text, curIdx);
						if (comment != null) {
							// The comment goes into the list just before the child that closes the
							// gap. It is added directly, not through addChild.
							int idx = this.fChildren.indexOf(e);
							this.fChildren.add(idx, comment);
						}
					}
					// The next gap starts where this child's span ends.
					curIdx = e.getTextSpan().getOffset() + e.getTextSpan().getLength();
				}
				// A comment between the last child and this element's end is appended after all
				// the children.
				if (e != null) {
					// between the end of the last child and
					// getTextSpan().getOffset() + getTextSpan().getLength() is
					// a gap
					// there may be a comment there.
					String text = converter.getTextRange(curIdx,
							getTextSpan().getOffset() + getTextSpan().getLength() - curIdx);
					if (text != null) {
						IXMLTextModelItem comment = getComment(text, curIdx);
						if (comment != null) {
							fChildren.add(comment);
						}
					}
				}

				// after that recurse into children
				for (IXMLTextModelItem element : getChildren()) {
					// Uses a fresh snapshot, so comment items added above are visited as well, and
					// each item handles its own subtree.
					element.resolveComments(converter);
				}

			}
		}

	}

	/**
	 * Takes the first "<!--" and the last "-->" in the gap, so several comments in one gap become
	 * a single item whose body spans all of them and the text between. For "  <!-- a -->" the body
	 * is " a ".
	 */
	private IXMLTextModelItem getComment(String text, int sIdx) {
		final int idx = text.indexOf(COMMENT_START);
		if (idx >= 0) {
			final int end = text.lastIndexOf(COMMENT_END);
			if (end >= 0) {
				final String body = text.substring(idx + COMMENT_START.length(), end);
				final XMLComment ret = new XMLComment();
				ret.setBody(body);
				final TextSpan span = new TextSpan();
				span.setOffset(sIdx + idx);
				// The length counts from the comment start: idx 3 and end 10 give length 10 at
				// offset sIdx + 3.
				span.setLength(end + COMMENT_END.length() - idx);
				ret.setTextSpan(span);
				return ret;
			}
		}

		// Null when the gap has no opening marker or no closing marker.
		return null;
	}

	@Override
	public IXMLTextModelItem[] getChildrenByName(final String name) {
		// Direct children only, in list order; no match gives an empty array, and a null name
		// throws NullPointerException.
		final Iterator iter = fChildren.iterator();
		final ArrayList matches = new ArrayList(0);
		while (iter.hasNext()) {
			final IXMLTextModelItem next = (IXMLTextModelItem) iter.next();
			if (name.equals(next.getName())) {
				matches.add(next);
			}
		}

		IXMLTextModelItem[] ret = new IXMLTextModelItem[matches.size()];
		ret = (IXMLTextModelItem[]) matches.toArray(ret);
		matches.clear();
		return ret;

	}

	@Override
	public String toString() {
		return fName;
	}

	@Override
	public void setName(String name) {
		fName = name;
	}

	@Override
	public void setData(String key, Object data) {
		fData.put(key, data);
	}

	@Override
	public Object getData(String key) {
		return fData.get(key);
	}

	@Override
	public IXMLTextModelItem makeCopy() {
		// Children are copied recursively and attached with addChild, so each copied child's
		// parent is the copy. The attribute and namespace maps are shallow clones; problems, data,
		// validity, parent and the open-tag end are not copied.
		XMLElement copy = new XMLElement(fName);
		copy.fAttributes = (HashMap) fAttributes.clone();
		copy.fNSMap = (HashMap) fNSMap.clone();
		copy.fCDATA = fCDATA;
		copy.fHiddenAttributes.addAll(fHiddenAttributes);
		copy.fNSPrefix = fNSPrefix;
		copy.fLocalName = fLocalName;
		copy.fElementNSURI = fElementNSURI;
		copy.fSingleLine = fSingleLine;
		// Both elements then share one span object, so a later offset or length change on either
		// one shows on both.
		copy.fSpan = fSpan; // just copy the reference
		copy.fEndColumn = fEndColumn;
		copy.fEndLine = fEndLine;
		copy.fStartColumn = fStartColumn;
		copy.fStartLine = fStartLine;
		Iterator iter = fChildren.iterator();
		while (iter.hasNext()) {
			IXMLTextModelItem child = (IXMLTextModelItem) iter.next();
			IXMLTextModelItem childClone = child.makeCopy();
			copy.addChild(childClone);
		}
		return copy;
	}

	@Override
	public IXMLModel getModel() {
		// An XMLModel returns itself; other elements walk up through their parents to the first
		// model, or get null when detached.
		if (this instanceof IXMLModel) {
			return (IXMLModel) this;
		}

		IXMLTextModelItem parent = this.fParent;
		while (parent != null) {
			if (parent instanceof IXMLModel) {
				return (IXMLModel) parent;
			}
			parent = parent.getParent();
		}
		return null; // not in a model
	}

	@Override
	public void defineNamespace(String ns, String nsURI) {
		fNSMap.put(ns, nsURI);
	}

	@Override
	public String[] getDefinedNamespaces() {
		return (String[]) fNSMap.keySet().toArray(
				new String[fNSMap.keySet().size()]);
	}

	@Override
	public String getDeclaredNamespaceURI(String ns) {
		return (String) fNSMap.get(ns);
	}

	public void setNSPrefix(String ns) {
		fNSPrefix = ns;
	}

	@Override
	public String getNSPrefix() {
		return fNSPrefix;
	}

	@Override
	public String getLocalName() {
		return fLocalName;
	}

	public void setName(String prefix, String local, String raw) {
		// fName takes the raw qualified name, which getName, equals and hashCode use; the prefix
		// and local part are stored separately.
		fName = raw;
		fNSPrefix = prefix;
		fLocalName = local;
	}

	public void setLocalName(String name) {
		fLocalName = name;

	}

	public void setElementNamespaceURI(String uri) {
		fElementNSURI = uri;

	}

	@Override
	public String getElementNSURI() {
		return fElementNSURI;
	}

	@Override
	public void makeAttributePrivate(String name) {
		// Only names already stored as attributes can be hidden, and each is recorded once. A name
		// set later with setAttributeValue is not hidden.
		if (fAttributes.containsKey(name) && !fHiddenAttributes.contains(name)) {
			fHiddenAttributes.add(name);
		}
	}

	public void makeAttibutePublic(String name) {
		if (fHiddenAttributes.contains(name)) {
			fHiddenAttributes.remove(name);
		}
	}

	@Override
	public int hashCode() {
		// Hashes only the name; XMLElement.equals requires equal names, so equal elements get
		// equal hash codes.
		return Util.hashCode(fName);
	}

}
