/*
 * Immutable record of an included feature's id, version and whether the inclusion is optional, all
 * fixed at construction.
 */
package com.ibm.cic.dev.p2.generator.internal.servu;

public class IncludedFeature 
{
	private String fId, fVersion;
	private boolean fOptional;
	
	
	public IncludedFeature(String id, String version, boolean optional)
	{
		fId = id;
		fVersion = version;
		fOptional = optional;
	}
	
	public String getId() {
		return fId;
	}

	public String getVersion() {
		return fVersion;
	}

	public boolean isOptional() {
		return fOptional;
	}

	
}
