package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.dev.core.build.IStatusCollector;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import org.osgi.framework.Version;

public class OfferingPropertyVisitor extends BuildVisitor {
	private static final String VERSION = "version"; //$NON-NLS-1$
	private static final String VALUE = "value"; //$NON-NLS-1$
	/**
	 * IM version from the command line; must not be null, as visit compares it directly.
	 */
	private Version fIMVersion;
	private static Version VER_130_DELTA = new Version(1,3,0);
	private static Version VER_142 = new Version(1,4,2);
	/**
	 * 
	 * Creates an OfferingPropertyVisitor
	 * 
	 * @param currentFile The file being visited
	 * @param collector The status collector
	 * @param imVer The IM version specified on the command line
	 */
	public OfferingPropertyVisitor(String currentFile,
			IStatusCollector collector, Version imVer) {
		super(currentFile, collector);
		fIMVersion = imVer;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.build.internal.BuildVisitor#visit(com.ibm.cic.dev.xml.core.model.IXMLTextModelItem)
	 */
	public boolean visit(IXMLTextModelItem item) {
		if(item.isRoot()) {
			return true;
		}
		if("offering".equals(item.getName())) { //$NON-NLS-1$
			IXMLTextModelItem [] props = item.getChildrenByName("property"); //$NON-NLS-1$
			// Targets above 1.3.0 pin the agent tolerance to 1.3.0 and derive im.tolerance from
			// the target; older targets derive the agent tolerance from the target itself.
			if (fIMVersion.compareTo(VER_130_DELTA) > 0) {
				IXMLTextModelItem agentTol = findPropByName("agent.tolerance",props); //$NON-NLS-1$
				if(agentTol == null) {
					newProp("agent.tolerance",VER_130_DELTA.toString(),item); //$NON-NLS-1$
				}

				IXMLTextModelItem agentDisp = findPropByName("displayable.agent.tolerance",props); //$NON-NLS-1$
				if(agentDisp == null) {
					newProp("displayable.agent.tolerance",VER_130_DELTA.toString(),item); //$NON-NLS-1$
				}
				IXMLTextModelItem imTol = findPropByName("im.tolerance",props); //$NON-NLS-1$
				// Version used for the efd check: the target when im.tolerance is added here,
				// otherwise the value already given, which must parse as an OSGi version.
				Version v = null;
				if(imTol == null) {
					newProp("im.tolerance",CoreNomenclature.toAgentTolerance(fIMVersion),item); //$NON-NLS-1$
					v = fIMVersion;
				}else {
					String value = imTol.getAttributeValue(OfferingPropertyVisitor.VALUE);
					v = new Version(value);
				}
				this.validateEfdProperty(item, v, props, item.getChildrenByName("information")); //$NON-NLS-1$
				IXMLTextModelItem imDisp = findPropByName("displayable.im.tolerance",props); //$NON-NLS-1$
				if(imDisp == null) {
					newProp("displayable.im.tolerance",fIMVersion.toString(),item); //$NON-NLS-1$
				}
			}else {
				IXMLTextModelItem agentTol = findPropByName("agent.tolerance",props); //$NON-NLS-1$
				if(agentTol == null) {
					newProp("agent.tolerance",CoreNomenclature.toAgentTolerance(fIMVersion),item); //$NON-NLS-1$
				}
				IXMLTextModelItem agentDisplay = findPropByName("displayable.agent.tolerance",props); //$NON-NLS-1$
				if(agentDisplay == null) {
					newProp("displayable.agent.tolerance",fIMVersion.toString(),item); //$NON-NLS-1$
				}
			}
			return false;
		}
		return false;
	}
	/**
	 * Applies only from version 1.4.2. The first information element's version needs either a
	 * numeric qualifier or an offering.efdVersion property whose version has a numeric qualifier.
	 * For example, 1.0.0.20230101 passes, while 1.0.0.abc needs the property. An empty qualifier
	 * fails parseLong too, so it also needs the property.
	 */
	private void validateEfdProperty(IXMLTextModelItem item,Version v,IXMLTextModelItem [] props,IXMLTextModelItem [] infos) {
		if(v.compareTo(VER_142) < 0) {
			return;
		}
		// With assertions disabled, an offering with no information element fails at infos[0]
		// instead.
		assert(infos.length > 0);
		IXMLTextModelItem info = infos[0];
		Version version = new Version(info.getAttributeValue(OfferingPropertyVisitor.VERSION));
		try {
			// A numeric qualifier needs no efd version property
			Long.parseLong(version.getQualifier());
		}catch(NumberFormatException ne) {
			IXMLTextModelItem efdVersion = findPropByName("offering.efdVersion",props); //$NON-NLS-1$
			if(efdVersion == null) {
				String msg = com.ibm.cic.dev.core.internal.Messages.bind(Messages.OfferingPropertyVisitor_EfdVersionRequired,new Object[0]);
				addError(msg, item);
			}else {
				Version ver = new Version(efdVersion.getAttributeValue(OfferingPropertyVisitor.VALUE));
				try {
					Long.parseLong(ver.getQualifier());
				}catch(NumberFormatException nf) {
					String msg = com.ibm.cic.dev.core.internal.Messages.bind(Messages.OfferingPropertyVisitor_EfdVersionRequired,new Object[0]);
					addError(msg, item);
				}
			}
		}
	}
	/**
	 * Appended as the last child of the parent; existing properties are not touched.
	 */
	private IXMLTextModelItem newProp(String name,String value,IXMLTextModelItem parent) {
		IXMLTextModelItem newProp = CicXMLCore.getDefault().createItem("property"); //$NON-NLS-1$
		newProp.setAttributeValue("name",name); //$NON-NLS-1$
		newProp.setAttributeValue(OfferingPropertyVisitor.VALUE,value);
		parent.addChild(newProp);
		return newProp;
	}
	/**
	 * The first property with a matching name wins; properties without a name are skipped.
	 */
	private IXMLTextModelItem findPropByName(String propName, IXMLTextModelItem[] props) {
		for(IXMLTextModelItem prop : props) {
			String pName = prop.getAttributeValue("name"); //$NON-NLS-1$
			if(pName == null) {
				continue;
			}else {
				if(pName.equals(propName)) {
					return prop;
				}
			}
		}
		return null;
	}

}
