/*
 * Describes an NL binding: an identity unit with a list of locales and the feature it targets,
 * which FeatureDescription.addNLBinding sets.
 */
package com.ibm.cic.dev.p2.generator.internal.servu;

public class NLBinding extends IdentityUnit 
{
	private FeatureDescription fTargetFeature;
	private String[] fLocales;
	
	public NLBinding()
	{
		
	}
	
	public void setLocales(String[] locales)
	{
		fLocales = locales;
	}
	
	/**
	 * Returns an empty array when unset, otherwise the stored array itself.
	 */
	public String[] getLocales()
	{
		if (fLocales == null) {
			return new String[0];
		}
		return fLocales;
	}
	
	/**
	 * For example {"de", "fr"} gives de,fr, and no locales give an empty string.
	 */
	public String getLocaleCSV()
	{
		StringBuffer buf = new StringBuffer();
		if (fLocales != null)
		{
			for (int i = 0; i < fLocales.length; i++) {
				buf.append(fLocales[i]);
				if (i+1 < fLocales.length)
					buf.append(',');
			}
		}
		return buf.toString();
	}
	
	public void setTargetFeature(FeatureDescription f)
	{
		fTargetFeature = f;
	}
	
	public FeatureDescription getTargetFeature()
	{
		return fTargetFeature;
	}
	
}
