/*
 * Defines the XML element names, attribute names and fixed values for Eclipse adapter data, adding
 * to the core constant set it extends. The constants are grouped by element: artifact, bundle,
 * feature, agentBundle, and system actions such as restart, setvm, vmargs, programargs, property
 * and preference. Several groups reuse the same literal, such as "id", "version", "exploded" or
 * "key". The element a constant belongs to decides how it is read.
 */
package com.ibm.cic.common.eclipseAdapterData.internal;

public interface IXMLConstants extends
		com.ibm.cic.common.core.model.adapterdata.IXMLConstants
{
	public static final String NO_STATE = "IGNORED"; //$NON-NLS-1$

	public static final String ARTIFACT_ELEMENT_NAME = "artifact"; //$NON-NLS-1$
	public static final String ARTIFACT_KEY_NAME = "key"; //$NON-NLS-1$
	public static final String ARTIFACT_TYPE_NAME = "type"; //$NON-NLS-1$
	public static final String ARTIFACT_ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String ARTIFACT_VERSION_ATTRIBUTE = "version"; //$NON-NLS-1$
	
	/**
	 * Values of the artifact type attribute, one for each of plugin, feature and root.
	 */
	public static final String ARTIFACT_TYPE_PLUGIN = "plugin"; //$NON-NLS-1$
	public static final String ARTIFACT_TYPE_FEATURE = "feature"; //$NON-NLS-1$
	public static final String ARTIFACT_TYPE_ROOT = "root"; //$NON-NLS-1$
	
	public static final String ARTIFACT_EXPLODED_NAME = "exploded"; //$NON-NLS-1$

	/**
	 * These bundle names are the attributes EclipseBundleData writes, with level as a decimal
	 * string and state as one of the names below.
	 */
	public static final String BUNDLE_ELEMENT_NAME = "bundle"; //$NON-NLS-1$
	public static final String BUNDLE_ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String BUNDLE_VERSION_ATTRIBUTE = "version"; //$NON-NLS-1$
	public static final String BUNDLE_LEVEL_ATTRIBUTE = "level"; //$NON-NLS-1$
	public static final String BUNDLE_STATE_ATTRIBUTE = "state"; //$NON-NLS-1$
	public static final String BUNDLE_EXPLODED_ATTRIBUTE = "exploded"; //$NON-NLS-1$
	public static final String BUNDLE_SINGLETON_ATTRIBUTE = "singleton"; //$NON-NLS-1$
	
	/**
	 * These are the bundle state names. EclipseBundleData.convertState matches them without regard
	 * to case and maps them to OSGi Bundle state constants.
	 */
	public static final String BUNDLE_STATE_RESOLVED = "RESOLVED"; //$NON-NLS-1$
	public static final String BUNDLE_STATE_ACTIVE = "ACTIVE"; //$NON-NLS-1$
	public static final String BUNDLE_STATE_INSTALLED = "INSTALLED"; //$NON-NLS-1$
	public static final String BUNDLE_STATE_UNINSTALLED = "UNINSTALLED"; //$NON-NLS-1$

	/**
	 * Feature attributes name the feature, its plugin, and the feature it patches, each by id and
	 * version.
	 */
	public static final String FEATURE_ELEMENT_NAME = "feature"; //$NON-NLS-1$
	public static final String FEATURE_ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String FEATURE_VERSION_ATTRIBUTE = "version"; //$NON-NLS-1$
	public static final String FEATURE_PLUGIN_ID_ATTRIBUTE = "pluginId"; //$NON-NLS-1$
	public static final String FEATURE_PLUGIN_VERSION_ATTRIBUTE = "pluginVersion"; //$NON-NLS-1$
	public static final String FEATURE_PRIMARY_ATTRIBUTE = "primary"; //$NON-NLS-1$
	public static final String FEATURE_APPLICATION_ATTRIBUTE = "application"; //$NON-NLS-1$
	public static final String FEATURE_PATCHED_FEATURE_ID_ATTRIBUTE = "patchedFeatureId"; //$NON-NLS-1$
	public static final String FEATURE_PATCHED_FEATURE_VERSION_ATTRIBUTE = "patchedFeatureVersion"; //$NON-NLS-1$
	
	/**
	 * An agentBundle carries id, version and exploded attributes, using the same literals as a
	 * bundle.
	 */
	public static final String AGENTBUNDLE_ELEMENT_NAME = "agentBundle"; //$NON-NLS-1$
	public static final String AGENTBUNDLE_ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String AGENTBUNDLE_VERSION_ATTRIBUTE = "version"; //$NON-NLS-1$
	public static final String AGENTBUNDLE_EXPLODED_ATTRIBUTE = "exploded"; //$NON-NLS-1$
	
	//System actions
	public static final String RESTART_ELEMENT_NAME = "restart"; //$NON-NLS-1$
	public static final String SET_VM_ELEMENT_NAME = "setvm"; //$NON-NLS-1$
	public static final String SET_VM_LOCATION_ATTRIBUTE = "location"; //$NON-NLS-1$
	/**
	 * EclipseAddVMArgumentsData uses "vmargs" as its element name, and each argument inside it is
	 * an "arg" element.
	 */
	public static final String VMARGS_ELEMENT_NAME = "vmargs"; //$NON-NLS-1$
	public static final String VMARG_ELEMENT_NAME  = "arg"; //$NON-NLS-1$
	public static final String VMARGS_VALUE_ATTRIBUTE = "args"; //$NON-NLS-1$
	/**
	 * EclipseAddProgramArgumentsData uses "programargs" as its element name.
	 */
	public static final String PROGRAMARGS_ELEMENT_NAME = "programargs"; //$NON-NLS-1$
	public static final String PROPERTY_ELEMENT_NAME = "property"; //$NON-NLS-1$
	public static final String PROPERTY_KEY_ATTRIBUTE = "key"; //$NON-NLS-1$
	public static final String PROPERTY_VALUE_ATTRIBUTE = "value"; //$NON-NLS-1$
	public static final String CONFIGPREF_ELEMENT_NAME = "preference"; //$NON-NLS-1$
	public static final String CONFIGPREF_NODE_ATTRIBUTE = "node"; //$NON-NLS-1$
	/**
	 * Preference key and value reuse the property attribute names, so both elements write "key"
	 * and "value".
	 */
	public static final String CONFIGPREF_KEY_ATTRIBUTE = PROPERTY_KEY_ATTRIBUTE;
	public static final String CONFIGPREF_VALUE_ATTRIBUTE = PROPERTY_VALUE_ATTRIBUTE;
	

}
