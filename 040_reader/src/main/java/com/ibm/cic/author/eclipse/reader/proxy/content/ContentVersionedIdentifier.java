/*
 * Names a plugin or feature by id and version, with inherited os, arch, ws and nl filters. The
 * static create methods read these values from Eclipse update-model feature and plugin entries and
 * build one identifier per entry. Equality and hashing use only id and version, so identifiers
 * that differ only in environment are equal.
 */
package com.ibm.cic.author.eclipse.reader.proxy.content;

import com.ibm.cic.author.eclipse.reader.internal.Messages;
import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IIncludedFeatureReference;
import org.eclipse.update.core.IPluginEntry;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.core.model.FeatureModel;
import org.eclipse.update.core.model.PluginEntryModel;

/**
 * VersionedIdentifier
 */
public class ContentVersionedIdentifier extends ContentEnvironment {

	protected String id;
	protected String version;


	/**
	 * The environment fields are left null, and create(PluginEntryModel[]) fills them afterwards
	 * through the setters.
	 */
	public ContentVersionedIdentifier(String id, String version) {
		this.id = id;
		this.version = version;
		(this.os) = null;
		(this.arch) = null;
		(this.ws) = null;
		(this.nl) = null;	
	}

	public ContentVersionedIdentifier(String id, String version, Map env) {
		this.id = id;
		this.version = version;
		setEnv(env);
	}

	public boolean equals(Object other) {
		if (!(other instanceof ContentVersionedIdentifier))
			return false;
		ContentVersionedIdentifier iv = (ContentVersionedIdentifier)other;
		if (iv.id.equals(id) && iv.version.equals(version))
			return true;
		return false;
	}
	
	/**
	 * Hashes the concatenation of id and version, consistent with equals. Pairs such as "a" with
	 * "1.0" and "a1" with ".0" share a hash, but equals still tells them apart.
	 */
	public int hashCode() {
		String s = id + version;
		return s.hashCode();
	}
	
	public String toString()
	{
		// For id "org.x" and version "1.0" this gives "org.x.1.0".
		return id +'.'+ version;
	}
	
	public static ContentVersionedIdentifier[] create(FeatureModel feature) {
		PluginEntryModel[] plugins = feature.getPluginEntryModels();
		ContentVersionedIdentifier[] pluginIdVersions = new ContentVersionedIdentifier[plugins.length]; 
		// One map is reused for every entry, and all four keys are overwritten on each pass.
		// setEnv copies the values into fields, so earlier identifiers keep their own values.
		Map env = new HashMap();
		for (int ix=0; ix<plugins.length; ix++) {
			PluginEntryModel plugin = plugins[ix];
			env.put("os", plugin.getOS()); //$NON-NLS-1$
			env.put("arch", plugin.getOSArch()); //$NON-NLS-1$
			env.put("ws", plugin.getWS()); //$NON-NLS-1$
			env.put("nl", plugin.getNL()); //$NON-NLS-1$
			pluginIdVersions[ix] = new ContentVersionedIdentifier(plugin.getPluginIdentifier(), plugin.getPluginVersion(), env);
		}
		return pluginIdVersions;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public static ContentVersionedIdentifier[] create(IFeature feature) {
		IPluginEntry[] plugins = feature.getRawPluginEntries();
		ContentVersionedIdentifier[] pluginIdVersions = new ContentVersionedIdentifier[plugins.length]; 
		Map env = new HashMap();
		for (int ix=0; ix<plugins.length; ix++) {
			IPluginEntry plugin = plugins[ix];
			VersionedIdentifier pvid = plugin.getVersionedIdentifier();
			env.put("os", plugin.getOS()); //$NON-NLS-1$
			env.put("arch", plugin.getOSArch()); //$NON-NLS-1$
			env.put("ws", plugin.getWS()); //$NON-NLS-1$
			env.put("nl", plugin.getNL()); //$NON-NLS-1$
			// The version object is turned into text with String.valueOf.
			pluginIdVersions[ix] = new ContentVersionedIdentifier(pvid.getIdentifier(), String.valueOf(pvid.getVersion()), env);
		}
		return pluginIdVersions;
	}
	
	/**
	 * References whose versioned identifier cannot be resolved are logged and skipped, so the
	 * result can be shorter than featureRefs. Each result also records whether its inclusion is
	 * optional.
	 */
	public static IncludedFeatureVersionedIdentifier[] create(IIncludedFeatureReference[] featureRefs) {
		ArrayList ids = new ArrayList(featureRefs.length);
		Map env = new HashMap();
		for (int ix=0; ix<featureRefs.length; ix++) {
			IIncludedFeatureReference includedFeature = featureRefs[ix];
			VersionedIdentifier vid;
			try {
				vid = includedFeature.getVersionedIdentifier();
			} catch (CoreException e) {
				LogUtil.log(NLS.bind(Messages.ContentVersionedIdentifier_ErrorResolvingReferences, featureRefs[ix]), e);
				continue;
			}
			env.put("os", includedFeature.getOS()); //$NON-NLS-1$
			env.put("arch", includedFeature.getOSArch()); //$NON-NLS-1$
			env.put("ws", includedFeature.getWS()); //$NON-NLS-1$
			env.put("nl", includedFeature.getNL()); //$NON-NLS-1$
			ids.add(new IncludedFeatureVersionedIdentifier(vid.getIdentifier(), String.valueOf(vid.getVersion()), env, includedFeature.isOptional()));
		}
		IncludedFeatureVersionedIdentifier[] idsArray = new IncludedFeatureVersionedIdentifier[ids.size()];
		return (IncludedFeatureVersionedIdentifier[]) ids.toArray(idsArray);
	}

	/**
	 * Produces the same identifiers per entry as create(FeatureModel), but fills the environment
	 * through the setters instead of a shared map.
	 */
	public static ContentVersionedIdentifier[] create(PluginEntryModel[] pluginModels) {
		ContentVersionedIdentifier [] ids = new ContentVersionedIdentifier[pluginModels.length];
		for (int i=0; i < ids.length; i++) {
			PluginEntryModel pluginModel = pluginModels[i];
			ids[i] = new ContentVersionedIdentifier(pluginModel.getPluginIdentifier(), pluginModel.getPluginVersion());
			ids[i].setOS(pluginModel.getOS());
			ids[i].setArch(pluginModel.getOSArch());
			ids[i].setWS(pluginModel.getWS());
			ids[i].setNL(pluginModel.getNL());
		}
		return ids;
	}
}
