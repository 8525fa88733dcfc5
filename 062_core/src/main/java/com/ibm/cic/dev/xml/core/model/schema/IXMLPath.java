/*
 * A path kept as segments linked both ways, each holding its name plus parent and child links;
 * callers can walk, relink, compare prefixes, and count or strip leading segments.
 */
package com.ibm.cic.dev.xml.core.model.schema;

public interface IXMLPath {
	
	public String getSegmentName();
	
	public String getPath();
	
	public IXMLPath getParent();
	
	public IXMLPath getDetachedParent();
	
	public IXMLPath getChild();
	
	public void setChild(IXMLPath child);
	
	public void setParent(IXMLPath parent);
	
	public boolean isRoot();
	
	public boolean startsWith(IXMLPath other);
	
	public int segmentCount();
	
	public int matchingFirstSegments(IXMLPath other);

	public IXMLPath removeFirstSegments(int length);

	public int indexOf(String segment);
}
