package com.ibm.cic.dev.core.ccb.internal.t;

import com.ibm.cic.dev.core.ccb.metadata.CCBFeature;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Artifacts necessary to produce SU, SE and selectors.
 * <ul><li>click component add feature. </li></ul>
 */
public class CCBComponentSuT { 
	
	private static final String NL = "nl"; //$NON-NLS-1$
	private static final String MAIN = "main"; //$NON-NLS-1$
	private HashMap fSelectors;
	private String fId;
	private String fVersion;
	private CCBSuSelectorT fMain;
	
	public CCBComponentSuT(String id, String version) {	
		fId = id;
		fVersion = version;
		fSelectors = new HashMap();
	}

	/**
	 * Component ID
	 */
	public String getId() {
		return fId;
	}
	
	/**
	 * Component Version
	 */
	public String getVersion() {
		return fVersion;
	}


	/**
	 * Create the build-time selector for this feature
	 * and register it with this component
	 */
	public CCBSuSelectorT initSelectorFromFeature(CCBFeature feature) {
		//Always create a build-time selector
		CCBSuSelectorT sel = new CCBSuSelectorT(feature.getName());
		
		//Add build-time dependencies
		String[] seDeps = feature.getSeDependencies();
		for (int i = 0; i < seDeps.length; i++) {
			String[] selectors = feature.getSeDependencySelectors(seDeps[i]);
			if (selectors == null || selectors.length == 0) {
				// A feature that names an SE but no selectors still depends on that SE's "main"
				// selector.
				selectors = new String[] {MAIN};
			}
			sel.addBuildTimeDependency(seDeps[i], selectors);
		}
		
		
		//Add this selector to its component
		fSelectors.put(sel.getId(), sel);		
		
		//Set locales
		String[] locs = feature.getLocales();
		sel.setLocales(locs);
		
		//Set non-product
		sel.setNonProduct(feature.isNonProduct());
		
		// An explicit feature category is copied onto the selector; a missing one
		// is filled in.
		if (feature.getCategory() == null) {
			sel.setCategory(feature.getName());
			
			//  Category should be nl if this is an nl-specific feature
			if (locs != null && locs.length > 0)
				sel.setCategory(NL);
		} else {
			sel.setCategory(feature.getCategory());
		}
		
		return sel;
	}
	
	/**
	 * The main selector for this component
	 */
	public CCBSuSelectorT getMainSelector() {
		return fMain;
	}
	
	/**
	 * Set the main selector for this component
	 * @param main
	 */
	public void setMainSelector(CCBSuSelectorT main) {
		fMain = main;
		// Main is also kept in the selector map, so it appears in getSelectors() and counts for
		// hasProductContent(). A null argument fails here.
		fSelectors.put(main.getId(), main);
	}
	
	/**
	 * Get the selector identified by 'id'
	 */
	public CCBSuSelectorT getSelector(String id) {
		return (CCBSuSelectorT) fSelectors.get(id);
	}
	
	/**
	 * Get the known selectors of this component
	 */
	public CCBSuSelectorT[] getSelectors() {
		// Order follows the hash map, not insertion order.
		return (CCBSuSelectorT[]) fSelectors.values().toArray(new CCBSuSelectorT[fSelectors.values().size()]);
	}

	/**
	 * Returns 'true' if any of the child selectors are for product content
	 */
	public boolean hasProductContent() {
		//if all the selectors are non products, then false
		for (Iterator iter = fSelectors.values().iterator(); iter.hasNext();) {
			CCBSuSelectorT sel = (CCBSuSelectorT) iter.next();
			if (!sel.isNonProduct()) {
				return true;
			}
		}
		return false;
	}

}
