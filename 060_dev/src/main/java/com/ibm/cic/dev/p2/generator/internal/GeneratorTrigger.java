/*
 * Holds the type, id and version given to the constructor and returns them unchanged. No setters
 * exist, so a trigger stays as built. A null version means any version is acceptable.
 */
package com.ibm.cic.dev.p2.generator.internal;

import com.ibm.cic.dev.p2.generator.IGeneratorTrigger;

/**
 * 
 * Trigger for determining what should be pulled in during 
 * generation.
 * 
 * 
 */

public class GeneratorTrigger implements IGeneratorTrigger {
	
	private String fId;
	private String fVersion;
	private byte fType;
	
	public GeneratorTrigger(byte type, String id, String version)
	{
		fType = type;
		fId = id;		
		fVersion = version;
	}
	
	public String getId()
	{
		return fId;
	}
	
	public String getVersion()
	{
		return fVersion;
	}
		
	public byte getType()
	{
		return fType;
	}

}
