package com.ibm.cic.dev.core.model.buildtime.internal;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.tools.DevCoreTools;

/**
 * Build actual se-dependency element that is metadata in the product/package itself.
 * 
 */
public class BuildSEDependency {
	private String fId;
	private String fVersion;
	private String fTolerance;
	private String[] fSelectors;

	
	public void setSEId(String id){
		fId = id;
	}
	
	private static final String ATTR_ID = "id"; //$NON-NLS-1$
	private static final String ATTR_VER = "version"; //$NON-NLS-1$
	private static final String ATTR_TOL = "tolerance"; //$NON-NLS-1$
	private static final String ATTR_SELECTORS = "selectors"; //$NON-NLS-1$
	
	/**
	 * Construct dependencies from a <code>se-dependency</code> xml
	 * @param data
	 */
	public BuildSEDependency(IXMLTextModelItem data){
		fId = data.getAttributeValue(ATTR_ID);
		fVersion = data.getAttributeValue(ATTR_VER);
		fTolerance = data.getAttributeValue(ATTR_TOL);
		String selStr = data.getAttributeValue(ATTR_SELECTORS);
		// A missing or empty selectors attribute yields an empty array rather than null, so
		// callers can loop over getSelectors() without a null check after construction.
		if(selStr != null && selStr.length() > 0){
			fSelectors = DevCoreTools.tokenize(selStr, ","); //$NON-NLS-1$
		}else{
			fSelectors = new String[0];
		}
	}
	
	/**
	 * The id is set unconditionally. Version, tolerance and selectors are written only when
	 * present, so attributes absent on read stay absent when written back.
	 */
	IXMLTextModelItem toElement(String name){
		IXMLTextModelItem ret = CicXMLCore.getDefault().createItem(name);
		ret.setAttributeValue(ATTR_ID, fId);
		if(fVersion != null){
			ret.setAttributeValue(ATTR_VER, fVersion);
		}
		if(fTolerance != null){
			ret.setAttributeValue(ATTR_TOL, fTolerance);
		}
		// setSelectors can store null, so both null and empty are checked. Either case leaves the
		// selectors attribute off.
		if(fSelectors != null && fSelectors.length > 0){
			ret.setAttributeValue(ATTR_SELECTORS, serializeSelectors());
		}
		return ret;
		
	}
	
	/**
	 * Joins the selectors with commas and no trailing separator, using the same separator the
	 * constructor splits on. For example, {"a","b"} becomes "a,b".
	 */
	private String serializeSelectors(){
		StringBuffer buf = new StringBuffer();
		for( int i=0; i < fSelectors.length; i++){
			buf.append(fSelectors[i]);
			if(i + 1 < fSelectors.length){
				buf.append(',');
			}
		}
		return buf.toString();
	}
	
	/**
	 * create a new dependency
	 */
	public BuildSEDependency(){
		fSelectors = new String[0];
	}

	/**
	 * Get id
	 * @return id
	 */
	public String getId() {
		return fId;
	}

	/**
	 * get version string
	 * @return version str
	 */
	public String getVersionStr() {
		return fVersion;
	}

	/**
	 * Get tolerance string
	 * @return tolerance str
	 */
	public String getToleranceStr() {
		return fTolerance;
	}

	/**
	 * Get array of selectors
	 * @return selectors
	 */
	public String[] getSelectors() {
		return fSelectors;
	}

	/**
	 * Set array of selectors
	 * @param sels
	 */
	public void setSelectors(String[] sels) {
		fSelectors = sels;
	}
	
}
