/*
 * Describes a plugin entry in a generated config, with back links to its feature and unit, a
 * restriction flag, a match string and a singleton flag that defaults to true and changes how
 * equality works.
 */
package com.ibm.cic.dev.p2.generator.internal.servu;

public class PluginDescription extends IdentityUnit 
{
	private FeatureDescription fFeature;
	private boolean fRestricted;
	private ServiceableUnit fUnit;
	private String fMatch;
	private boolean fSingleton = true;

	
	public static final String EQUIVALENT = "equivalent"; //$NON-NLS-1$
	public static final String PERFECT = "perfect"; //$NON-NLS-1$
	public static final String COMPATIBLE = "compatible"; //$NON-NLS-1$
	public static final String GREATEROREQUAL = "greaterOrEqual"; //$NON-NLS-1$
	
	public PluginDescription()
	{
		
	}
	
	
	public void setFeature(FeatureDescription desc) {
		fFeature = desc;
	}
	
	public FeatureDescription getFeature()
	{
		return fFeature;
	}
	
	public boolean getRestricted() {
		return fRestricted;
	}
	
	public void setRestricted(boolean val)
	{
		fRestricted=val;
	}


	public void setUnit(ServiceableUnit unit) {
		fUnit = unit;
	}
	
	public ServiceableUnit getUnit() {
		return fUnit;
	}
	
	public void setMatch(String match)
	{
		fMatch = match;
	}
	
	public String getMatch()
	{
		return fMatch;
	}


	public boolean isSingleton() {
		return fSingleton;
	}


	public void setIsSingleton(boolean val) {
		this.fSingleton= val;
	}
	
	/**
	 * Equal to another plugin description with the same id and version; when this one is a
	 * singleton the same id alone suffices, so a.b 1.0 equals a.b 2.0. The test is one-sided,
	 * since it reads only this object's singleton flag.
	 */
	public boolean equals(Object other)
	{
		if (!(other instanceof PluginDescription))
			return false;
		
		PluginDescription desc = (PluginDescription) other;
		
		if (super.equals(other))
			return true;
		else if (fSingleton) {
			return desc.fId.equals(fId);
		}
			
		return false;
	}
	
}
