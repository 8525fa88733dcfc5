/*
 * Wraps one site feature reference. process fetches the feature and fills in the id, label and
 * description, so it must run before the getters, which return null until then.
 */
package com.ibm.cic.author.ros.extension.internal.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.update.core.ICategory;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.ISiteFeatureReference;

/**
 * A version-neutral wrapper for ISiteFeatureReference
 */
public class FeatureEntry {
	private ISiteFeatureReference fFeature;
	private String fId, fLabel, fDesc;

	public FeatureEntry(ISiteFeatureReference feature) {
		fFeature = feature;
	}

	public void process(IProgressMonitor monitor) throws CoreException{
		IFeature f = fFeature.getFeature(monitor);
		
		if (f.getDescription() != null){
			fDesc = f.getDescription().getAnnotation();
		}
		// This is also reached when a description exists but its annotation is null; the versioned
		// identifier string then stands in.
		if (fDesc == null){
			//if there isn't one anywhere, just use the ID
			fDesc = fFeature.getVersionedIdentifier().toString(); 
		}
		
		fId = fFeature.getVersionedIdentifier().getIdentifier(); 		
		fLabel = fFeature.getName(); 
	}
		
	public String getDisplayName() {
		return fLabel;
	}

	public String getId() {
		return fId;
	}

	public String getDescription() {
		return fDesc;
	}

	/**
	 * True when the argument's version is above this entry's: this at 1.0.0 and the other at 2.0.0
	 * gives true, and FeatureAnalysis then replaces its stored entry.
	 */
	public boolean isGreaterThan(FeatureEntry other) throws CoreException {
		return other.fFeature.getVersionedIdentifier().getVersion().isGreaterThan(
						fFeature.getVersionedIdentifier().getVersion());
	}

	/**
	 * @return the categories of the feature reference
	 */
	public ICategory[] getCategories() {
		return fFeature.getCategories(); 
	}	
}
