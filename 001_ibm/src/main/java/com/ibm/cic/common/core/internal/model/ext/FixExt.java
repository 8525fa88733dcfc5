/*
 * Makes a Fix report its changes. Each setter stores the value through Fix and then publishes one
 * modify event for this fix. The setters cover identity, version and information, and the linked
 * assembly and offering, each settable as an object or as a separate id and version. The
 * constructor publishes nothing.
 */
package com.ibm.cic.common.core.internal.model.ext;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.internal.Fix;
import com.ibm.cic.common.core.model.listeners.CicModelEventModify;

import org.osgi.framework.Version;

public class FixExt extends Fix {

	public FixExt(IIdentity id, Version version)
	{
		super(id, version);
	}

	public void setIdentity(IIdentity id) {
		super.setIdentity(id);
		publishEvent(new CicModelEventModify(this));
	}

	public void setVersion(Version version) {
		super.setVersion(version);
		publishEvent(new CicModelEventModify(this));
	}

	public void setInformation(Information information) {
		super.setInformation(information);
		publishEvent(new CicModelEventModify(this));
	}

	/**
	 * @param assembly
	 *            a valid assembly object
	 */
	public void setAssembly(IAssembly assembly) {
		super.setAssembly(assembly);
		// Setting the assembly object and its id or version are separate calls. Each call
		// publishes its own event, so filling in all three sends three events.
		publishEvent(new CicModelEventModify(this));
	}

	public void setAssemblyId(IIdentity assemblyId) {
		super.setAssemblyId(assemblyId);
		// Publishes even when the new id equals the old one, because no comparison happens here.
		publishEvent(new CicModelEventModify(this));
	}

	public void setAssemblyVersion(Version assemblyVersion) {
		super.setAssemblyVersion(assemblyVersion);
		publishEvent(new CicModelEventModify(this));
	}

	public void setOffering(IOffering offering) {
		super.setOffering(offering);
		// Same event pattern as the assembly setters: the offering object, id and version each
		// trigger their own modify event.
		publishEvent(new CicModelEventModify(this));
	}

	public void setOfferingId(IIdentity offeringId) {
		super.setOfferingId(offeringId);
		publishEvent(new CicModelEventModify(this));
	}

	public void setOfferingVersion(Version offeringVersion) {
		super.setOfferingVersion(offeringVersion);
		publishEvent(new CicModelEventModify(this));
	}

	
}
