/*
 * Builds and navigates paths of linked segments. New segments are created with an optional parent,
 * and the two walkers follow parent links up to the first segment or child links down to the last.
 * makeRoot rebuilds a segment under a fresh marker root and rehangs its child, returning the new
 * last segment.
 */
package com.ibm.cic.dev.xml.core.model.schema;

import com.ibm.cic.dev.xml.core.internal.model.XMLPath;

public class XMLPathFactory {

	private static final String ROOT = "#Root"; //$NON-NLS-1$
	
	public static IXMLPath newPath(String name) {
		return new XMLPath(null, name);
	}
	
	public static IXMLPath appendSegment(IXMLPath existing, String name) {
		return new XMLPath(existing, name);
	}
	
	public static IXMLPath getRootSegment(IXMLPath from) {
		IXMLPath ret = from;
		while (ret.getParent() != null) {
			ret = ret.getParent();
		}
		return ret;
	}
	
	public static IXMLPath lastSegment(IXMLPath from) {
		IXMLPath ret = from;
		while(ret.getChild() != null) {
			ret = ret.getChild();
		}
		
		return ret;
	}

	public static IXMLPath makeRoot(IXMLPath curr) {
		// Only curr's name is copied; curr's child is relinked to point back at the copy, while
		// curr keeps its own child link.
		XMLPath newRoot = new XMLPath(new XMLPath(null, ROOT), curr.getSegmentName());
		newRoot.setChild(curr.getChild());
		if (curr.getChild() != null) {
			curr.getChild().setParent(newRoot);
		}
		return lastSegment(newRoot);
	}

	public static IXMLPath newRoot() {
		XMLPath newRoot = new XMLPath(null, ROOT);
		return newRoot;
	}
}
