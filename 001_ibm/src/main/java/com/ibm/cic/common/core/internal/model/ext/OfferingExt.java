/*
 * Makes an offering report its changes. Each setter stores its value through Offering and then
 * publishes a modify event for this offering. The setters cover identity, information, version,
 * the linked assembly given as an object or as a separate id and version, and the feature group.
 * Construction forwards identity and version and publishes nothing.
 */
package com.ibm.cic.common.core.internal.model.ext;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.internal.Offering;
import com.ibm.cic.common.core.model.listeners.CicModelEventModify;

import org.osgi.framework.Version;

public class OfferingExt extends Offering {

	public OfferingExt(IIdentity id, Version version)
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

	/**
	 * @param assembly
	 *            a valid assembly object
	 */
	public void setAssembly(IAssembly assembly) {
		super.setAssembly(assembly);
		// Setting the assembly object does not publish anything for its id or version. Only this
		// single modify event is sent.
		publishEvent(new CicModelEventModify(this));
	}

	public void setAssemblyId(IIdentity assemblyId) {
		super.setAssemblyId(assemblyId);
		publishEvent(new CicModelEventModify(this));
	}

	public void setAssemblyVersion(Version assemblyVersion) {
		super.setAssemblyVersion(assemblyVersion);
		publishEvent(new CicModelEventModify(this));
	}

	public void setFeatureGroup(IFeatureGroup featureGroup) {
		super.setFeatureGroup(featureGroup);
		// Replacing the feature group is reported as a change of the offering itself, not as an
		// add event for the group.
		publishEvent(new CicModelEventModify(this));
	}
}
