/*
 * Gives a property check the property's name, the value proposed for it, and other properties'
 * values and XML nodes by name. It also gives the build compatibility version.
 */
package com.ibm.cic.dev.core.model;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import org.osgi.framework.Version;

/**
 * The context a property is checked in.
 */
public interface IPropertyContext {

	public String getPropertyValue(String name);

	public String getPropertyName();

	public String getProposedValue();

	public IXMLTextModelItem getPropertyNode(String name);

	public Version getBuildCompatibility();
}
