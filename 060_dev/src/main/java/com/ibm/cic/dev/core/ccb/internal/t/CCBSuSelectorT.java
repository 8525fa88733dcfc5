package com.ibm.cic.dev.core.ccb.internal.t;

import com.ibm.cic.dev.core.ccb.metadata.CCBConfigs;
import com.ibm.cic.dev.core.internal.SelectionExpressionTools;
import com.ibm.cic.dev.core.model.buildtime.internal.BuildSEDependency;
import com.ibm.cic.dev.core.model.buildtime.internal.BuilderDependencies;
import com.ibm.cic.dev.core.model.buildtime.internal.BuilderDependencyProvider;
import com.ibm.cic.dev.p2.generator.internal.template.EclipseContainerT;
import com.ibm.cic.dev.p2.generator.internal.template.FeatureT;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 *	Selector template
 * <pre>
 * 	&lt;selector id="32FJ_Logger_nl_EN
 *		Description="  32FJ_Logger_nl_EN">
 *		&lt;and>
 *			&lt;selectedBy
 *				id="locale" value="EN"/>
 *			&lt;selectedBy
 *				id="language" value="EN"/>
 *		&lt;/and>
 *	&lt;/selector>
 *	</pre>
 *
 */
public class CCBSuSelectorT extends EclipseContainerT { 

	private HashMap fSEDepInfo;
	private String[] fLocales;
	private CCBConfigs[] fConfigs;
	private boolean fNonProduct;
	private String fCategory;
	private ArrayList fIntSels; 
	
	public CCBSuSelectorT(String id) {
		super(id, null);
		fSEDepInfo = new HashMap();
		fIntSels = new ArrayList();
	}
	
	/**
	 * Add the selectors of an SE as build-time dependency, skipping duplicates
	 */
	public void addBuildTimeDependency(String seId, String[] selectors) {
		// Selectors are accumulated per SE across calls, so repeated calls for the same SE merge
		// rather than replace.
		ArrayList sels = (ArrayList) fSEDepInfo.get(seId);
		if (sels == null) {
			// The selectors array must not be null; an empty array still records the SE with no
			// selectors.
			sels = new ArrayList(selectors.length);
			fSEDepInfo.put(seId, sels);
		}
		
		for (int i = 0; i < selectors.length; i++) {
			if (!sels.contains(selectors[i])){
				sels.add(selectors[i]);
			}
		}
	}
	
	/**
	 * Build-time dependencies for the SU
	 */
	public String[] getSEDependencies() {
		return (String[]) fSEDepInfo.keySet().toArray(new String[fSEDepInfo.size()]);
	}
	
	/**
	 * Obtain dependencies for this feature
	 */
	public IXMLTextModelItem getBuildDependencies() throws Exception {
			//Build dep info model
			BuilderDependencies deps = new BuilderDependencies();
			
			// One BuildSEDependency per SE, carrying every selector gathered by
			// addBuildTimeDependency.
			Iterator iter = fSEDepInfo.keySet().iterator();
			while (iter.hasNext()) {
				String seId = (String) iter.next();
				ArrayList sels = (ArrayList) fSEDepInfo.get(seId);
				BuildSEDependency dep = new BuildSEDependency();
				dep.setSEId(seId);
				String[] selectors = (String[]) sels.toArray(new String[sels.size()]);
				dep.setSelectors(selectors);
				deps.addDependency(dep);
			}
			
			BuilderDependencyProvider provider = new BuilderDependencyProvider();
			IXMLTextModelItem depsInfo = provider.toXML(deps);
			return depsInfo;
	}
	
	/**
	 * If this selector has non-empty dependency info
	 */
	public boolean getHasDependencies() {
		if (fSEDepInfo.size() > 0) {
			return true;
		}
		return false;
	}
		
	
	/**
	 * Check to see if this selector has the selector for a feature
	 * @param id
	 * @return
	 */
	public boolean includesFeature(String id) {
		// Compares with the included features' ids; a feature with a null id throws here.
		for (Iterator iter = fFeatures.iterator(); iter.hasNext();) {
			FeatureT inc = (FeatureT) iter.next();
			if (inc.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	
	/***
	 * Get the expression item for this feature.
	 */
	public IXMLTextModelItem getExpression() {
		// Returns null when neither configs nor locales are set; getHasExpression() reports the
		// same condition.
		IXMLTextModelItem configsExpression = getConfigsExpression();
		IXMLTextModelItem nlExpression = getNlExpression();
		
		//AND them if we have both	
		if(configsExpression != null && nlExpression != null)
		{
			// Both platform and language must match, e.g. (os=win32 OR os=linux) AND nl=en.
			return SelectionExpressionTools.andSelections(new IXMLTextModelItem[]{configsExpression,nlExpression});
		}else if(configsExpression != null)
			return configsExpression;
		else if(nlExpression != null)
			return nlExpression;
		else
			return null;
	}
	
	private IXMLTextModelItem getNlExpression() {
		if (fLocales != null && fLocales.length > 0 ) {
			IXMLTextModelItem root = CicXMLCore.getDefault().createItem("selectedByExpression"); //$NON-NLS-1$
			IXMLTextModelItem[] nl = new IXMLTextModelItem[fLocales.length];
	          
			for (int i = 0; i < fLocales.length; i++) {	                   
				IXMLTextModelItem selBy = SelectionExpressionTools.selectedBy("nl"); //$NON-NLS-1$
				selBy.setAttributeValue("value", fLocales[i]); //$NON-NLS-1$
				nl[i] = selBy;
			}	          
			//Add NL OR terms to an OR term  
			if (nl.length > 1) {
				IXMLTextModelItem orSelections = SelectionExpressionTools.orSelections(nl); 
				return orSelections;
			}
			// Single NL term
			else {
				root.addChild(nl[0]);				
				return root;
			}
		}
		return null;	
	}
	
	private IXMLTextModelItem getConfigsExpression(){
		if(fConfigs != null){
			// Each config is itself an AND of its os, ws and arch; several configs are ORed.
			if(fConfigs.length > 1){
				//get all CCBConfigs and return an OR
				IXMLTextModelItem[] items = new IXMLTextModelItem[fConfigs.length];
				for(int i=0;i<fConfigs.length;i++){
					items[i] = fConfigs[i].getXMLTextModelItem();
				}
				return SelectionExpressionTools.orSelections(items);
			}else if(fConfigs.length == 1){
				return fConfigs[0].getXMLTextModelItem();
			}
		}
		return null;
	}
	
	public boolean getHasExpression() {
		// Mirrors the null checks in getExpression(); keep the two in step.
		if((fLocales != null && fLocales.length > 0 )
				||
				(fConfigs != null && fConfigs.length > 0)){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Set the locales for this selector
	 */
	public void setLocales(String[] locales) {
		fLocales = locales;
	}

	/**
	 * Set the configs for this selector
	 */
	public void setConfigs(CCBConfigs[] configs) {
		fConfigs = configs;
	}

	/**
	 * Returns 'true' if this selector is for non-product content
	 */
	public boolean isNonProduct(){
		return fNonProduct;
	}
	
	/**
	 * Set if this selector is for non-product content
	 */
	public void setNonProduct(boolean value){
		fNonProduct = value;
	}
	
	/**
	 * Get the category of this selector
	 * @return
	 */
	public String getCategory() {
		// Never returns null; an unset category reads as an empty string.
		if(fCategory == null)
			return "";
		return fCategory;
	}

	/**
	 * Set the category for this selector
	 */
	public void setCategory(String cat){
		fCategory = cat;
	}
	
	public void addInternalSelection(String intSel){
		// Duplicates are ignored, so each internal selection appears once, in first-added order.
		if (!fIntSels.contains(intSel)) {
			fIntSels.add(intSel);
		}
	}
	
	public String[] getInternalSelections(){
		return (String[]) fIntSels.toArray(new String[fIntSels.size()]);
	}
}
