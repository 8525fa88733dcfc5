/*
 * Checks each selectedBy element whose id names a selector predefined for the target installer
 * version. If that selector has a list of allowed values, omitting the value is an error, except
 * for isBeta. A supplied value must pass the versioned value check, otherwise an error is
 * reported. Errors go straight to the collector through StandardErrors with the file and element.
 * selectedBy elements are not descended into; all other elements are.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.dev.core.build.IStatusCollector;
import com.ibm.cic.dev.core.im.VersionedPredefinedSelectors;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.selector.internal.exp.StandardErrors;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

public class BuiltInSelectorCheckVisitor implements IXMLElementVisitor {

	private Version fImVer;
	private String fFileName;
	private IStatusCollector fCollector;
	
	public BuiltInSelectorCheckVisitor(String fileName, Version imTarget, IStatusCollector collector){
		fImVer = imTarget;
		fFileName = fileName;
		fCollector = collector;
	}
	
	public boolean visit(IXMLTextModelItem item) {
		if("selectedBy".equals(item.getName())){  //$NON-NLS-1$
			String id = item.getAttributeValue("id");  //$NON-NLS-1$
			String value = item.getAttributeValue("value"); //$NON-NLS-1$
			if(id != null && VersionedPredefinedSelectors.isPrefinedSelector(id, fImVer)){
				String[] vals = VersionedPredefinedSelectors.getPredefinedSelectorValues(id, fImVer);
				// Selectors with no value list, or isBeta, accept a missing value without error.
				if(value == null && vals != null && vals.length > 0 && !"isBeta".equals(id)){ //$NON-NLS-1$
					//then the user needs to enter one of the values given
					addError(item,Messages.bind(Messages.BuiltInSelectorCheckVisitor_noVal,id));
				}else if (value != null && !VersionedPredefinedSelectors.checkValue(id, value, fImVer)){
					addError(item, Messages.bind(Messages.BuiltInSelectorCheckVisitor_badVal, value,id) );
				}
			}
			// Returning false stops descent into a selectedBy element even when its id is not a
			// predefined selector.
			return false;
		}
		return true;
	}

	
	private void addError(IXMLTextModelItem item, String msg){
		IStatus s = StandardErrors.createStatus(IStatus.ERROR, msg, fFileName, item);
		// Unlike BuildVisitor, there is no null check here, so a collector must be supplied to the
		// constructor.
		fCollector.addStatus(s);
	}

}
