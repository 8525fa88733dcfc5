/*
 * Names of the XML elements and attributes of the profile registry document, added to the common
 * IXMLConstants set that this interface extends. Implementing classes can use the names without
 * qualification.
 */
package com.ibm.cic.agent.internal.core;

public interface IXMLConstants extends com.ibm.cic.common.core.utils.IXMLConstants {

	// top-level element
	public static final String PI_PROFILE_REGISTRY = "profileRegistry"; //$NON-NLS-1$
	/**
	 * Same string as PI_PROFILE_REGISTRY, so both constants match the same top-level element name.
	 */
	public static final String PROFILE_REGISTRY = "profileRegistry"; //$NON-NLS-1$
	
	public static final String PROFILE = "profile"; //$NON-NLS-1$
	/**
	 * "id" is reused by the profile, install context and config reference attributes; each is read
	 * in the scope of its own element.
	 */
	public static final String PROFILE_ID_ATTR = "id"; //$NON-NLS-1$
	public static final String PROFILE_KIND_ATTR = "profileKind"; //$NON-NLS-1$
	
	public static final String INSTALL_CONTEXT = "installContext"; //$NON-NLS-1$
	public static final String CONTEXT_ID_ATTR = "id"; //$NON-NLS-1$
	public static final String CONTEXT_NAME_ATTR = "name"; //$NON-NLS-1$
	public static final String CONTEXT_DESC_ATTR = "description"; //$NON-NLS-1$
	public static final String CONTEXT_SHARE_ATTR = "shareable"; //$NON-NLS-1$
	public static final String CONTEXT_QUAL_ATTR = "qualifiable"; //$NON-NLS-1$
	public static final String CONTEXT_SCOPE_ATTR = "scope"; //$NON-NLS-1$
	
	public static final String ADAPTOR = "adaptor"; //$NON-NLS-1$
	public static final String ADAPTOR_TYPE_ATTR = "type"; //$NON-NLS-1$
	/**
	 * The plural "adaptors" name sits beside the singular "adaptor" element and its "type"
	 * attribute.
	 */
	public static final String CONTEXT_ADAPTORS = "adaptors"; //$NON-NLS-1$
	
	public static final String CONFIG_REF = "configRef"; //$NON-NLS-1$
	public static final String CONFIG_NAME_ATTR = "name"; //$NON-NLS-1$
	public static final String CONFIG_TYPE_ATTR = "type"; //$NON-NLS-1$
	public static final String CONFIG_ID_ATTR = "id"; //$NON-NLS-1$
}
