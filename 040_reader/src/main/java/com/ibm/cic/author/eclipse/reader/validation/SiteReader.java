/*
 * Cross-checks an unpacked Eclipse update-site layout under a base directory. The constructor
 * reads eclipse/plugins and eclipse/features into plugin and feature models. verifyContents then
 * returns a MultiStatus with errors in both directions: each plugin entry of a feature must match
 * a plugin in the plugins directory, and each plugin there must be listed by some feature,
 * matching on id and version. All state is filled in by the constructor, so verifying reflects the
 * directories as they were at construction.
 */
package com.ibm.cic.author.eclipse.reader.validation;

import com.ibm.cic.author.eclipse.reader.model.EclipseFeatureModel;
import com.ibm.cic.author.eclipse.reader.model.EclipsePluginModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.core.model.FeatureModel;
import org.eclipse.update.core.model.PluginEntryModel;

public class SiteReader {

	ArrayList<FeatureModel> featureList;
	ArrayList<EclipsePluginModel> pluginList;
	/**
	 * Relative paths of the required directories that listFiles could not list; verifyContents
	 * turns each into one error.
	 */
	ArrayList<String> missingDirs;

	/**
	 * Used only to name the archive in error messages.
	 */
	String zipFileName;

	public SiteReader(File baseDir, String zipFileName) {
		this.zipFileName = zipFileName;
		File eclipseDir = new File(baseDir, "eclipse");
		File pluginsDir = new File(eclipseDir, "plugins");
		File featuresDir = new File(eclipseDir, "features");

		File[] features = featuresDir.listFiles();
		File[] plugins = pluginsDir.listFiles();
		featureList = new ArrayList<FeatureModel>();
		pluginList = new ArrayList<EclipsePluginModel>();
		missingDirs = new ArrayList<String>();
		

		// listFiles returns null when the plugins or features directory is missing; such a
		// directory is recorded and reported as an error by verifyContents.
		if (plugins == null) {
			missingDirs.add("eclipse/plugins");
			plugins = new File[0];
		}
		if (features == null) {
			missingDirs.add("eclipse/features");
			features = new File[0];
		}
		// Every entry in the directory becomes a plugin model, with no filtering by file type or
		// name.
		for (int i=0; i < plugins.length; i++){
			EclipsePluginModel plugin = new EclipsePluginModel(plugins[i]);
			pluginList.add(plugin);
		}

		for (int i=0;i<features.length;i++){

			EclipseFeatureModel epm = new EclipseFeatureModel(features[i]);
			// Only the parsed FeatureModel is kept; the EclipseFeatureModel wrapper is not stored.
			FeatureModel fm = epm.getFeature();
			featureList.add(fm);
		}
		
	}

	public IStatus verifyContents() {
		
		// A MultiStatus takes the worst severity of its children, so a single ERROR anywhere in
		// the nested statuses makes the returned status an error.
		MultiStatus status = new MultiStatus("com.ibm.cic.author.eclipse.reader", IStatus.OK,"", null);
		for (String dir : missingDirs) {
			status.add(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader","The zip file " + zipFileName + " does not contain a " + dir + " directory."));
		}
		// Children are added in this order, so feature problems are listed before plugin problems.
		status.add(checkAllFeatures());
		status.add(checkAllPlugins());
		return status;
	}
	
	private IStatus checkAllPlugins() {
		MultiStatus status = new MultiStatus("com.ibm.cic.author.eclipse.reader", IStatus.OK,"", null);
		
		Iterator<EclipsePluginModel> iter = pluginList.iterator();
		
		while (iter.hasNext()){
			EclipsePluginModel plugin = iter.next();
			status.add(verifyPlugin(plugin));
		}
		return status;
	}

	private IStatus checkAllFeatures() {
		MultiStatus status = new MultiStatus("com.ibm.cic.author.eclipse.reader", IStatus.OK,"", null);
		
		Iterator<FeatureModel> iter = featureList.iterator();
		
		while (iter.hasNext()){
			FeatureModel feature = iter.next();
			status.add(verifyFeature(feature));
		}
		return status;
	}

	/**
	 * Returns at the first feature entry that matches. In the worst case it scans every entry of
	 * every feature, so the full check grows as plugins times entries.
	 */
	private IStatus verifyPlugin(EclipsePluginModel plugin) {
		//if we find plugin within Feature we return Status.OK
		
		Iterator<FeatureModel> iter = featureList.iterator();
		
		while (iter.hasNext()) {
			FeatureModel feature = iter.next();
			PluginEntryModel[] featurePlugins = feature.getPluginEntryModels();
			
			for (int i = 0; i<featurePlugins.length;i++){
				if (pluginsEqual(plugin, featurePlugins[i])){
					return Status.OK_STATUS;	
				}
			}
			
			
		}
		// Also reached when featureList is empty, so without features every plugin is reported.
		return new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader","Plugin " + getPluginName(plugin) + " is in " + this.zipFileName + " but no features within the zip file contain it.");
	}

	private boolean pluginsEqual(EclipsePluginModel epm, PluginEntryModel pem) {
		// Id and version must both be equal as strings, so plugin org.foo 1.0.0 does not match an
		// entry org.foo 1.0.0.v1.
		if (epm.getId().equals(pem.getPluginIdentifier()) && epm.getVersion().equals(pem.getPluginVersion())){
			return true;
		}
		return false;
	}

	private IStatus verifyFeature(FeatureModel feature) {
		MultiStatus status = new MultiStatus("com.ibm.cic.author.eclipse.reader", IStatus.OK,"", null);
		PluginEntryModel[] featurePlugins = feature.getPluginEntryModels();
		// Adds one error per unmatched entry; a feature with no entries yields an OK status.
		for (int i = 0; i<featurePlugins.length;i++){
			if (!checkIfPluginContained(featurePlugins[i])){
				status.add(new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader","Feature " + getFeatureName(feature) + " contains " + getPluginName(featurePlugins[i]) + ", but it is not in the zip file " + zipFileName +"."));
			}
		}
		
		return status;
	}
	
	private String getFeatureName(FeatureModel feature){
		// For id org.foo and version 1.0.0 this gives org.foo_1.0.0.
		return feature.getFeatureIdentifier() + "_" + feature.getFeatureVersion();
	}
	
	private String getPluginName(PluginEntryModel plugin){
		return plugin.getPluginIdentifier() + "_" + plugin.getPluginVersion();
	}
	private String getPluginName(EclipsePluginModel plugin){
		return plugin.getId() + "_" + plugin.getVersion();
	}

	/**
	 * Linear search over pluginList; false when no plugins were found.
	 */
	private boolean checkIfPluginContained(PluginEntryModel plugin){

		Iterator<EclipsePluginModel> iter = pluginList.iterator();
		
		while (iter.hasNext()){
			EclipsePluginModel testPlugin = iter.next();
			if (pluginsEqual(testPlugin, plugin)){
				return true;
			}
		}
		return false;

	}
}
