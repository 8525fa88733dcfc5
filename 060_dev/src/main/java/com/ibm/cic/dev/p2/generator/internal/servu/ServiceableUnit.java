/*
 * Holds the bundles and features that one serviceable unit encloses, as parsed from the
 * configuration. Adding a child also links that child back to this unit as its owner.
 */
package com.ibm.cic.dev.p2.generator.internal.servu;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Object representing a serviceable unit and the plugins and features that it encloses
 *
 */
public class ServiceableUnit extends IdentityUnit {
	
	private ArrayList fPlugins;
	private ArrayList fFeatures;
	
	public ServiceableUnit(){
		super();
		fPlugins = new ArrayList();
		fFeatures = new ArrayList();
	}

	/**
	 * A plugin already in the list, compared by equals, is skipped and keeps its current owner; a
	 * newly added plugin gets this unit as owner.
	 */
	public void addPlugin(PluginDescription plugin){
		if (!fPlugins.contains(plugin)){
			fPlugins.add(plugin);
			plugin.setUnit(this);
		}
	}
	
	public void addFeature(FeatureDescription feature){
		if (!fFeatures.contains(feature)){
			fFeatures.add(feature);
			feature.setUnit(this);
		}
	}
	
	/**
	 * Returns a fresh array, so changing it leaves the unit's own list unchanged.
	 */
	public PluginDescription[] getPlugins(){
		PluginDescription [] ret = new PluginDescription[fPlugins.size()];
		return (PluginDescription[]) fPlugins.toArray(ret);
	}
	
	public FeatureDescription[] getFeatures(){
		FeatureDescription [] ret = new FeatureDescription[fFeatures.size()];
		return (FeatureDescription[]) fFeatures.toArray(ret);
	}
	
	/**
	 * Returns the first feature whose id matches, whatever its version, or null.
	 */
	public FeatureDescription getFeature(String id){
		Iterator iter = fFeatures.iterator();
		while (iter.hasNext()){
			FeatureDescription desc = (FeatureDescription) iter.next();
			if (desc.getId().equals(id)){
				return desc;
			}
		}
		return null;
	}
	
	public PluginDescription getPlugin(String id){
		Iterator iter = fPlugins.iterator();
		while (iter.hasNext()){
			PluginDescription pd = (PluginDescription) iter.next();
			if (pd.getId().equals(id)){
				return pd;
			}
		}
		return null;
	}
	
	/**
	 * Removes only the first feature whose id and version string both match exactly, so 1.0 does
	 * not match 1.0.0; nothing happens if no feature matches.
	 */
	public void removeFeature(String id, String version){
		Iterator iter = fFeatures.iterator();
		while (iter.hasNext()){
			FeatureDescription fd = (FeatureDescription) iter.next();
			if(fd.getId().equals(id) && fd.getVersionStr().equals(version)){
				iter.remove();
				return;
			}
		}
	}
	
	/**
	 * Writes the inherited fields directly.
	 */
	@Override
	public void setId(String id){
		fId = id;
	}
	
	@Override
	public void setVersion(String ver){
		fVersion = ver;
	}

}
