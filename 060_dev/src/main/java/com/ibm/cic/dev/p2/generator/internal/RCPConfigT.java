package com.ibm.cic.dev.p2.generator.internal;

import com.ibm.cic.dev.p2.generator.internal.servu.IdentityUnit;
import com.ibm.cic.dev.p2.generator.internal.template.RawIUT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 
 *Template model for generating a RCP configuration.
 * 
 * 
 * 
 */
public class RCPConfigT extends IdentityUnit{

	private ArrayList fRawUnits = new ArrayList();
	private HashMap fKnownContent = new HashMap();
	

	
	public RCPConfigT()
	{		
	}
	
	/**
	 * Add a RawIUT that will cause an Installable unit to be generated
	 * 
	 * @param iuT
	 */
	public void addRawIU(RawIUT iuT)
	{
		// Units already present by equals are ignored, and insertion order is kept.
		if (!fRawUnits.contains(iuT))
		{
			fRawUnits.add(iuT);
		}
	}
	
	public List getRawUnits()
	{
		// Read-only view; units added later are still visible through it.
		return Collections.unmodifiableList(fRawUnits);
	}
	
	/**
	 * Returns the version recorded for the given content Id
	 * 
	 * @param id
	 * @return
	 */
	public String getContentVersion(String id)
	{
		return (String)fKnownContent.get(id);
	}
	
	/**
	 * Record a given content Id
	 * @param id
	 * @param version
	 */
	public void recordContentVersion(String id, String version)
	{
		// A later version for the same id replaces the earlier one. Unknown ids read back as null.
		fKnownContent.put(id, version);
	}	
}
