package com.ibm.cic.ant.response;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Mirrors the uninstall response file element. 
 * 
 */
public class Uninstall extends DataType {
	
	/**
	 * Set through setPackageId and read back through getOfferingId.
	 */
	private String fId;
	private String fVer;
	private String fProfile;

	/**
	 * Create a new Uninstall object.
	 * <p>
	 *  Usage:
	 *  <pre>
	 * &lt;uninstall packageId="id like standard.package.group"/&gt;
	 * </pre>
	 * </p>
	 */
	public Uninstall() {

	}

	/**
	 * @param id The fId to set.
	 */
	public void setPackageId(String id) {
		fId = id;
	}
	
	/**
	 * @param ver The fVer to set.
	 */
	public void setPackageVersion(String ver) {
		fVer= ver;
	}
	
	

	/**
	 * @param profile The fProfile to set.
	 */
	public void setProfileId(String profile) {
		fProfile = profile;
	}
	
	/**
	 * @return Returns the fId.
	 */
	public String getOfferingId() {
		return fId;
	}
	
	/**
	 * @return Returns the offering version.
	 */
	public String getOfferingVersion() {
		return fVer;
	}
	
	
	/**
	 * 
	 * @return the profile id.  If not set will return <code>null</code>
	 */
	public String getProfileId() {
		return fProfile;
	}
	
	/**
	 * Validate the input.
	 * @return
	 */
	public boolean validate() {
		// Only the package id is required; a missing profile id is only a warning and stays null.
		if (fId != null) {
			
		} else { 
			log("You must specify an offeringId for the uninstall element", Project.MSG_ERR); //$NON-NLS-1$
			return false;
		}
		
		if (fProfile == null) {
			log("No profile id was specified.  Will try to determine it.", Project.MSG_WARN); //$NON-NLS-1$
		}
		
		return true;
	}
	
}
