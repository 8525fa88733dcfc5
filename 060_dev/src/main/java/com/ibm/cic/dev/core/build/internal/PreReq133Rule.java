/*
 * Warns on each offering that lacks a prereq.bundles.precheck property whose value is exactly the
 * tolerance [1.3.2,1.3.3000) followed by the precheck bundle id. It then hands every item to
 * BasePreReqBundleRule, which gets the bundle id, version 1.3.3 and the IM target. The property
 * check here doesn't consult imTarget.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.common.core.compat.Messages;
import com.ibm.cic.dev.core.build.IStatusCollector;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Rule that ensures the workItem21876 prereq bundle plugin is present
 */
public class PreReq133Rule extends BasePreReqBundleRule{

	private static final String BUNDLEID = "com.ibm.cic.agent.precheck.workitem21876"; //$NON-NLS-1$
	private static final String PROP ="prereq.bundles.precheck"; //$NON-NLS-1$
	
	public PreReq133Rule(Version imTarget, String currentFile,
			IStatusCollector collector) {
		super(BUNDLEID, new Version(1, 3, 3), imTarget, currentFile, collector);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.model.IXMLElementVisitor#visit(com.ibm.cic.dev.xml.core.model.IXMLTextModelItem)
	 */
	@Override
	public boolean visit(IXMLTextModelItem item) {
		if("offering".equals(item.getName())){ //$NON-NLS-1$
			IXMLTextModelItem [] props = item.getChildrenByName("property"); //$NON-NLS-1$
			boolean found = false;
			// The loop stops at the first matching property, so a duplicate property with a wrong
			// value doesn't cause a warning while one correct copy exists.
			for(int i=0;i<props.length;i++){
				String name = props[i].getAttributeValue("name"); //$NON-NLS-1$
				if(name != null){
					if(PROP.equals(name)){
						if(isPropValMatching(props[i].getAttributeValue("value"))){ //$NON-NLS-1$
							found = true;
							break;
						}
					}
				}
			}
			if(!found){
				addWarning("Offerings targeting IM 1.3.3 or higher should specify the property 'prereq.bundles.precheck' with a value of '[1.3.2,1.3.3000):com.ibm.cic.agent.precheck.workitem21876'.",item); //$NON-NLS-1$
			}
		}
		// The base class decides whether the visit goes deeper and does its own bundle check.
		return super.visit(item);
	}

	/**
	 * Checks that the value is the tolerance [1.3.2,1.3.3000) followed by a colon and the prereq bundle id.
	 */
	private boolean isPropValMatching(String val) {
		try{
			if((val == null) || (val.length() < 1)){
				return false;
			}else{
				// Splits at the first colon. For example,
				// "[1.3.2,1.3.3000):com.ibm.cic.agent.precheck.workitem21876" has its colon at
				// index 16, and it passes because the minimum is included, the maximum is excluded
				// and the trimmed id matches. A value that starts with "(" fails the include
				// check, and a colon at index 0 fails right away.
				int colonIdx = val.indexOf(':');
				if(colonIdx > 0){
					String tolPart = val.substring(0, colonIdx);
					String bundlePart = val.substring(colonIdx + 1,val.length());
					VersionRange range = new VersionRange(tolPart);
					if((range.getMinimum().equals(new Version(1,3,2))) && (range.getMaximum().equals(new Version(1,3,3000)))){
						if(!range.getIncludeMaximum() && (range.getIncludeMinimum())){
							if(bundlePart.trim().equals(BUNDLEID)){
								return true;
							}
						}
					}
				}
				return false;
			}
		}catch(Exception e){
			// A tolerance that VersionRange can't parse counts as no match.
			return false;
		}
	}

	@Override
	public String getMessage() {
		return Messages.bind("Offerings or fixes that target IM 1.3.3 or higher should include the prerequisite check bundle {0}.",BUNDLEID); //$NON-NLS-1$
	}
}
