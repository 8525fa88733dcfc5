/*
 * Models a shareable unit whose children are installable units. addInstallableUnit appends a unit
 * to the inherited children list and sets the unit's parent to this unit, and the two read methods
 * answer from that list. getSelector looks up a selector by identity and can create one on demand.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IShareableUnit;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.osgi.framework.Version;

public class ShareableUnit extends ShareableEntity implements IShareableUnit {

	public ShareableUnit(IIdentity identity, Version version)
	{
		super(identity, version);
	}

	public void addInstallableUnit(IInstallableUnit iu)
	{
		// A unit already in the list fails this assertion instead of being added twice.
		Assert.isTrue(!getChildren().contains(iu));
		getChildren().add(iu);
		iu.setParent(this);
	}
	public boolean hasInstallableUnits()
	{
		return hasChildren();
	}
	public List/*<IInstallableUnit>*/ getInstallableUnits()
	{
		return getChildren();
	}
		
	public IContentSelector getSelector(IIdentity id, boolean create)
	{
		IContentSelector selector = findSelector(id);
		// With create false, an unknown id returns null; ensureNotOneOfThePredefineds runs only on
		// the path that creates a selector.
		if(selector==null && create)
		{
			ensureNotOneOfThePredefineds(id);
			selector = new InstallableUnitSelector(id);
			addSelector(selector);
		}
		return selector;
	}
	/**
	 * A shareable unit has no properties; an installation context has.
	 */
	public String getProperty(String key) {
		return null;
	}

	public boolean definesAnInstallationContext() {
		return false;
	}
}
