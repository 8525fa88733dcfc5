/*
 * Validation rule: when the IM target is above 1.3.0, it warns on each offering that names the
 * check bundle neither as an offeringBundle id nor as an agentBundle id inside an iu. At a target
 * of 1.3.0 or lower, visit returns false on every item and never warns. The comparison uses OSGi
 * ordering, so a target of 1.3.0.v1 counts as above 1.3.0 because a non-empty qualifier sorts
 * after an empty one.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.dev.core.build.IStatusCollector;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import org.osgi.framework.Version;

public class PreReqBundleRule extends BuildVisitor{

	private Version fImTarget;
	private static final String BUNDLE_130_PREREQ = "com.ibm.cic.check.agent13.update"; //$NON-NLS-1$
	private static final Version VER_130 = new Version(1,3,0);
	
	/**
	 * Creates an PreReqBundle visitor
	 * 
	 * @param currentFile The file being visited
	 * @param collector The status collector
	 * @param imtarget The IM target version specified on the command line
	 */
	public PreReqBundleRule(String currentFile, IStatusCollector collector, Version imtarget) {
		super(currentFile, collector);
		fImTarget = imtarget;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.build.internal.BuildVisitor#getCategory()
	 */
	public byte getCategory() {
		// Files this rule's warnings under the validation category.
		return IProblem.CATEGORY_VALIDATION;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.model.IXMLElementVisitor#visit(com.ibm.cic.dev.xml.core.model.IXMLTextModelItem)
	 */
	public boolean visit(IXMLTextModelItem item) {
		if(fImTarget.compareTo(VER_130) > 0){
			if("offering".equals(item.getName())){ //$NON-NLS-1$
				boolean found = false;
				IXMLTextModelItem [] offeringBundles = item.getChildrenByName("offeringBundle"); //$NON-NLS-1$
				for(int i=0;i<offeringBundles.length;i++){
					if(isPreReqOfferingBundle(offeringBundles[i])){
						found = true;
						break;
					}
				}
				// The iu elements are searched only when no offeringBundle already matched.
				if(!found){
					IXMLTextModelItem [] ius = item.getChildrenByName("iu"); //$NON-NLS-1$
					for(int i=0;i<ius.length;i++){
						if(isPreRegIU(ius[i])){
							found = true;
							break;
						}
					}
				}
				if(!found){
					addWarning(Messages.bind(Messages.PreReqBundleRule_missing130PreReqBundleWarn,BUNDLE_130_PREREQ),item);
				}
				return false;
			}
			// Items other than offerings return true when the target is above 1.3.0.
			return true;
		}
		return false;
	}
	
	private boolean isPreRegIU(IXMLTextModelItem item) {
		IXMLTextModelItem [] adapter = item.getChildrenByName("adapterSpecificData"); //$NON-NLS-1$
		// Only the first adapterSpecificData child of the iu is examined; agentBundles under any
		// later ones are ignored.
		if(adapter.length > 0){
			IXMLTextModelItem [] agentBundle = adapter[0].getChildrenByName("agentBundle"); //$NON-NLS-1$
			for(int i=0;i<agentBundle.length;i++){
				String id = agentBundle[i].getAttributeValue("id"); //$NON-NLS-1$
				if(BUNDLE_130_PREREQ.equals(id)){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	
	private boolean isPreReqOfferingBundle(IXMLTextModelItem item) {
		String bId = item.getAttributeValue("id"); //$NON-NLS-1$
		// An offeringBundle without an id never counts as the check bundle.
		if(bId != null){
			return bId.equals(BUNDLE_130_PREREQ);
		}
		return false;
	}

}
