/*
 * Groups the plugin entries of a set of features by plugin identifier, building one
 * FeatureReaderEntry per plugin that lists every feature including it. It then gathers the error
 * statuses of the failing entries into one result.
 */
package com.ibm.cic.author.eclipse.reader.validation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.update.core.model.FeatureModel;
import org.eclipse.update.core.model.PluginEntryModel;

/*
 * Will create a collection of FeatureReaderEntry objects from an array of FeatureModels. 
 * Each entry represents a plugin together with the features that contain it.
 */
public class FeatureReader {

	private HashMap map;

	public FeatureReader(FeatureModel[] features) {
		map = new HashMap();
		for (int i=0; i<features.length; i++) {
			PluginEntryModel[] featurePlugins = features[i].getPluginEntryModels();
			for (int j=0; j<featurePlugins.length; j++) {
				if (map.containsKey(featurePlugins[j].getPluginIdentifier())) {
					FeatureReaderEntry entry = (FeatureReaderEntry) map.get(featurePlugins[j].getPluginIdentifier());
					entry.addFeature(features[i]);
				} else {
					// Each entry gets the whole feature array, so it can later find the patch of
					// any feature, not only the patches that include this plugin.
					FeatureReaderEntry entry = new FeatureReaderEntry(featurePlugins[j].getPluginIdentifier(),features);
					entry.addFeature(features[i]);
					map.put(featurePlugins[j].getPluginIdentifier(), entry);
				}
			}
		}
	}

	public IStatus validateFeatures() {
		MultiStatus status = new MultiStatus("com.ibm.cic.author.eclipse.reader", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$

		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			FeatureReaderEntry featureEntry = (FeatureReaderEntry) entry.getValue();
			// Only entries that fail add their status. With no failures, the result stays OK with
			// no children.
			if (!featureEntry.validateEntry()) {
				status.add(featureEntry.getStatus());
			} 
		}
		
		return status;
	}
}
