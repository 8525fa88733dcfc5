/*
 * Wraps InstallationContext so that each change applied through the superclass is followed by an
 * event. Setters publish a modify event for this context. Adding a selector or an installable unit
 * publishes an add event that carries the new child. The constructor forwards identity and version
 * without publishing.
 */
package com.ibm.cic.common.core.internal.model.ext;

import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.internal.InstallationContext;
import com.ibm.cic.common.core.model.listeners.CicModelEventAdd;
import com.ibm.cic.common.core.model.listeners.CicModelEventModify;

import org.osgi.framework.Version;

public class InstallationContextExt extends InstallationContext {

	public InstallationContextExt(IIdentity id, Version version)
	{
		super(id, version);
	}

	public void setIdentity(IIdentity id) {
		super.setIdentity(id);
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
		// Selectors and installable units both arrive through add events, and only the child
		// carried in the event tells them apart.
		publishEvent(new CicModelEventAdd(this, selector));
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		publishEvent(new CicModelEventModify(this));
	}


	public void addInstallableUnit(IInstallableUnit iu) {
		super.addInstallableUnit(iu);
		// The unit is added before publishing, so listeners that list this context's units already
		// see it.
		publishEvent(new CicModelEventAdd(this, iu));
	}

}
