/*
 * Checks one plugin against the features that include it. A feature counts as a patch when any of
 * its imports is marked as a patch. If the plugin sits in more than one non-patch feature and at
 * least one patch also carries it, the patch of each non-patch feature must supply the highest
 * plugin version that any patch supplies. Each mismatch adds an error to the entry's status, which
 * FeatureReader reads after calling validateEntry.
 */
package com.ibm.cic.author.eclipse.reader.validation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.core.model.FeatureModel;
import org.eclipse.update.core.model.ImportModel;
import org.eclipse.update.core.model.PluginEntryModel;
import org.osgi.framework.Version;

/*
 * This is an entry in the FeatureReader collection. It represents a plugin and the features that contain it.
 * It will also gather statuses produced by the feature verification of this particular plugin.
 */
public class FeatureReaderEntry {

	private String plugin;

	/**
	 * Holds the features that include this plugin, in the order they were added; patches and
	 * ordinary features are both kept here.
	 */
	private List featureModels;
	
	/**
	 * Every feature in the set being validated. It is searched for the patch of a given feature
	 * even when that patch does not include this plugin.
	 */
	private FeatureModel[] allFeatures;

	/**
	 * Starts as OK and collects one error for each problem found by checkFeaturePatches.
	 */
	private MultiStatus multiStatus;



	public FeatureReaderEntry(String plugin, FeatureModel[] features) {
		this.plugin = plugin;
		this.featureModels = new ArrayList();
		this.multiStatus = new MultiStatus("com.ibm.cic.author.eclipse.reader", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		this.allFeatures = features;
	}

	public String getPluginName() {
		return plugin;
	}

	public void addFeature(FeatureModel feature) {
		featureModels.add(feature);
	}
	
	/**
	 * Both early returns give true without touching the status, so a plugin in a single ordinary
	 * feature, or in several with no patch, is not checked further.
	 */
	public boolean validateEntry() {
		// this plugin is not shared by multiple features
		if(!pluginIsSharedByMultipleFeatures()) return true;
		// this plugin is not patched
		if(!pluginIsPatched()) return true;
		checkFeaturePatches();
		return multiStatus.isOK();
	}
	
	public IStatus getStatus() {
		return multiStatus;
	}
	
	/*
	 * Returns true if more than one non-patch feature contains this plugin.
	 */
	private boolean pluginIsSharedByMultipleFeatures() {
		Iterator iter = featureModels.iterator();
		int numNonPatchFeatures = 0;
		while(iter.hasNext()) {
			FeatureModel model = (FeatureModel) iter.next();
			if(!isPatch(model))
				numNonPatchFeatures++;
		}
		if(numNonPatchFeatures > 1)
			return true;
		else
			return false;
	}
	
	private boolean pluginIsPatched() {
		// The difference is the number of patch features in the list; for example, 3 features of
		// which 2 are ordinary leaves 1 patch.
		if(featureModels.size() - getNonPatchedFeatures().size() > 0) {
			// there is at least one feature patch
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Each ordinary feature is matched to a patch by identifier and version, and features without
	 * a patch are skipped. A patch that lacks the plugin gets one error, and a patch whose plugin
	 * version differs from the highest gets another.
	 */
	private void checkFeaturePatches() {
		List getNonPatchedFeatures = getNonPatchedFeatures();
		String highestVersion = getHighestPatchedPluginVersion();
		FeatureModel highestFeature = getHighestPatchedFeature();
		Iterator iter = getNonPatchedFeatures.iterator();
		while(iter.hasNext()) {
			FeatureModel feature = (FeatureModel) iter.next();
			FeatureModel patch = getFeaturePatchForFeature(feature);
			if(patch != null) {
				String pluginVersion = getVersionOfPlugin(patch);
				if(pluginVersion == null){
					multiStatus.add(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", //$NON-NLS-1$
							"Plugin " + plugin +  //$NON-NLS-1$
							" is shared by " +  //$NON-NLS-1$
							getNonPatchedFeatureNames() + 
							". The plugin is patched in " + //$NON-NLS-1$
							highestFeature.getFeatureIdentifier() + 
							", but the plugin is not patched in " +  //$NON-NLS-1$
							patch.getFeatureIdentifier() + 
							". This can cause unexpected behavior in P2." ));  //$NON-NLS-1$
				}else if(pluginVersion.equals(highestVersion)) {
					// patch supplies the highest version
				} else {
					multiStatus.add(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader",  //$NON-NLS-1$
							"Plugin " + plugin + " is shared by " + getNonPatchedFeatureNames() + ". Patch " +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							patch.getFeatureIdentifier() + " is supplying version " + pluginVersion + ", however " + //$NON-NLS-1$ //$NON-NLS-2$
							highestFeature.getFeatureIdentifier() + " is supplying version " + highestVersion));  //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Scans the patches in list order and replaces the current pick only on a strictly greater
	 * plugin version, so on a tie the first patch wins. For example, patches supplying 1.0.0,
	 * 1.2.0 and 1.2.0 pick the second patch.
	 */
	private FeatureModel getHighestPatchedFeature() {
		Iterator iter = featureModels.iterator();
		String currentHighest = null;
		FeatureModel highestFeature = null;
		while(iter.hasNext()) {
			FeatureModel feature = (FeatureModel) iter.next();
			if(isPatch(feature)) {
				String temp = getVersionOfPlugin(feature);
				if(currentHighest == null) {
					currentHighest = temp;
					highestFeature = feature;
				}else {
					Version currentHighestVersion = new Version(currentHighest);
					Version tempVersion = new Version(temp);
					if(tempVersion.compareTo(currentHighestVersion) > 0) {
						currentHighest = temp;
						highestFeature = feature;
					}
				}
			}
		}
		return highestFeature;
	}
	
	/**
	 * Runs the same scan as getHighestPatchedFeature but returns the version string, so the two
	 * results refer to the same patch.
	 */
	private String getHighestPatchedPluginVersion() {
		Iterator iter = featureModels.iterator();
		String currentHighest = null;
		while(iter.hasNext()) {
			FeatureModel feature = (FeatureModel) iter.next();
			if(isPatch(feature)) {
				String temp = getVersionOfPlugin(feature);
				if(currentHighest == null) {
					currentHighest = temp;
				}else {
					Version currentHighestVersion = new Version(currentHighest);
					Version tempVersion = new Version(temp);
					if(tempVersion.compareTo(currentHighestVersion) > 0) { 
						currentHighest = temp;
					}
				}
			}
		}
		return currentHighest;
	}
	
	private String getNonPatchedFeatureNames() {
		List list = getNonPatchedFeatures();
		boolean useCommas = false;
		String returnString = ""; //$NON-NLS-1$
		// Two names are joined with " and ", and three or more with ", ". For example, a and b
		// give "a and b", while a, b and c give "a, b, c".
		if(list.size() > 2) {
			useCommas = true;
		}
		for(int i = 0; i < list.size(); i++) {
			FeatureModel model = (FeatureModel) list.get(i);
			returnString += model.getFeatureIdentifier();
			if(i < list.size()-1){
				if(useCommas){
					returnString += ", ";  //$NON-NLS-1$
				}else {
					returnString += " and ";  //$NON-NLS-1$
				}
			}
		}
		return returnString;
	}
	
	private List getNonPatchedFeatures() {
		ArrayList list = new ArrayList();
		Iterator iter = featureModels.iterator();
		while(iter.hasNext()) {
			FeatureModel model = (FeatureModel) iter.next();
			if(!isPatch(model)) {
				list.add(model);
			}
		}
		return list;
	}

	/**
	 * Returns the version from the first plugin entry whose identifier matches this plugin, or
	 * null when the feature is null or has no such entry.
	 */
	private String getVersionOfPlugin(FeatureModel feature) {
		if (feature == null)
			return null;
		
		PluginEntryModel[] plugins = feature.getPluginEntryModels();
		for(int i = 0; i < plugins.length; i++) {
			if(plugins[i].getPluginIdentifier().equals(plugin)) {
				return plugins[i].getPluginVersion();
			}
		}
		return null;
	}

	/**
	 * A patch is found only for an ordinary feature, and only when the patch's first patch import
	 * names exactly this feature's identifier and version. The first such patch in allFeatures is
	 * returned.
	 */
	private FeatureModel getFeaturePatchForFeature(FeatureModel feature) {
		if(isPatch(feature)) return null;
		String id = feature.getFeatureIdentifier();
		String version = feature.getFeatureVersion();
		for(int i = 0; i < allFeatures.length; i++) {
			if(isPatch(allFeatures[i]) && id.equals(getPatchedFeatureId(allFeatures[i])) && version.equals(getPatchedFeatureVersion(allFeatures[i]))) {
				return allFeatures[i];
			}
		}
		return null;
	}

	private boolean isPatch(FeatureModel feature) {
		ImportModel[] importModels = feature.getImportModels();
		for(int i = 0; i < importModels.length; i++) {
			if(importModels[i].isPatch())
				return true;
		}
		return false;
	}

	/**
	 * This getter and getPatchedFeatureVersion both read the first import marked as a patch, which
	 * is the same import that makes isPatch return true.
	 */
	private String getPatchedFeatureId(FeatureModel feature) {
		ImportModel[] importModels = feature.getImportModels();
		for(int i = 0; i < importModels.length; i++) {
			if(importModels[i].isPatch())
				return importModels[i].getIdentifier();
		}
		return null;
	}

	private String getPatchedFeatureVersion(FeatureModel feature) {
		ImportModel[] importModels = feature.getImportModels();
		for(int i = 0; i < importModels.length; i++) {
			if(importModels[i].isPatch())
				return importModels[i].getVersion();
		}
		return null;
	}

}
