package com.ibm.cic.ant.jar;

import org.osgi.framework.Version;

/**
 * Offering id of an update, with the base version it applies to and the update method
 */
public class UpdateOfferingId extends OfferingId {
    private Version baseVersion;
    private String method;
	
	public void setBaseVersion(String baseVersion) {
		// The string must parse as an OSGi version, otherwise the setter throws.
		this.baseVersion = new Version(baseVersion);
	}
	
	public Version getBaseVersion() {
		return baseVersion;
	}
	
	public void setMethod(String method) {
		this.method = method;
	}
	
	public String getMethod() {
		return method;
	}
}
