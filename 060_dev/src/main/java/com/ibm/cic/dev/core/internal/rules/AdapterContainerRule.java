/*
 * Validates the children of elements under adapterSpecificData against the schema of the adapter
 * named by the enclosing iu, looked up for the target IM version. Elements outside
 * adapterSpecificData and the execute adapter are skipped; a missing adapterId or an unregistered
 * adapter schema is reported as an error. The path is trimmed to begin at adapterSpecificData and
 * the matching complex type is checked. When the enclosing su has installContext set to true, the
 * same children are also checked against the installContext schema.
 */
package com.ibm.cic.dev.core.internal.rules;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.internal.model.schema.rules.ContainerRule;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.IComplexType;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.IReferencable;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.IXMLPath;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;

import org.osgi.framework.Version;

public class AdapterContainerRule extends ContainerRule {

	private Version fIMVer;
	
	public AdapterContainerRule(Version imTarget) {
		fIMVer = imTarget;
	}
	
	public void check(ISchema schema, ISourceConverter converter, IXMLTextModelItem item) {
		IXMLPath path = CicXMLCore.getDefault().xmlItemToPath(item);

		int idx = path.indexOf("adapterSpecificData");
		if (idx < 0) {
			return;
		}
		
		String adapterId = AdapterUtils.getAdapterId(item);
		// equals on the literal tolerates a null id, so execute is excluded before the null case
		// is reported.
		if ("execute".equals(adapterId)) {
			return;
		} else if (adapterId == null) {
			reportError(Messages.AdapterContainerRule_noAdapterId, item, item);
			return;
		}
		
		
		IXMLTextModelItem suItem = getParentSu(item);
		boolean isInstallContext = false;
		if (suItem != null) {
			String installContextAttrValue = suItem.getAttributeValue("installContext");
			// parseBoolean yields true only for "true" in any letter case; a missing attribute
			// gives false.
			isInstallContext = Boolean.parseBoolean(installContextAttrValue);
		}
		
		ISchema adapterSchema = CICDevCore.getDefault().getAdapterSchema(adapterId, fIMVer);
		if (adapterSchema == null) {
			reportError(
					Messages.bind(Messages.AdapterContainerRule_noAdapterRegistered, adapterId),
					item, item);
			return;
		}

		// With adapterSpecificData at index 2, the first two segments are dropped, so the lookup
		// in the adapter schema begins at adapterSpecificData.
		path = path.removeFirstSegments(idx);

		IElementDefinition def = adapterSchema.findByPath(path);
		if (def != null) {
			IReferencable ref = adapterSchema.getResolver().lookupType(def.getTypeName());
			if (ref instanceof IComplexType) {
				checkComplexType(schema, item, item.getChildren(), (IComplexType) ref);
				
				if(isInstallContext) {
					ISchema installContextSchema = CICDevCore.getDefault().getAdapterSchema("installContext", fIMVer);
					// No installContext schema registered leaves the definition null and skips the
					// extra check.
					IElementDefinition installContextDef = installContextSchema == null ? null : installContextSchema.findByPath(path);
					if (installContextDef != null) {
						IReferencable installContextRef = installContextSchema.getResolver().lookupType(installContextDef.getTypeName());
						if (installContextRef instanceof IComplexType) {
							checkInstallContext(installContextSchema, adapterSchema, item, item.getChildren(), (IComplexType) installContextRef, (IComplexType)ref);
						}
					}
				}
			}
		}
	
	}

	/**
	 * Starts from the parent, so the item itself is never returned; returns null when no ancestor
	 * is named su.
	 */
	public IXMLTextModelItem getParentSu(IXMLTextModelItem item) {
		IXMLTextModelItem suItem = item;
		do {
			suItem = suItem.getParent();
		} while(suItem != null && !suItem.getName().equals("su"));
		return suItem;
	}
	
}
