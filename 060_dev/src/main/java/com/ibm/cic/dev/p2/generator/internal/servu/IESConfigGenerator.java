/*
 * Turns an IESReport into a new ServiceableUnitConfig: each reported component becomes one unit
 * whose id is built from the component label and whose version is the default given to the
 * constructor. The component's bundles and features are added to that unit as plugin and feature
 * descriptions carrying the default restriction flags, with versions passed through
 * getVersionForConfig.
 */
package com.ibm.cic.dev.p2.generator.internal.servu;

import com.ibm.cic.dev.core.ies.internal.ComponentT;
import com.ibm.cic.dev.core.ies.internal.IESReport;

import org.osgi.framework.Version;

public class IESConfigGenerator 
{
	private static final String ORG_ECLIPSE = "org.eclipse."; //$NON-NLS-1$
	private static final String COMP = "comp"; //$NON-NLS-1$
	
	private boolean fDefPlugRestrict,fDefFeatureRestrict;
	
	private Version fUnitVersion;
	
	private boolean fAddVersion;
	
	public IESConfigGenerator(Version defUnitVersion, boolean defFeatureRestriction, boolean defPlugRestriction, boolean addVersions) {
		
		fDefFeatureRestrict = defFeatureRestriction;
		fDefPlugRestrict = defPlugRestriction;
		fUnitVersion = defUnitVersion;
		fAddVersion = addVersions;
	}

	
	public ServiceableUnitConfig generate(IESReport report, ServiceableUnitConfig existing)
	{
		ServiceableUnitConfig genConfig = new ServiceableUnitConfig();
		
		ComponentT[] comps= report.getComponents();
		
		for (int i = 0; i < comps.length; i++) {
			String id = makeEclipseServUId(comps[i]);
			String ver = fUnitVersion.toString(); 
			ServiceableUnit unit = genConfig.addUnit(id, ver);
			
			ComponentT.BundleT[] bundles= comps[i].getBundles();
			for (int j = 0; j < bundles.length; j++) {
				PluginDescription pd = new PluginDescription();
				pd.setId(bundles[j].getId());
				pd.setVersion(getVersionForConfig(bundles[j].getVersion()));
				pd.setRestricted(fDefPlugRestrict);
				unit.addPlugin(pd);
			}
			ComponentT.FeatureT[] features = comps[i].getFeatures();
			for (int j = 0; j < features.length; j++) {
				FeatureDescription desc = new FeatureDescription();
				desc.setId(features[j].getId());
				desc.setVersion(getVersionForConfig(features[j].getVersion()));
				desc.setRestricted(fDefFeatureRestrict);
				unit.addFeature(desc);
			}
		}
		return genConfig;
	}
	
	/**
	 * Keeps only the ASCII lowercase letters and digits of the lowercased label and turns each run
	 * of other characters into a single dot. For example "Help System 2" becomes
	 * org.eclipse.help.system.2.comp, and an empty label gives org.eclipse.comp.
	 */
	private String makeEclipseServUId(ComponentT comp)
	{
		String label = comp.getLabel();
		label = label.toLowerCase();
		
		char[] chars= label.toCharArray();
		StringBuffer buf = new StringBuffer(ORG_ECLIPSE);
		for (int i = 0; i < chars.length; i++) {
			// The ranges 'a' to 'z' and '0' to '9' are written as exclusive bounds on their
			// neighbouring characters.
			if ((chars[i] > '`' && chars[i] < '{') || (chars[i] > '/' && chars[i] < ':'))
			{
				buf.append(chars[i]);
			}
			else
			{
				if (buf.charAt(buf.length()-1) != '.') {
					buf.append('.');
				}
			}
		}
		if (buf.charAt(buf.length()-1) != '.') {
			buf.append('.');
		}
		buf.append(COMP);
		return buf.toString();
	}
	
	/**
	 * With versions turned off every entry gets 0.0.0.
	 */
	public String getVersionForConfig(String version) {
		return fAddVersion ? version : "0.0.0"; //$NON-NLS-1$
	}
	
}
