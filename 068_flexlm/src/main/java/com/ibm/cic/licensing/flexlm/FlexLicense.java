package com.ibm.cic.licensing.flexlm;

import com.ibm.cic.licensing.common.util.PolicyManager;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;

/**
 * Checks out and checks in licenses through the flexlm API
 */
public class FlexLicense 
{
	private License license = null; 
    private int flexErrorCode;
	
	// license source configuration
	private String licSource = PolicyManager.getLicSource(); 
    
    private String featureName;
    private String featureVersion;
    private int licenseCount;
    private boolean licenseExist;
    
    
    /**
     * @param featureName Feature Name for this FlexLicense
     * @param featureVersion Feature Version for this FlexLicense
     */
    public FlexLicense(String featureName, String featureVersion){
    	this.featureName = featureName;
    	this.featureVersion = featureVersion;
  
    	// Defaults to checking out one license. This count is passed to each checkout.
    	this.licenseCount = 1;
    }
    
    /**
     * Attempts to check out the license, and returns the status of the check out response. 
     * @return 0 on success, otherwise the flexlm error code
     */
    public synchronized int checkout(){		
		try{
			License lic = FlexCheck.getLicense(this.getLicSource(), this.getFeatureName(), this.getFeatureVersion());
			// The license is stored only after checkout succeeds. On failure, any previously held
			// license and the licenseExist flag stay as they were.
			lic.checkout(this.getLicenseCount());
			this.setLicense(lic);
			this.setLicenseExist(true);
			this.setFlexErrorCode(0);
			return 0;
		}	catch (FlexlmException e){
			// The major flexlm error code is both recorded and returned, so callers can read it
			// later through getFlexErrorCode.
			int errcode =  e.getMajor(); 
			this.setFlexErrorCode(errcode);
			return errcode;
		}		
	}
    
    /**
     * Attempts to check in the license.  Releases the license back to the server.  
     * @return 0 on success, -1000 if no license was checked out, otherwise the flexlm error code
     */
    public synchronized int checkin(){
    	try{
    		License lic = getLicense();
    		if (lic == null)
    			return -1000;			// no license checked out
    		// After a successful checkin, the license reference and licenseExist are not cleared.
    		// A second call checks in the same License again.
    		lic.checkin();
    		return 0;
    	}catch (FlexlmException e){
    		// return the error code return by the flexlm server
    		return e.getMajor();
    	} 
    }
    
	
	public String getFeatureName() {
		return featureName;
	}
	public String getFeatureVersion() {
		return featureVersion;
	}
	public int getFlexErrorCode() {
		return flexErrorCode;
	}
	private void setFlexErrorCode(int flexErrorCode) {
		this.flexErrorCode = flexErrorCode;
	}
	public License getLicense() {
		return license;
	}
	private void setLicense(License license) {
		this.license = license;
	}

	public boolean isLicenseExist() {
		return licenseExist;
	}
	
	private void setLicenseExist(boolean licenseExist) {
		this.licenseExist = licenseExist;
	}

	public String getLicSource() {
		return licSource;
	}

	public void setLicSource(String licSource) {
		this.licSource = licSource;
	}

	public int getLicenseCount() {
		return licenseCount;
	}

	public void setLicenseCount(int numberOfLicense) {
		this.licenseCount = numberOfLicense;
	}
}
