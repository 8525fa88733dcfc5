package com.ibm.cic.dev.xml.core.template;

import com.ibm.cic.dev.xml.core.model.IXMLModel;

/**
 * The interface for an extended template
 */
public interface ITemplate {
	/**
	 * Template definitions
	 */
	public final static String NS_URI = "http://www.ibm.com/schema/cic/pd/template"; //$NON-NLS-1$
	/**
	 * A prefix string that includes the colon, so it is prepended directly to the local names
	 * below, for example "T:" + FOR gives "T:for".
	 */
	public static final String NS_PREFIX = "T:"; //$NON-NLS-1$
	/**
	 * Local names of the template elements and attributes in the NS_URI namespace.
	 */
	public static final String FOR = "for"; //$NON-NLS-1$
	public static final String FOR_EACH = "for-each"; //$NON-NLS-1$
	public static final String SELECT = "select"; //$NON-NLS-1$
	public static final String IF = "if"; //$NON-NLS-1$
	public static final String TEST = "test"; //$NON-NLS-1$
	public static final String ELSE = "else"; //$NON-NLS-1$
	public static final String EMIT = "emit"; //$NON-NLS-1$
	public static final String PROCINST = "processing-instruction"; //$NON-NLS-1$
	public static final String ATTRIBUTE = "attribute"; //$NON-NLS-1$
	public static final String NAME = "name"; //$NON-NLS-1$
	public static final String VALUE = "value"; //$NON-NLS-1$
	public static final String TARGET = "target"; //$NON-NLS-1$
	public static final String DATA = "data"; //$NON-NLS-1$
	public static final String ARGS = "args"; //$NON-NLS-1$
	/**
	 * Get the model of this template
	 * 
	 * @return IXMLModel
	 */
	public IXMLModel getModel();
}
