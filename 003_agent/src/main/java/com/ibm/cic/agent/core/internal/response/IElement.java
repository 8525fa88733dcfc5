/*
 * Generic response-file node. It holds string and boolean attributes, with reads that take a
 * default value, an indexed list of children with a parent link, and saving through a PrintWriter.
 */
package com.ibm.cic.agent.core.internal.response;

import com.ibm.cic.agent.core.internal.response.impl.Element;

import java.io.PrintWriter;

/**
 * <p>
 * A representation of the model object '<em><b>Element</b></em>'.
 * </p>
 * 
 */
public interface IElement extends IElementProxy {

	void setAttribute(String attributeName, String value);
	
	void unsetAttribute(String attributeName);
	
	boolean isAttributeSet(String attributeName);
	
	String getAttribute(String attributeName, String defaultValue);
	
	void setBooleanAttribute(String attributeName, boolean value);
	
	boolean getBooleanAttribute(String attributeName, boolean defaultValue);
	
	void addChild(IElement node);
	
	IElement getChild(int index);
		
	int getChildrenSize();
	
	String getElementName();
	
	void save(PrintWriter writer);
	
	IElement getParent();
	
	/**
	 * The parameter is the concrete Element class rather than IElement, so only that
	 * implementation can be assigned as a parent through this method.
	 */
	void setParent(Element newParent);
	
}
