package com.ibm.cic.ros.ui.model;

import org.w3c.dom.Element;

/**
 * 
 * Used to store and restore information
 * 
 */
public interface IStorableContent {

	public Element store(Element parent);

	/**
	 * Must read back what store wrote, so both must change together.
	 */
	public void fromElement(Element element);

}
