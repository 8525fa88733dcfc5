/*
 * Names the namespace, the prefix and the element and attribute names of the template vocabulary,
 * and gives access to the XML model that holds a template.
 */
package com.ibm.cic.common.xml.core.template;

import com.ibm.cic.common.xml.core.model.IXMLModel;

public interface ITemplate {
	public final static String NS_URI = "http://www.ibm.com/schema/cic/pd/template";
	public final static String NS_PREFIX = "T:";
	
	/**
	 * Local names of template elements and attributes. NS_PREFIX already ends in a colon, so a
	 * prefixed name is NS_PREFIX followed directly by one of these.
	 */
	public final static String FOR = "for";
	public final static String FOR_EACH = "for-each";
	public final static String SELECT = "select";
	public final static String IF = "if";
	public final static String TEST = "test";
	public final static String ELSE = "else";
	public final static String EMIT = "emit";
	public final static String PROCINST = "processing-instruction";
	public final static String ATTRIBUTE = "attribute";
	public final static String NAME = "name";
	public final static String VALUE = "value";
	public final static String TARGET = "target";
	public final static String DATA = "data";
	public final static String ARGS = "args";
	
	IXMLModel getModel();
}
