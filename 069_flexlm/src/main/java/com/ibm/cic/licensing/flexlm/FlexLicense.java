package com.ibm.cic.licensing.flexlm;

import com.ibm.cic.licensing.common.util.PolicyManager;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;

/**
 * Wraps one FLEXlm checkout or checkin for a feature/version from the policy license source.
 * Errors are returned as FLEXlm major codes instead of being thrown.
 */
public class FlexLicense {
	/** License file or server:port@host string. */
	private String licSource;

	/** Feature name.  Usually product name.*/
	private String featureName;
	
	/** Feature version string */
	private String featureVersion;
	
	/** License object alloted or needs to be released. */ 
	private License license;
	
	/** Number of licenses to be checked out. */
	private int licenseCount;
	
	/** Whether a license has been checked out. */
	private boolean licenseExist;
	
	/**  Error code from flexlm. */
	private int flexErrorCode;
	
	/** 
	 * Constructor
	 * 
	 * @param featureName Feature name
	 * @param featureVersion Version string
	 */
	public FlexLicense(String featureName, String featureVersion) {
		super();
		// The source is read once at construction. Later policy changes need setLicSource.
		this.licSource = PolicyManager.getLicSource();		
		this.featureName = featureName;
		this.featureVersion = featureVersion;
		this.licenseCount = 1;
	}

	/**
	 * Check out `getLicenseCount()' licenses of `getFeatureName()'/`getFeatureVersion()'.
	 * 
	 * @return 0 if successful, or the FlexLm error code
	 */
	public int checkout() {
		License lic;
		try {
			lic = FlexCheck.getLicense(getLicSource(), getFeatureName(), getFeatureVersion());
			// If this throws, the fields set below are left unchanged, so licenseExist keeps its
			// previous value.
			lic.checkout(getLicenseCount());
			setLicense(lic);
			setLicenseExist(true);
			setFlexErrorCode(0);
			return 0;
		} catch (FlexlmException e) {
			int errcode = e.getMajor();
			setFlexErrorCode(errcode);
			return errcode;
		}
	}
	
	/**
	 * Check in previously checked out license.
	 * 
	 * @return 0 if successful, or the FlexLm error code
	 */
	public int checkin() {
		try {
			License lic = getLicense();
			// -1000 means nothing was checked out. It is returned without calling FLEXlm.
			if(lic == null)
				return -1000;  				// use some arbitrary code
			// licenseExist is not cleared here, and the License object is kept after checkin.
			lic.checkin();
			return 0;
		} catch (FlexlmException e) {
			return e.getMajor();
		}	
	}
	
	/**
	 * @return Returns the featureName.
	 */
	public String getFeatureName() {
		return featureName;
	}

	/**
	 * @return Returns the featureVersion.
	 */
	public String getFeatureVersion() {
		return featureVersion;
	}

	/**
	 * @return Returns the flexErrorCode.
	 */
	public int getFlexErrorCode() {
		return flexErrorCode;
	}

	/**
	 * @param flexErrorCode The flexErrorCode to set.
	 */
	private void setFlexErrorCode(int flexErrorCode) {
		this.flexErrorCode = flexErrorCode;
	}

	/**
	 * @return Returns the license.
	 */
	public License getLicense() {
		return license;
	}

	/**
	 * @param license The license to set.
	 */
	private void setLicense(License license) {
		this.license = license;
	}

	/**
	 * @return Returns the licenseExist.
	 */
	public boolean isLicenseExist() {
		return licenseExist;
	}

	/**
	 * @param licenseExist The licenseExist to set.
	 */
	private void setLicenseExist(boolean licenseExist) {
		this.licenseExist = licenseExist;
	}

	/**
	 * @return Returns the licSource.
	 */
	public String getLicSource() {
		return licSource;
	}

	/**
	 * @param licSource The licSource to set.
	 */
	public void setLicSource(String licSource) {
		this.licSource = licSource;
	}

	/**
	 * @return Returns the licenseCount.
	 */
	public int getLicenseCount() {
		return licenseCount;
	}

	/**
	 * @param numberOfLicense The licenseCount to set.
	 */
	public void setLicenseCount(int numberOfLicense) {
		// Read by the next checkout. It is not checked against an already held license.
		this.licenseCount = numberOfLicense;
	}
	

}
