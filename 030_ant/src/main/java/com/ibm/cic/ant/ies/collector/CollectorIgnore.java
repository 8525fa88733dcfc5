package com.ibm.cic.ant.ies.collector;

import org.apache.tools.ant.types.DataType;

/**
 * Represents a particular component to ignore during the
 * collection process. 
 */
public class CollectorIgnore extends DataType {
	/**
	 * Stays null when no id attribute is given; the collector task skips such entries.
	 */
	public String Id;
	public void setId(String id) {Id = id;}
}
