/*
 * Rewrites version attributes in an XML model so they carry a given qualifier, returning true from
 * every visit.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import org.osgi.framework.Version;

public class QualifierReplacementVisitor implements IXMLElementVisitor {

	private String fQualifier;

	private static final String QUALIFIER = "qualifier";
	private boolean fAll;

	public QualifierReplacementVisitor(String qualifier, boolean all) {
		super();
		fQualifier = qualifier;
		this.fAll = all;
	}

	public boolean visit(IXMLTextModelItem item) {

		if(item.hasAttribute("version")){
			String ver = item.getAttributeValue("version");
			ver = getReplacement(item,ver);
			item.setAttributeValue("version", ver);
		}
		
		// Only an offering element that has assemblyId also has its assemblyVersion rewritten.
		if("offering".equals(item.getName()) && item.hasAttribute("assemblyId")){
			String ver = item.getAttributeValue("assemblyVersion");
			ver =getReplacement(item,ver);
			item.setAttributeValue("assemblyVersion", ver);
		}
		
		return true;
	}

	/**
	 * Replaces the qualifier when it is the literal qualifier, or in all mode on the elements
	 * listed below. Example: 1.2.3.qualifier with qualifier v1 gives 1.2.3.v1. In all mode an su
	 * at 1.2.3.old also becomes 1.2.3.v1, while an offering's assemblyVersion 1.2.3.old stays. A
	 * version that fails to parse, or a qualifier that Version rejects, leaves the string
	 * unchanged.
	 */
	private String getReplacement(IXMLTextModelItem item, String version) {
		try{
			Version v = new Version(version);
			if(fAll && shouldReplaceQualiferInUpdateAllQualifierMode(item) ||QUALIFIER.equals(v.getQualifier())){
				try{
					v = new Version(v.getMajor(),v.getMinor(),v.getMicro(),fQualifier);
					return v.toString();
				}catch (RuntimeException e) {
					ExceptionUtil.debugLogToReview(e);
					return version;
				}
			}
		}catch (RuntimeException e) {
			ExceptionUtil.debugLog(e);
		}
		return version;
	}

	private boolean shouldReplaceQualiferInUpdateAllQualifierMode(
			IXMLTextModelItem item) {
		//elements whose version qualifier is replaced in update-all mode
		String nodeName = item.getName();
		if(nodeName.equals("su")||
				nodeName.equals("iu")||
				nodeName.equals("suFragment")||
				nodeName.equals("assembly")
				||nodeName.equals("includedShareableEntity")
				||nodeName.equals("includedSuFragment")
				||nodeName.equals("requiredShareableEntity")){
			return true;
		}
		return false;
	}

}
