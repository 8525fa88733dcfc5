package com.ibm.cic.dev.core.ccb.internal.t;

import com.ibm.cic.dev.core.internal.SelectionExpressionTools;
import com.ibm.cic.dev.p2.generator.internal.template.EclipseContainerT;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;

/**
 * Composite fragment feature representation.
 */
public class CCBFragmentFeatureT extends EclipseContainerT {

	private static final String NL = "nl"; //$NON-NLS-1$
	private String fTargetId;
	private String fTargetTol;
	private String[] fLocales;
	private boolean fNL;
	private boolean fNP;
	private String fMainTargetSelector;
	private String fRawTargetSelector;

	public CCBFragmentFeatureT(String id, String version) {
		super(id, version);
	}

	@Override
	public String getId() {
		return fId;
	}

	public void setTargetSuId(String id) {
		fTargetId = id;
	}
	
	public String getTargetId() {
		return fTargetId;
	}
	
	public void setTargetTolerance(String tol) {
		fTargetTol = tol;
	}
	
	public String getTargetTolerance() {
		return fTargetTol;
	}
	
	public void setMainTargetSelector(String mainSel) {
		fMainTargetSelector = mainSel;
	}
	
	public void setRawTargetSelector(String rawSel) {
		fRawTargetSelector = rawSel;
	}
	
	public void setLocales(String[] locs) {
		fLocales = locs;
	}
	
	public String[] getLocales() {
		return fLocales;
	}
	
	public void setNL(boolean nl) {
		fNL = nl;
	}
	
	public boolean isNL() {
		return fNL;
	}
	
	public void setNonProduct(boolean np){
		fNP = np;
	}
	
	public boolean getNonProduct(){
		return fNP;
	}
	
	/**
	 * Get the selection expression for this feature
	 */
	public IXMLTextModelItem getSelection() {	

		//NL selections
		ArrayList nls = new ArrayList();	
		//The main selection for the fragment
		IXMLTextModelItem mainSelection = null;
		//The main target selection
		IXMLTextModelItem mainTarget = null;
		//The raw target selection
		IXMLTextModelItem rawTarget = null;
		
		//Set up main target
		if (fMainTargetSelector != null) {
			// Built only when a main target selector was set; otherwise it stays null and may be
			// passed as a null term to andSelections below.
			mainTarget = CicXMLCore.getDefault().createItem("selectedByTarget"); //$NON-NLS-1$
			mainTarget.setAttributeValue("id", fMainTargetSelector); //$NON-NLS-1$
		}
		
		//Set up raw target
		if (fRawTargetSelector != null) {
			rawTarget = CicXMLCore.getDefault().createItem("selectedByTarget"); //$NON-NLS-1$
			rawTarget.setAttributeValue("id", fRawTargetSelector); //$NON-NLS-1$
		}
		
		//Add NLs
		if (fLocales != null) {
			// Each locale becomes a selectedBy id="nl" term, e.g. locales {en, fr} give two terms
			// that are ORed together.
			for (int i = 0; i < fLocales.length; i++) {
				IXMLTextModelItem nl = CicXMLCore.getDefault().createItem("selectedBy"); //$NON-NLS-1$
				nl.setAttributeValue("id", NL); //$NON-NLS-1$
				nl.setAttributeValue("value", fLocales[i]); //$NON-NLS-1$
				nls.add(nl);
			}
		}
		
		IXMLTextModelItem nl = null;
        
        //Add NL OR terms to an OR term  
        if (nls.size() > 1) {    
        	//OR, selected by nl is true
        	nl = SelectionExpressionTools.orSelections((IXMLTextModelItem[])nls.toArray(new IXMLTextModelItem[nls.size()]));
        }        
        else if (nls.size() == 1) {
        	IXMLTextModelItem item = (IXMLTextModelItem) nls.get(0);
        	nl = item;
        }
		
		if (nl != null) {
			//Add AND term if NL specific
			mainSelection = SelectionExpressionTools.andSelections(new IXMLTextModelItem[]{mainTarget, nl});
		}
		else {
			// With no locales the result is just the main target, which may be null.
			mainSelection = mainTarget;
		}
		
		if (rawTarget != null) {
			// The raw target selector is an alternative: if it is selected, the fragment is
			// selected regardless of the main target and locales.
			mainSelection = SelectionExpressionTools.orSelections(new IXMLTextModelItem[]{rawTarget, mainSelection});
		}		
		return mainSelection;
	}
}
