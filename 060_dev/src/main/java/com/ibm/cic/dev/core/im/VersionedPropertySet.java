/*
 * Pairs a version with a list of property names so VersionHolder can store and select it through
 * IVersioned. The getter returns the array passed to the constructor.
 */
package com.ibm.cic.dev.core.im;

import com.ibm.cic.author.core.tools.IVersioned;

import org.osgi.framework.Version;

public class VersionedPropertySet implements IVersioned {
	private Version fVer;

	private String[] fProps;

	public VersionedPropertySet(String[] properties, Version ver) {
		fVer = ver;
		fProps = properties;
	}

	public Version getVersion() {
		return fVer;
	}

	public String[] getProperties() {
		return fProps;
	}

}
