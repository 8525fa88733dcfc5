package com.ibm.cic.author.core.model.plugin;

import com.ibm.cic.author.core.model.IDOMSerializable;

/**
 * One plugin: its plugin.xml element, its manifest and its plugin.properties in a single object.
 */
public interface IAuthorPlugin extends IDOMSerializable, IAuthorManifest, IAuthorPluginProperties {

	// plugin XML constants
	public static final String ELEMENT_PLUGIN = "plugin"; //$NON-NLS-1$

	/**
	 * @param point
	 * @return the created extension point
	 */
	public abstract IAuthorExtensionPoint createExtensionPoint(String point);
	
}
