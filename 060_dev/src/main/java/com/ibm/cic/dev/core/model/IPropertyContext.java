package com.ibm.cic.dev.core.model;

import org.osgi.framework.Version;

/**
 * The context a property is checked in.
 */
public interface IPropertyContext {

	public String getPropertyValue(String name);

	public String getProposedValue();

	public Version getBuildCompatibility();
}
