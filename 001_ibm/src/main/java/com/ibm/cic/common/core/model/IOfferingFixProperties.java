/*
 * Property key names shared by offerings and fixes, such as vendor and agent tolerance.
 */
package com.ibm.cic.common.core.model;

public interface IOfferingFixProperties {

	String VENDOR_NAME= "vendor.name";
	String RELEASE_DATE = "release.date";
	String AGENT_VERSION = "agent.version";
	String AGENT_TOLERANCE = "agent.tolerance";
	
	

}
