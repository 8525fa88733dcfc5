/*
 * A validation visitor that warns when an offering or fix element does not reference a required
 * bundle, with subclasses supplying the warning text through getMessage. The check runs only when
 * the target version is at least the rule's starting version. It looks first for an offeringBundle
 * child whose id matches. If none matches, it looks for an agentBundle with that id under the
 * first adapterSpecificData of each iu child.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.dev.core.build.IStatusCollector;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import org.osgi.framework.Version;

public abstract class BasePreReqBundleRule extends BuildVisitor{

	private Version fVer;
	private String fBundle;
	private Version fImTarget;
	
	public BasePreReqBundleRule(String bundleId, Version from,Version imTarget, String currentFile, IStatusCollector collector) {
		super(currentFile, collector);
		fBundle = bundleId;
		fVer = from;
		fImTarget = imTarget;
	}

	public byte getCategory() {
		return IProblem.CATEGORY_VALIDATION;
	}

	public boolean visit(IXMLTextModelItem item) {
					
		// Version gate: with target 1.4.0 and from 1.3.1 the check runs; with target 1.3.0, every
		// element returns false, so nothing is descended into and no warning is raised.
		if (fImTarget.compareTo(fVer) >= 0) {
			if("offering".equals(item.getName()) || "fix".equals(item.getName())) { //$NON-NLS-1$ //$NON-NLS-2$
				boolean found = false;
				IXMLTextModelItem[] offeringBundles = item.getChildrenByName("offeringBundle"); //$NON-NLS-1$
				for (int i = 0; i < offeringBundles.length; i++) {
					if(isOfferingBundle(offeringBundles[i], fBundle)) {
						found = true;
						break;
					}
				}
				if(!found) {
					IXMLTextModelItem[] ius = item.getChildrenByName("iu"); //$NON-NLS-1$
					for (int i = 0; i < ius.length; i++) {
						if(iuContainsBundle(ius[i],fBundle)) {
							found = true;
							break;
						}
					}
				}
				if(!found) {
					addWarning(getMessage(), item);
				}
				// The offering or fix element has been fully judged here, so its children are not
				// visited.
				return false;
			}
			return true;
		}
		
		return false;
	}
	
	public abstract String getMessage();
	
	private boolean iuContainsBundle(IXMLTextModelItem item, String bundleID){
		// Only the first adapterSpecificData child is searched, so agentBundle entries under a
		// second one are not counted.
		IXMLTextModelItem[] adapter = item.getChildrenByName("adapterSpecificData");  //$NON-NLS-1$
		if( adapter.length > 0){
			IXMLTextModelItem[] agentBundle = adapter[0].getChildrenByName("agentBundle"); //$NON-NLS-1$
			for( int i = 0; i < agentBundle.length; i++){
				String id = agentBundle[i].getAttributeValue("id"); //$NON-NLS-1$
				// Comparing from the non-null bundle id means an agentBundle without an id
				// attribute simply does not match.
				if(bundleID.equals(id))
					return true;
			}
		}
		return false;
	}	
	
	private boolean isOfferingBundle(IXMLTextModelItem item, String id){
		String bId = item.getAttributeValue("id"); //$NON-NLS-1$
		if( bId != null){
			return bId.equals(id);
		}
		return false;
	}
	
}
