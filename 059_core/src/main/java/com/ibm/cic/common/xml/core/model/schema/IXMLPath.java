/*
 * A chain of named segments in which each segment can reach its parent and child, with prefix
 * tests, segment counts, index lookup and removal of leading segments.
 */
package com.ibm.cic.common.xml.core.model.schema;

public interface IXMLPath {
	String getSegmentName();
	
	// Returns the computed absolute path of the segment.
	String getPath();
	
	IXMLPath getParent();
	
	public IXMLPath getDetachedParent();
	
	IXMLPath getChild();
	
	void setChild(IXMLPath child);

	void setParent(IXMLPath parent);
	
	boolean isRoot();
	
	boolean startsWith(IXMLPath prefix);
	
	public int segmentCount();
	
	public int matchingFirstSegments(IXMLPath path);
	
	public IXMLPath removeFirstSegments(int count);
	
	public int indexOf(String name);
}
