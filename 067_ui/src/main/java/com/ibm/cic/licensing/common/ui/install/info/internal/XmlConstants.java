package com.ibm.cic.licensing.common.ui.install.info.internal;

/**
 * Installation Info XML format constants.
 */
public interface XmlConstants {
	/**
	 * Document element constant.
	 */
	public static final String INSTALL_INFO_ELEMENT = "installInfo"; //$NON-NLS-1$

	/**
	 * Element constant.
	 */
	public static final String LOCATION_ELEMENT = "location"; //$NON-NLS-1$

	/**
	 * Element constant.
	 */
	public static final String PACKAGE_ELEMENT = "package"; //$NON-NLS-1$

	/**
	 * Element constant.
	 */
	public static final String PROPERTY_ELEMENT = "property"; //$NON-NLS-1$

	/**
	 * Attribute constant.
	 */
	public static final String XMLNS_XSI_ATTR = "xmlns:xsi"; //$NON-NLS-1$

	/**
	 * Attribute constant.
	 */
	public static final String XMLNS_INSTALLED_ATTR = "xmlns:installed"; //$NON-NLS-1$

	/**
	 * Attribute constant.
	 */
	public static final String XSI_SCHEMA_LOCATION_ATTR = "xsi:schemaLocation"; //$NON-NLS-1$

	/**
	 * Attribute constant.
	 */
	public static final String ID_ATTR = "id"; //$NON-NLS-1$

	/**
	 * Attribute constant.
	 */
	public static final String KIND_ATTR = "kind"; //$NON-NLS-1$

	/**
	 * Attribute constant.
	 */
	public static final String PATH_ATTR = "path"; //$NON-NLS-1$

	/**
	 * Attribute constant.
	 */
	public static final String VERSION_ATTR = "version"; //$NON-NLS-1$

	/**
	 * Attribute constant.
	 */
	public static final String NAME_ATTR = "name"; //$NON-NLS-1$

	/**
	 * Attribute constant.
	 */
	public static final String VALUE_ATTR = "value"; //$NON-NLS-1$

	/**
	 * Processing instruction document element constant.
	 */
	public static final String PI_INSTALL_INFO_ELEMENT = "installInfo"; //$NON-NLS-1$

	/**
	 * Processing instruction attribute constant.
	 */
	public static final String PI_VERSION_ATTR = "version"; //$NON-NLS-1$
	
	
	
}
