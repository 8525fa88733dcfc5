/*
 * Represents a slash-delimited path as a linked chain of segment nodes, each holding a name, a
 * parent link and one child link. Creating a node with a parent makes it that parent's child, so a
 * parent points down only to its latest child. getPath climbs parent links to build the text,
 * while the prefix and index checks go down from the root along child links. removeFirstSegments
 * works on a copied chain and leaves the receiver's nodes unchanged.
 */
package com.ibm.cic.common.xml.core.internal.model;

import com.ibm.cic.common.xml.core.model.schema.IXMLPath;
import com.ibm.cic.common.xml.core.model.schema.XMLPathFactory;

public class XMLPath implements IXMLPath {

	IXMLPath fParent;
	IXMLPath fChild; 
	private final String fSegmentName;

	public static final String DELIM = "/";
	
	
	public XMLPath(IXMLPath parent, String name) {
		super();
		
		
		fSegmentName = name;
		fParent = parent;
		if (fParent != null) {
			fParent.setChild(this);
		}
	}
	
	/**
	 * Copies only the immediate parent through getDetachedParent; that copy still links to the
	 * original grandparent, and the constructor moves the grandparent's child link to the copy.
	 */
	public XMLPath(IXMLPath copy) {
		super();
		
		
		fSegmentName = copy.getSegmentName();
		fParent = copy.getDetachedParent();
		if (fParent != null) {
			fParent.setChild(this);
		}
	}
	
	
	public boolean isRoot() {
		if (fParent == null) {
			return true;
		}
		return false;
	}
	
	
	public IXMLPath getChild() {
		return fChild;
	}
	
	public IXMLPath getParent() {
		return fParent;
	}
	
	/**
	 * Prepends ancestor names, so root a, child b, leaf c gives "a/b/c"; the counter stops the
	 * climb after 258 ancestors.
	 */
	public String getPath() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(fSegmentName);
	
		if (fParent != null) {
			IXMLPath parent = fParent;
			int recursionCheck = 0;
			buffer.insert(0, DELIM);
			buffer.insert(0, parent.getSegmentName());
			do { 
				if (parent.getParent() == null) break;
				parent = parent.getParent();
				buffer.insert(0, DELIM);
				buffer.insert(0, parent.getSegmentName());
			} while (++recursionCheck <= 256);
			 
		}
		return buffer.toString();
	}
	
	public String getSegmentName() {
		return fSegmentName;
	}

	public void setChild(IXMLPath segment) {
		fChild = segment;
	}
	
	public void setParent(IXMLPath segment) {
		fParent = segment;
	}
	
	public IXMLPath getDetachedParent() {
		if (fParent == null) {
			return null;
		}
		return new XMLPath(fParent.getParent(), fParent.getSegmentName());
	}

	public boolean startsWith(IXMLPath otherPath) {
		if (matchingFirstSegments(otherPath) == otherPath.segmentCount()) {
			return true;
		} 
		return false;
	}

	/**
	 * Aligns both chains at their roots and steps down child links together, stopping at the first
	 * differing name or at the end of either chain; a/b/c against a/b/x gives 2, and different
	 * roots give 0.
	 */
	public int matchingFirstSegments(IXMLPath otherPath) {
		IXMLPath thisRoot = toRoot(this);
		IXMLPath otherRoot = toRoot(otherPath);
		int matches = 0;
		
		// check the root itself
		if (!thisRoot.getSegmentName().equals(otherRoot.getSegmentName())) {
			return matches;
		}
		matches++;
		while (thisRoot.getChild() != null) {
			thisRoot = thisRoot.getChild();
			otherRoot = otherRoot.getChild();
			if (otherRoot == null) break;
			if (!otherRoot.getSegmentName().equals(thisRoot.getSegmentName())) {
				break;
			}
			matches++;
		}
		return matches;
	}
	/**
	 * dif is the number of trailing segments kept; for a/b/c with count 1, dif is 2, so the copy
	 * climbs one step to b, which is cut loose and returned as the root of "b/c".
	 */
	public IXMLPath removeFirstSegments(int count) {
		XMLPath position = copyChain(this);
		int dif = segmentCount() - count;
		if (dif < 1) {
			return new XMLPath(null, "");
		}
		for (int i = 0; i < dif; i++) {
			if (position.getParent() != null && i < dif-1) {
				position = (XMLPath) position.getParent();
			}
		}
		position.setParent(null);
		return XMLPathFactory.makeRoot(position.toRoot(position));		
	}
	public int segmentCount() {
		int count = 1;
		for (IXMLPath p = this; p.getParent() != null; p = p.getParent()) {
			count++;
		}
		return count;
	}

	private static XMLPath copyChain(IXMLPath path) {
		IXMLPath parent = path.getParent() == null ? null : copyChain(path.getParent());
		return new XMLPath(parent, path.getSegmentName());
	}

	private IXMLPath toRoot(IXMLPath path) {
		for ( ; ; ) {
			if (path.getParent() == null) return path;
			path = path.getParent();
		}
	}

	public String toString() {
		return getPath();
	}

	// the root counts as index 0, so the first child is index 1
	public int indexOf(String segmentName) {
		// The root is skipped, so a name that matches only the root gives -1.
		IXMLPath root = toRoot(this);
		for (int idx = 1; ; idx++) {
			root = root.getChild();
			if (root == null) return -1;
			if (segmentName.equals(root.getSegmentName())) return idx;
		}
	}

}
