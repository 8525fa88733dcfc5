package com.ibm.cic.ant.jar;

import org.osgi.framework.Version;

/**
 * Identifies an offering to update, with an optional base version and update method.
 */
public class UpdateOfferingId extends OfferingId {

	private Version baseVersion;
	private String method;

	/**
	 * The text is parsed as an OSGi Version, so a malformed value fails when the attribute is set.
	 * baseVersion stays null if the attribute is never given.
	 */
	public void setBaseVersion(String version) {
		baseVersion = new Version(version);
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
