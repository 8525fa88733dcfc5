/*
 * Ant data type holding an id with an optional exact version and a version range tolerance, each
 * parsed from its attribute string by the setters.
 */
package com.ibm.cic.ant.jar;

import org.apache.tools.ant.types.DataType;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class Id extends DataType {
	private String id;
	private Version version;
	private VersionRange tolerance;
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setVersion(String version) {
		// A null string leaves the version unset; otherwise the OSGi parser rejects malformed
		// text.
		this.version = version != null ? new Version(version) : null;
	}
	
	public void setTolerance(String versionRange) {
		this.tolerance = new VersionRange(versionRange);
	}
	
	public String getId() {
		return id;
	}
	
	public Version getVersion() {
		return version;
	}
	
	public VersionRange getTolerance() {
		return tolerance;
	}
}
