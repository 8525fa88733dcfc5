/*
 * Builds and walks IXMLPath chains. newPath and appendSegment create a segment with no parent or
 * with the given parent. getRootSegment follows parents up to the top, and lastSegment follows
 * children down to the tail.
 */
package com.ibm.cic.common.xml.core.model.schema;

import com.ibm.cic.common.xml.core.internal.model.XMLPath;

public class XMLPathFactory {
	private static final String ROOT= "#Root";
	
	public static IXMLPath newPath(String segmentName){
		return new XMLPath(null, segmentName);
	}
	
	public static IXMLPath appendSegment(IXMLPath parent, String segmentName){
		return new XMLPath(parent, segmentName);
	}	

	public static IXMLPath getRootSegment(IXMLPath childInNeed){
		IXMLPath parent=childInNeed;

		while (parent.getParent()!=null) {
			parent= parent.getParent();
		}
		return parent;
	}

	public static IXMLPath lastSegment(IXMLPath rootOrOther) {
		IXMLPath cur= rootOrOther;
		while (cur.getChild()!=null) {
			cur= cur.getChild();
		}
		return cur;
	}

	// clones as root element!
	public static IXMLPath makeRoot(IXMLPath parent) {
		// Copies the first segment under a new root-named parent and points the old child back at
		// the copy, so the passed segment drops out of the chain; the tail is returned.
		XMLPath p= new XMLPath(new XMLPath(null, ROOT), parent.getSegmentName());
		p.setChild(parent.getChild());
		if (parent.getChild()!=null) {
			parent.getChild().setParent(p);
		}
		return lastSegment(p);
	}

	public static IXMLPath newRoot() {
		XMLPath p= new XMLPath(null, ROOT);
		return p;
	}
}
