/*
 * Defines how an XML model, or one item of it, is turned into text. Setters tune indentation, line
 * endings, whitespace and comments, and they take effect on the next serialize call.
 */
package com.ibm.cic.common.xml.core.serial;

import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import org.eclipse.core.runtime.CoreException;

public interface IXMLSerializer{
	
	/**
	 * Pass this as the depth argument to write every level below an element.
	 */
	public static final int DEPTH_INIFINITE = -1; //Infinite Depth, no limit.
	
	public static final String DEFAULT_LINE_DELIMITER = System.getProperty("line.separator"); //$NON-NLS-1$
	
	//Serialize starting from root of model, 
	//Precondition: model is well formed
	public abstract String serialize(IXMLModel model) throws CoreException;
	
	public abstract String serializeElement(IXMLTextModelItem element);

	/**
	 * The int argument limits how many levels of the element's subtree are written, counting the
	 * element itself; DEPTH_INIFINITE removes the limit.
	 */
	public abstract String serializeElement(IXMLTextModelItem element, int i);
	
	public void setSpaceSize(int i);
	
	public void setUseTabs(boolean b);

	public void setLineDelimiter(String delim);
	
	public void setNoWhiteSpace(boolean value);
	
	public void setNoComments(boolean value);
	
	public void setInitialTabDepth(int depth);

}
