/*
 * Loads an offering element into the authoring model. setXMLTextModelItem clears earlier children,
 * then walks every child element: iu, feature, featureGroup and offeringBundle elements become
 * model children, an information element supplies the offering name, and any other element is
 * skipped. The assembly id and version stay as raw attribute strings. getAssemblyVersion parses
 * the version on each call, while getAssemblySourceVersion returns the text as written.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.model.IAuthorInstallableUnit;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

import org.osgi.framework.Version;

public class SourceOffering extends SourceContent implements IAuthorOffering {

	public SourceOffering(ICICProject project, IAuthorItem parent, Comparator compare) {
		super(project, parent, compare);
	}

	/**
	 * Taken from the name attribute of an information child; with several such children, the last
	 * one that has a name wins.
	 */
	String fName;

	String fAssemId;

	String fAssemVer;

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		// Clearing first means a reload replaces the children instead of adding a second copy of
		// each.
		clearChildren();
		fAssemId = item.getAttributeValue("assemblyId"); //$NON-NLS-1$
		fAssemVer = item.getAttributeValue("assemblyVersion"); //$NON-NLS-1$

		IXMLTextModelItem[] items = item.getChildren();
		for (int i = 0; i < items.length; i++) {
			if ("iu".equals(items[i].getName())) { //$NON-NLS-1$
				SourceIU iu = new SourceIU(getCICProject(), this, null);
				iu.setXMLTextModelItem(items[i]);
				addChild(iu);
			} else if ("feature".equals(items[i].getName())) { //$NON-NLS-1$
				SourceFeature feat = new SourceFeature(getCICProject(), this, null);
				feat.setXMLTextModelItem(items[i]);
				addChild(feat);
			} else if ("featureGroup".equals(items[i].getName())) { //$NON-NLS-1$
				SourceFeatureGroup group = new SourceFeatureGroup(getCICProject(), this, null);
				group.setXMLTextModelItem(items[i]);
				addChild(group);
			} else if ("information".equals(items[i].getName())) { //$NON-NLS-1$
				// An information element without a name leaves fName as it was.
				String name = items[i].getAttributeValue("name"); //$NON-NLS-1$
				if (name != null)
					fName = name;
			} else if ("offeringBundle".equals(items[i].getName())) { //$NON-NLS-1$
				SourceOfferingBundle ob = new SourceOfferingBundle(getCICProject(), this, null);
				ob.setXMLTextModelItem(items[i]);
				addChild(ob);
			}

		}
	}

	@Override
	public void setAssemblyVersion(Version v) {
		fAssemVer = v.toString();
		// When no XML item is bound, only the cached string changes.
		if (fItem != null) {
			fItem.setAttributeValue("assemblyVersion", v.toString()); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorOffering#getName()
	 */

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public byte getType() {
		return TYPE_OFFERING;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorOffering#getOffering()
	 */

	@Override
	public IOffering getOffering() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorOffering#getAssemblyId()
	 */

	@Override
	public String getAssemblyId() {
		return fAssemId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorOffering#getAssemblyVersion()
	 */

	@Override
	public Version getAssemblyVersion() {
		// The stored text is parsed on every call, so a value set through setAssemblyVersion comes
		// back as an equivalent Version.
		return IndexUtils.safeToVersion(fAssemVer);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorOffering#getIUs()
	 */

	@Override
	public IAuthorInstallableUnit[] getIUs() {
		IAuthorItem[] items = getChildrenByType(IAuthorInstallableUnit.class);
		IAuthorInstallableUnit[] ius = new IAuthorInstallableUnit[items.length];
		System.arraycopy(items, 0, ius, 0, ius.length);
		return ius;
	}

	@Override
	public String getAssemblySourceVersion() {
		return fAssemVer;
	}

	@Override
	public boolean isExtensionOffering() {
		// The offering counts as an extension offering exactly when no default.profile property
		// value is found.
		if (getPropertyValue("default.profile") == null) //$NON-NLS-1$
			return true;
		else
			return false;
	}
}
