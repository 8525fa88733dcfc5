/*
 * Combines the serialization, manifest and properties contracts into one plugin model that can
 * also create extension points.
 */
package com.ibm.cic.dev.core.model.plugin;

import com.ibm.cic.dev.core.model.IDOMSerializable;

public interface IAuthorPlugin extends IDOMSerializable, IAuthorManifest, IAuthorPluginProperties {

	public static final String ELEMENT_PLUGIN = "plugin"; //$NON-NLS-1$
	
	public IAuthorExtensionPoint createExtensionPoint(String point);
	
}
