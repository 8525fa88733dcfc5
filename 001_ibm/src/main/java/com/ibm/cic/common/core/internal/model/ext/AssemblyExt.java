/*
 * Turns an assembly model object into one that reports its own changes. Each overridden setter or
 * add method first lets Assembly apply the change and then publishes an event through the
 * inherited publishEvent. Setters publish a modify event for this object. Add methods publish an
 * add event that also carries the added child. The constructor only forwards its arguments and
 * publishes nothing.
 */
package com.ibm.cic.common.core.internal.model.ext;

import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IncludedShareableEntity;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.internal.Assembly;
import com.ibm.cic.common.core.model.listeners.CicModelEventAdd;
import com.ibm.cic.common.core.model.listeners.CicModelEventModify;

import org.osgi.framework.Version;

public class AssemblyExt extends Assembly {

	public AssemblyExt(IIdentity id, Version version)
	{
		super(id, version);
	}

	public void setIdentity(IIdentity id) {
		super.setIdentity(id);
		// The event is published after the change is stored, so listeners reading this object see
		// the new identity.
		publishEvent(new CicModelEventModify(this));
	}

	public void setInformation(Information information) {
		super.setInformation(information);
		publishEvent(new CicModelEventModify(this));
	}

	public void setVersion(Version version) {
		super.setVersion(version);
		publishEvent(new CicModelEventModify(this));
	}

	public void addSelector(IContentSelector selector) {
		super.addSelector(selector);
		// The add event names both the parent and the new selector, so listeners can tell which
		// child arrived.
		publishEvent(new CicModelEventAdd(this, selector));
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		publishEvent(new CicModelEventModify(this));
	}

	public void addChild(IncludedShareableEntity ise) {
		super.addChild(ise);
		publishEvent(new CicModelEventAdd(this, ise));
	}

}
