/*
 * Holds one feature's place in a generated config: its plugins, included features, NL bindings and
 * a map of build dependencies, alongside the id, version and ignore flag inherited from
 * IdentityUnit. Adding a plugin or NL binding also points that child back at this feature, so the
 * links run both ways. The dependency map is turned into an XML model item on request.
 */
package com.ibm.cic.dev.p2.generator.internal.servu;

import com.ibm.cic.dev.core.model.buildtime.internal.BuildSEDependency;
import com.ibm.cic.dev.core.model.buildtime.internal.BuilderDependencies;
import com.ibm.cic.dev.core.model.buildtime.internal.BuilderDependencyProvider;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class FeatureDescription extends IdentityUnit 
{
	private ArrayList fPlugins = new ArrayList();
	private ArrayList fIncFeatures = new ArrayList(2);
	private ServiceableUnit fUnit;
	private ArrayList fNLBindings = new ArrayList();
	/**
	 * Maps each SE id to the selector ids added for it, in insertion order; a selector added twice
	 * is kept twice.
	 */
	private HashMap fDepends = new HashMap();
	private boolean fRestricted;
	private boolean fPatch;
	
	/**
	 * Skips a plugin that the list already contains by PluginDescription.equals, so a singleton
	 * plugin with the same id as one already present is dropped even at another version. The
	 * plugin takes this feature's current unit, so setUnit should come first; a later setUnit does
	 * not reach plugins already added.
	 */
	public void addPlugin(PluginDescription desc)
	{
		if (!fPlugins.contains(desc))
		{
			fPlugins.add(desc);
			desc.setUnit(getUnit());
			desc.setFeature(this);
		}
	}
	
	public PluginDescription[] getPlugins()
	{
		PluginDescription[] ret = new PluginDescription[fPlugins.size()];
		return (PluginDescription[])fPlugins.toArray(ret);
	}
	
	/**
	 * True for a required feature imported with patch="true": the feature that a feature patch patches.
	 */
	public boolean getPatch() {
		return fPatch;
	}

	public void setPatch(boolean patch) {
		fPatch = patch;
	}

	public boolean getRestricted() {
		return fRestricted;
	}
	
	public void setRestricted(boolean val)
	{
		fRestricted=val;
	}
	
	/**
	 * Returns the first plugin whose id matches, or null if none does.
	 */
	public PluginDescription getPlugin(String id)
	{
		for (Iterator iter = fPlugins.iterator(); iter.hasNext();)
		{
			PluginDescription pu = (PluginDescription) iter.next();
			if (id.equals(pu.getId()))
			{
				return pu;
			}
		}
		return null;
	}
	
	public void addIncludedFeature(IncludedFeatureDescription incFeature)
	{
		fIncFeatures.add(incFeature);
	}
	
	public IncludedFeatureDescription[] getIncludedFeatures()
	{
		return (IncludedFeatureDescription[])fIncFeatures.toArray(new IncludedFeatureDescription[fIncFeatures.size()]);
	}

	public ServiceableUnit getUnit() {
		return fUnit;
	}

	public void setUnit(ServiceableUnit unit) {
		fUnit = unit;
	}

	public void addNLBinding(NLBinding binding) {
		fNLBindings.add(binding);
		binding.setTargetFeature(this);
	}
	
	/**
	 * Returns a read-only view that still reflects later addNLBinding calls.
	 */
	public List getNLBindings()
	{
		return Collections.unmodifiableList(fNLBindings);
	}
	
	public void addBuildDependency(String id, String selector)
	{
		List selectors = (List)fDepends.get(id);
		if (selectors == null){
			selectors = new ArrayList(1);
			fDepends.put(id, selectors);
		}
		selectors.add(selector);
	}
	
	public boolean getHasBuildDependencies() {
		if (fDepends.size() > 0)
			return true;
		return false;
	}

	/**
	 * Key order follows the HashMap and is unspecified.
	 */
	public String[] getSEDependencies()
	{
		return (String[])fDepends.keySet().toArray(new String[fDepends.keySet().size()]);
	}
	
	/**
	 * An unknown id gives an empty array rather than null.
	 */
	public String[] getSelectorDependencies(String seId)
	{
		List sels = (List)fDepends.get(seId);
		if (sels == null)
			return new String[0];
		return (String[])sels.toArray(new String[sels.size()]);
	}
	
	/**
	 * Builds one BuildSEDependency per SE id carrying all of its selectors, then has
	 * BuilderDependencyProvider render the whole set as XML; with no dependencies an empty set is
	 * still passed to the provider.
	 */
	public IXMLTextModelItem getBuildDependencies() throws CoreException {
		BuilderDependencies deps = new BuilderDependencies();
		Iterator iter = fDepends.keySet().iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();
			BuildSEDependency dep = new BuildSEDependency();
			dep.setSEId(id);
			List selectors = (List)fDepends.get(id);
			String[] sels = (String[]) selectors.toArray(new String[selectors.size()]);
			dep.setSelectors(sels);
			deps.addDependency(dep);
		}
		BuilderDependencyProvider provider = new BuilderDependencyProvider();
		return provider.toXML(deps);
	}
}
