/*
 * A fix is tied to one offering, held either as the object or as an identity and version. It also
 * keeps a list of applicable offerings, each created with an offering identity and a tolerance.
 */
package com.ibm.cic.common.core.model;

import java.util.List;

import org.osgi.framework.Version;

public interface IFix extends IOfferingOrFix {

	public IOffering getOffering();

	public void setOffering(IOffering offering);

	public IIdentity getOfferingId();

	public void setOfferingId(IIdentity offeringId);

	public Version getOfferingVersion();

	public void setOfferingVersion(Version version);

	/**
	 * Returns the {@link IFixApplicableOffering} of this fix.
	 */
	public List getApplicableOfferings();

	public void addApplicableOffering(IFixApplicableOffering applicableOffering);

}
