/*
 * Models an XML path as a chain of segment nodes, each holding one segment name, a parent link and
 * a single child link. Creating a node with a parent makes that parent's child point at the new
 * node, so building a chain root-first wires both directions. Upward walks (getPath, segmentCount,
 * toRoot) follow parent links. Prefix matching and indexOf start at the root and follow child
 * links, so they see whichever child each ancestor was last given. removeFirstSegments works on a
 * deep copy, so the receiver's links stay unchanged.
 */
package com.ibm.cic.dev.xml.core.internal.model;

import com.ibm.cic.dev.xml.core.model.schema.IXMLPath;
import com.ibm.cic.dev.xml.core.model.schema.XMLPathFactory;

public class XMLPath implements IXMLPath {

	IXMLPath fParent;
	/**
	 * Holds only the latest node attached through setChild or a constructor, so a parent with
	 * several children points at just one of them.
	 */
	IXMLPath fChild;

	private String fSegmentName;
	public static final String DELIM = "/"; //$NON-NLS-1$

	public XMLPath(IXMLPath parent, String segmentName) {
		fSegmentName = segmentName;
		fParent = parent;
		if (fParent != null) {
			fParent.setChild(this);
		}
	}

	/**
	 * The new node shares the grandparent and everything above it with copy, but gets a fresh
	 * parent node from getDetachedParent; creating that node redirects the grandparent's child
	 * link to it.
	 */
	public XMLPath(IXMLPath copy) {
		fSegmentName = copy.getSegmentName();
		fParent = copy.getDetachedParent();
		if (fParent != null) {
			fParent.setChild(this);
		}
	}

	@Override
	public boolean isRoot() {
		if (fParent == null) {
			return true;
		}
		return false;
	}

	@Override
	public IXMLPath getChild() {
		return fChild;
	}

	@Override
	public IXMLPath getParent() {
		return fParent;
	}

	@Override
	public String getPath() {
		StringBuffer buf = new StringBuffer();
		buf.append(fSegmentName);
		IXMLPath cx;
		if (fParent != null) {
			cx = fParent;
			// Segments are prepended while climbing parents. For a/b/c asked on c, the buffer
			// grows c, b/c, a/b/c, and the loop stops when a has no parent. The counter caps the
			// climb at 257 ancestors above the parent.
			int recursionCheck = 0;
			buf.insert(0, DELIM);
			buf.insert(0, cx.getSegmentName());
			do {
				if (cx.getParent() == null) {
					break;
				}
				cx = cx.getParent();
				buf.insert(0, DELIM);
				buf.insert(0, cx.getSegmentName());
			} while (++recursionCheck <= 256);
		}
		String path = buf.toString();
		return path;
	}

	@Override
	public String getSegmentName() {
		return fSegmentName;
	}

	@Override
	public void setChild(IXMLPath segment) {
		fChild = segment;
	}

	@Override
	public void setParent(IXMLPath segment) {
		fParent = segment;
	}

	@Override
	public IXMLPath getDetachedParent() {
		if (fParent == null) {
			return null;
		} else {
			// Building the copy through the constructor also makes the grandparent's child point
			// at the copy.
			return new XMLPath(fParent.getParent(), fParent.getSegmentName());
		}
	}

	@Override
	public boolean startsWith(IXMLPath otherPath) {
		int otherLength = otherPath.segmentCount();
		int matching = matchingFirstSegments(otherPath);
		// True when every segment of otherPath, counted from its own node up to its root, matches
		// the start of this path.
		if (matching == otherLength) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Example: this a/b/c against a/b/x matches a and b and returns 2; paths with different roots
	 * return 0.
	 */
	public int matchingFirstSegments(IXMLPath otherPath) {
		int matchingCount = 0;
		IXMLPath thisRoot = toRoot(this);
		IXMLPath otherRoot = toRoot(otherPath);

		if (!thisRoot.getSegmentName().equals(otherRoot.getSegmentName())) {
			return matchingCount;
		}
		matchingCount++;

		while (thisRoot.getChild() != null) {
			thisRoot = thisRoot.getChild();
			otherRoot = otherRoot.getChild();

			if (otherRoot == null
					|| !otherRoot.getSegmentName().equals(thisRoot.getSegmentName())) {
				return matchingCount;
			}
			matchingCount++;
		}
		return matchingCount;
	}

	@Override
	public IXMLPath removeFirstSegments(int segments) {
		XMLPath position = copyChain(this);
		// For a/b/c/d with 1 removed, dif is 3: the loop climbs two parents from d to b, b is cut
		// from a, and b/c/d remains. Removing 4 or more gives a root with an empty name.
		int dif = segmentCount() - segments;
		if (dif < 1) {
			return new XMLPath(null, new String());
		}
		for (int i = 0; i < dif; i++) {
			if (position.getParent() != null) {
				if (i < dif - 1) {
					position = (XMLPath) position.getParent();
				}
			}
		}
		position.setParent(null);
		return XMLPathFactory.makeRoot(position.toRoot(position));
	}

	@Override
	public int segmentCount() {
		// Counts this node plus all of its ancestors, so a lone root gives 1.
		int count = 1;
		IXMLPath p = this;

		while (p.getParent() != null) {
			count++;
			p = p.getParent();
		}
		return count;
	}

	private static XMLPath copyChain(IXMLPath path) {
		IXMLPath parent = path.getParent();
		return new XMLPath(parent == null ? null : copyChain(parent), path.getSegmentName());
	}

	private IXMLPath toRoot(IXMLPath path) {
		while (path.getParent() != null) {
			path = path.getParent();
		}
		return path;
	}

	@Override
	public String toString() {
		return getPath();
	}

	@Override
	public int indexOf(String segmentName) {
		IXMLPath root = toRoot(this);
		int idx = 0;
		// The root itself is never compared. For r/x/y, indexOf("x") is 1, indexOf("y") is 2, and
		// indexOf("r") is -1 unless r occurs again below.
		do {
			root = root.getChild();
			if (root == null) {
				return -1;
			}
			idx++;
		} while (!segmentName.equals(root.getSegmentName()));
		return idx;
	}


}
