/*
 * Holds the values of one feature element, and turns them into attribute pairs for the element
 * named by getKind. The id and version come from the superclass. The plug-in, primary flag and
 * application are fixed when the object is built, but the patched feature id and version can still
 * be changed through their setters. getAttrNameValuePairs builds a flat array from the current
 * field values each time it is called, so a later call to a setter shows up in the next array.
 */
package com.ibm.cic.common.eclipseAdapterData;

import com.ibm.cic.common.eclipseAdapterData.internal.IXMLConstants;

import org.osgi.framework.Version;

/**
 * A feature element: a feature, by id and version, to configure in platform.xml, with its
 * branding plug-in, and for a patch the feature it patches.
 */
public class EclipseFeatureData extends EclipseIdVersionData {

	private final String pluginId;
	private final Version pluginVersion;
	private final boolean primary;
	private final String application;
	/**
	 * Not final, unlike the fields above, so the patched feature can be set or changed after
	 * construction.
	 */
	private String patchedFeatureId;
	private Version patchedFeatureVersion;

	public EclipseFeatureData(String id, Version version, String pluginId, Version pluginVersion, boolean primary,
			String application, String patchedFeatureId, Version patchedFeatureVersion) {
		super(id, version);
		this.pluginId = pluginId;
		this.pluginVersion = pluginVersion;
		this.primary = primary;
		this.application = application;
		this.patchedFeatureId = patchedFeatureId;
		this.patchedFeatureVersion = patchedFeatureVersion;
	}

	/**
	 * Static, so the element name is known without an instance; getElementName returns the same
	 * value.
	 */
	public static String getKind() {
		return IXMLConstants.FEATURE_ELEMENT_NAME;
	}

	public String getPluginId() {
		return pluginId;
	}

	public Version getPluginVersion() {
		return pluginVersion;
	}

	public boolean isPrimary() {
		return primary;
	}

	public String getApplication() {
		return application;
	}

	public String getPatchedFeatureId() {
		return patchedFeatureId;
	}

	public void setPatchedFeatureId(String patchedFeatureId) {
		this.patchedFeatureId = patchedFeatureId;
	}

	public void setPatchedFeatureVersion(Version patchedFeatureVersion) {
		this.patchedFeatureVersion = patchedFeatureVersion;
	}

	public Version getPatchedFeatureVersion() {
		return patchedFeatureVersion;
	}

	public String getElementName() {
		return EclipseFeatureData.getKind();
	}

	/**
	 * Absent optional values are null and so left out; primary is written only when true.
	 */
	protected String[] getAttrNameValuePairs() {
		// Names sit at the even indexes and their values at the next odd index, giving eight pairs
		// in sixteen entries. For example, a feature that is not primary has a null value at index
		// 9.
		return new String[] { IXMLConstants.FEATURE_ID_ATTRIBUTE, id,
				IXMLConstants.FEATURE_VERSION_ATTRIBUTE, toString(version),
				IXMLConstants.FEATURE_PLUGIN_ID_ATTRIBUTE, pluginId,
				IXMLConstants.FEATURE_PLUGIN_VERSION_ATTRIBUTE, toString(pluginVersion),
				IXMLConstants.FEATURE_PRIMARY_ATTRIBUTE, primary ? Boolean.TRUE.toString() : null,
				IXMLConstants.FEATURE_APPLICATION_ATTRIBUTE, application,
				IXMLConstants.FEATURE_PATCHED_FEATURE_ID_ATTRIBUTE, patchedFeatureId,
				IXMLConstants.FEATURE_PATCHED_FEATURE_VERSION_ATTRIBUTE, toString(patchedFeatureVersion) };
	}

	/**
	 * Returns null for an absent version instead of the text "null", so the attribute counts as
	 * absent.
	 */
	private static String toString(Version v) {
		return v == null ? null : v.toString();
	}
}
