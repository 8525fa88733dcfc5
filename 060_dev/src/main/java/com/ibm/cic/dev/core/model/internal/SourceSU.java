/*
 * Shareable-unit element: the superclass load runs first, clearing the children and adding the
 * selector children, and then this class reads the installContext flag and adds one SourceIU child
 * for each iu element.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IAuthorInstallableUnit;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

public class SourceSU extends SourceShareableEntity implements IAuthorSU {

	public SourceSU(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}

	private boolean fInstallContext;


	@Override
	public byte getType() {
		return TYPE_SU;
	}

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		
		String icVal = item.getAttributeValue("installContext"); //$NON-NLS-1$
		// Reset on every load so a reload without the attribute does not keep an earlier true. The
		// match is exact and case-sensitive, so "TRUE" gives false.
		fInstallContext = false;
		if (icVal != null) {
			if ("true".equals(icVal)) { //$NON-NLS-1$
				fInstallContext = true;
			}
		}

		// The IUs are added after the selectors from the superclass; the clearing done in super
		// prevents duplicates on reload.
		IXMLTextModelItem[] ius = item.getChildrenByName("iu"); //$NON-NLS-1$
		for (int i = 0; i < ius.length; i++) {
			SourceIU iu = new SourceIU(getCICProject(), this, null);
			iu.setXMLTextModelItem(ius[i]);
			addChild(iu);
		}
	}

	@Override
	public IShareableUnit getShareableUnit() {
		return null;
	}

	@Override
	public boolean isInstallContext() {
		return fInstallContext;
	}

	@Override
	public IAuthorInstallableUnit[] getIUs() {
		IAuthorItem[] items = getChildrenByType(IAuthorInstallableUnit.class);
		IAuthorInstallableUnit[] ius = new IAuthorInstallableUnit[items.length];
		System.arraycopy(items, 0, ius, 0, ius.length);
		return ius;
	}

	@Override
	public void setIUCount(int val) {
		// The count is only written to the XML attribute and is not kept in a field; with no bound
		// item the call does nothing.
		if (fItem != null)
			fItem.setAttributeValue("iuCount", String.valueOf(val)); //$NON-NLS-1$
	}

}
