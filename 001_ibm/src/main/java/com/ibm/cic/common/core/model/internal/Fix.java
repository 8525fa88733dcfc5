package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IFixApplicableOffering;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.Version;

/**
 * Represents a fix for an offering
 * 
 *
 */
public class Fix extends OfferingOrFix implements IFix, IFixInternal {

	private IIdentity offeringId;
	private Version offeringVersion;
	private IOffering offering;
	private ArrayList/*<IFixApplicableOffering>*/ applicableOfferings = new ArrayList(1);
	
	
	
	/**
	 * Creates a fix with an id and version
	 * @param id the fix id
	 * @param version the fix version
	 */
	public Fix(IIdentity id, Version version) {
		super(id, version);
	}

	
	
	/**
	 * Gets the offering linked to the fix.
	 * @return an offering or <code>null</code>
	 */
	public IOffering getOffering() {
		return offering;
	}



	/**
	 * Sets the offering referenced by the fix.
	 * @param offering an offering
	 */
	public void setOffering(IOffering offering) {
		this.offering = offering;
	}
	
	
	
	public IIdentity getOfferingId() {
		// A linked offering takes precedence over the id and version set directly.
		return offering != null? offering.getIdentity() : offeringId;
	}
	
	
	
	public void setOfferingId(IIdentity id) {
		this.offeringId = id;
	}
	

	
	public Version getOfferingVersion() {
		return offering != null? offering.getVersion() : offeringVersion;
	}



	public void setOfferingVersion(Version version) {
		this.offeringVersion = version;
	}

	public List getApplicableOfferings() {
		return applicableOfferings;
	}

	public void addApplicableOffering(IFixApplicableOffering applicableOffering) {
		applicableOfferings.add(applicableOffering);
	}

	public void setInternalOfferingId(IIdentity id) {
		setOfferingId(id);
	}

	public void setInternalOfferingVersion(Version version) {
		setOfferingVersion(version);
	}
}
