/*
 * Holds a display name and an ordered list of arbitrary objects; toString returns the name, and
 * getContent returns a new array of the objects in insertion order.
 */
package com.ibm.cic.dev.core.model;

import java.util.ArrayList;

public class SimpleContainer {

	private String fName;
	private ArrayList fContent;
	
	public SimpleContainer(String name){
			fName = name;
			fContent = new ArrayList(2);
	}
	
	public void addContent(Object content){
		fContent.add(content);
	}
	
	public Object[] getContent(){
		if (fContent != null)
			return fContent.toArray();
		
		return null;
	}

	public boolean hasContent(){
		if (fContent != null && fContent.size() >0)
			return true;
		
		return false;
	}

	public String toString(){
		return fName;
	}
	
	
}
