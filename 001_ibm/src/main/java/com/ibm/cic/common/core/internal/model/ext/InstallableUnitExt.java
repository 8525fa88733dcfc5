/*
 * Wraps InstallableUnit so that setting identity, information, version, adapter data, adapter id
 * or update range stores the value through the superclass and then publishes a modify event for
 * this unit. Construction forwards the id and version and publishes nothing.
 */
package com.ibm.cic.common.core.internal.model.ext;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.internal.InstallableUnit;
import com.ibm.cic.common.core.model.listeners.CicModelEventModify;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class InstallableUnitExt extends InstallableUnit {

	public InstallableUnitExt(IIdentity id, Version version)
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

	public void setAdapterData(IAdapterData adapterData) {
		super.setAdapterData(adapterData);
		// Adapter data and adapter id have separate setters. Changing both therefore publishes two
		// modify events.
		publishEvent(new CicModelEventModify(this));
	}

	public void setAdapterId(String adapterId) {
		super.setAdapterId(adapterId);
		publishEvent(new CicModelEventModify(this));
	}

	public void setUpdateRange(VersionRange updateRange) {
		super.setUpdateRange(updateRange);
		// The update range is stored as given. Any range checks belong to InstallableUnit, and the
		// event follows only if that call returns normally.
		publishEvent(new CicModelEventModify(this));
	}
}
