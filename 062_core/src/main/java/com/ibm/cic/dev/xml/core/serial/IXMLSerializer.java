package com.ibm.cic.dev.xml.core.serial;

import com.ibm.cic.dev.xml.core.model.IXMLModel;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;

import org.eclipse.core.runtime.CoreException;

/**
 * Interface for serializing an XML model to a string.
 * 
 * This interface includes a number of settings that effect how the
 * XML is serialized.
 */
public interface IXMLSerializer {
	/**
	 * Specify infinite depth.
	 */
	public static final int DEPTH_INIFINITE = -1;

	/**
	 * Serialize the xml document to a string and return it.
	 * 
	 * @param root IXMLModel the whole document
	 * @return String the serialized xml document.
	 * @throws CoreException if the document could not be serialized correctly.
	 */
	public String serialize(IXMLModel root) throws CoreException;

	/**
	 * Serialize the specified element to a string.
	 * 
	 * @param element IXMLTextModelItem the element
	 * @return String the serialized element
	 */
	public String serializeElement(IXMLTextModelItem element);

	/**
	 * Serialize the specified element.
	 * 
	 * @param element
	 *            IXMLTextModelItem the element
	 * @param depth
	 *            int the number of levels to serialize, or DEPTH_INIFINITE
	 * @return String the serialized element
	 */
	public String serializeElement(IXMLTextModelItem element, int depth);

	/**
	 * Set the size of the space block used for indenting
	 * 
	 * @param size
	 */
	public void setSpaceSize(int size);

	/**
	 * Set the tab option. If true the serializer will use tabs.
	 * 
	 * @param tabs
	 */
	public void setUseTabs(boolean tabs);

	/**
	 * Set the line delimiter. Note that this may be set to a null string.
	 * 
	 * @param delim
	 *            String
	 */
	public void setLineDelimiter(String delim);

	/**
	 * Tell the serializer to omit all whitespace. Note: this overrides any
	 * indenting that may have been requested.
	 * 
	 * @param value
	 *            boolean
	 */
	public void setNoWhiteSpace(boolean value);
	
	/**
	 * Specify that no comments should be output.
	 * @param value boolean  true if comments are not to be included
	 */
	public void setNoComments(boolean value);

	/**
	 * Control how many tabs, or spaces times the specified amount to indent.
	 * 
	 * @param depth
	 *            int
	 */
	public void setInitialTabDepth(int depth);
}
