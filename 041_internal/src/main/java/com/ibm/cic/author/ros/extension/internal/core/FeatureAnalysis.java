package com.ibm.cic.author.ros.extension.internal.core;

import com.ibm.cic.author.ros.extension.internal.jobs.IStatusCollectingRunnable;
import com.ibm.cic.author.ros.extension.internal.utils.StatusSet;
import com.ibm.cic.author.ros.extension.internal.wizard.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.update.core.ICategory;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;

/**
 * Retrieves a list of features from an installed update site. This will use the
 * categories of the feature reference to sort the features into FeatureSets.
 */
public class FeatureAnalysis implements IStatusCollectingRunnable{
	private static final String FEATURES = Messages.FeatureAnalysis_defGroup;
	public ISite fSite; 
	private HashMap fFeatureSets;
	private HashMap fFeatures;
	private FeatureSet fDefaultSet;
	private StatusSet fStatus; 
	
	/**
	 * Builds an empty default set for features with no category or a category the site does not
	 * declare; it is only reported by getFeatureSets once it holds at least one feature.
	 */
	public FeatureAnalysis(ISite site){
		fFeatureSets = new HashMap();
		fFeatures = new HashMap();
		fSite = site;
		fDefaultSet = new FeatureSet(FEATURES, FEATURES); 
		fStatus = new StatusSet(2);
	}
	
	public void run(IProgressMonitor monitor) {
		// One progress unit per raw feature reference, so the monitor total matches the loop
		// below.
		ISiteFeatureReference[] featureRefs = fSite.getRawFeatureReferences();
		monitor.beginTask(Messages.FeatureAnalysis_task, featureRefs.length); 
		
		ICategory[] cats = fSite.getCategories(); 
		for (int i = 0; i < cats.length; i++){
			FeatureSet set = new FeatureSet(cats[i].getName(), cats[i].getLabel()); 
			if (cats[i].getDescription() != null)
				set.setDescription(cats[i].getDescription().getAnnotation()); 
			// Sets are keyed by category name, so a later category with the same name replaces the
			// earlier one.
			fFeatureSets.put(set.getName(), set); 
		}
		
		for (int i = 0; i < featureRefs.length; i++){
			ISiteFeatureReference featureRef = featureRefs[i]; 
			IProgressMonitor sub = new SubProgressMonitor(monitor, 1); 
			try{
				process(featureRef, sub);
			}catch (CoreException ex){
				fStatus.add(ex.getStatus()); 
			}
		}
	
		// Sorting into sets waits until every reference is processed, so only the newest version
		// of each id is placed.
		addToSets(); 
	}
	
	private void addToSets(){
		Iterator iter = fFeatures.values().iterator();
		while (iter.hasNext()){
			FeatureEntry e = (FeatureEntry)iter.next();
			//add to the first category, or the default set if it has none
			ICategory[] cats = e.getCategories();
			if (cats.length > 0){
				// A category referenced by a feature but not declared by the site has no set; such
				// features fall back to the default set.
				FeatureSet set = (FeatureSet)fFeatureSets.get(cats[0].getName());
				if (set != null)
					set.addFeature(e);
				else
					fDefaultSet.addFeature(e); 
			}else{
				fDefaultSet.addFeature(e); 				
			}
		}		
	}
	
	/**
	 * Keeps only the newest version of each feature id.
	 * @param ref the ISiteFeatureReference to retrieve information for
	 * @param monitor
	 * @throws CoreException 
	 */
	private void process(ISiteFeatureReference ref, IProgressMonitor monitor) throws CoreException{
		// Two units are begun but only one is handed to the fetch sub-monitor; done() in the
		// finally block completes the rest.
		monitor.beginTask(Messages.FeatureAnalysis_task2 + ref.getName(), 2); 
		try {
			SubProgressMonitor fetch = new SubProgressMonitor(monitor, 1);

			FeatureEntry e = new FeatureEntry(ref);
			e.process(fetch);

			// Duplicate ids: an equal or older version leaves the stored entry in place, and only
			// a strictly newer one replaces it.
			if (fFeatures.get(e.getId()) != null) {
				FeatureEntry existing = (FeatureEntry) fFeatures.get(e.getId());
				if (!existing.isGreaterThan(e)) {
					return;
				}
			}

			fFeatures.put(e.getId(), e);
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Returns a FeatureSet for each category in the SiteFeature, as well as a set for any remaining features
	 * @return FeatureSet[] of all FeatureSets. The set of remaining features is only included if it is not empty
	 */
	public FeatureSet[] getFeatureSets(){
		// Category sets come out in HashMap order, and the default set, when present, is always
		// last.
		ArrayList all = new ArrayList(fFeatureSets.values()); 
		if (!fDefaultSet.isEmpty())
			all.add(fDefaultSet); 

		FeatureSet[] ret = new FeatureSet[all.size()];
		ret = (FeatureSet[])all.toArray(ret); 
		
		return ret;
	}

	public IStatus[] getStatus() {
		return fStatus.toStatusArray(); 
	}
	
	public String getStepLabel(){
		return null; 
	}
}
