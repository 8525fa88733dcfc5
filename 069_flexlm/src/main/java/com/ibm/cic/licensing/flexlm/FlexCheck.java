/*
 * Checks floating licenses for products against a FlexLM license source, either by holding a
 * license (checkout and checkin) or by probing without keeping one (a checkout released at once,
 * or a feature-usage query). Each path fills a LicenseStatus, stores it on the ProductInformation,
 * and sets status code 0 for available, 1 for expiring soon, 2 for not available and 4 for
 * disconnected mode. Disconnected mode applies only when checkout fails with major code -15 and
 * the usage-data file shows this product id and version were used less than three days ago.
 * License objects are built through getLicense with ibmratlInfo vendor data and a HeartbeatWorker.
 */
package com.ibm.cic.licensing.flexlm;

import com.ibm.cic.licensing.common.core.ILicenseCheckProvider;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.Logger;
import com.ibm.cic.licensing.common.util.PolicyManager;
import com.ibm.cic.licensing.common.util.ProductInformation;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.macrovision.flexlm.ConnectionData;
import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FeatureUsage;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.LicenseSource;
import com.macrovision.flexlm.VendorInfo;

import java.text.ParseException;
import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class FlexCheck implements ILicenseCheckProvider {
	/**
	 * getFlexUsageData returns this field when it is non-null; when it is null, each call parses
	 * the file at getFlexUsageDataPath through parseFlexUsageDataFile.
	 */
	private static FlexUsageData flexusagedata = null;
	
	/**
	 * Three 24-hour days in milliseconds, 259,200,000. The int product stays below the int
	 * maximum, so multiplying before the cast to long does not overflow.
	 */
	public final static long THREE_DAYS = (long) (3 * 1000 * 60 * 60 * 24);
	
	/**
	 * Holds one license until checkin. The License is kept on pi, so checkStatusFromTestCheckOut
	 * returns the stored status instead of probing again, and checkin can release it. A status is
	 * returned in every case instead of a FlexlmException or RuntimeException being thrown.
	 */
	public LicenseStatus checkout(ProductInformation pi) {	
		License lic = null;
		LicenseStatus licstatus = new LicenseStatus(pi);
		// The status is stored on pi before the attempt. isEligibleForDisconnectedUse reads
		// pi.getLicenseStatus(), so it writes its expiry date into this same object.
		pi.setLicenseStatus(licstatus);
		
		licstatus.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Floating);
		try {
			lic = FlexCheck.getPiLicense(pi);
			// Throws FlexlmException when no license can be had. The catch below then chooses
			// between disconnected mode and not available.
			lic.checkout(1);
			int daysleft = getDaysToExpire(lic);
			licstatus.setDaysToExpire(daysleft);
			String expidate = getExpirationDateStr(lic);
			licstatus.setExpireDateString(expidate);
			licstatus.setLicenseGranted(true);
			
			//available
			licstatus.setStatusCode(0);
			licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Available);
			
			//expiring soon
			if(LicenseStatus.isExpiringSoon(daysleft)){			
				// Replaces the available state set just above with code 1, the will-expire flag
				// and a message that carries the day count.
				licstatus.setStatusCode(1);
				licstatus.setLicenseWillExpire(true);
				licstatus.setLocalizedStatusString(NLS.bind(com.ibm.cic.licensing.common.core.Messages.Key_Expires_In_Days, String.valueOf(daysleft)));
			}
			pi.setLicense(lic);
			if(Logger.isTracing(Logger.DEBUG_METHODS)){
				Logger.logNtrace(new StringBuffer("Flexlm check out success for ").append(pi.getProductName()).append(" ").append(pi.getProductVersionStr()).toString());
				}
			// A usage time is recorded only after a successful checkout.
			recordLastUsage(pi);
			return licstatus;			
		}catch(FlexlmException e){
			//in disconnected mode
			if(e.getMajor() == -15 && isEligibleForDisconnectedUse(pi)){
				// The license is granted even though checkout failed. The expiry date shown here
				// was set by isEligibleForDisconnectedUse to three days after the last recorded
				// use.
				licstatus.setLicenseGranted(true);
				licstatus.setLicenseWillExpire(true);
				licstatus.setStatusCode(4);
				licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Running_Disconnected_Mode);
				pi.setLicenseStatus(licstatus);
				if(Logger.isTracing(Logger.DEBUG_METHODS)){
					Logger.logNtrace(new StringBuffer(String.valueOf(pi.getProductName())).append("is running in disconnected mode").toString());
					}
				return licstatus;
			}
			
			//not available
			licstatus.setStatusCode(2);
			licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			licstatus.setErrException(e);
			try{
				// If getLocalizedMessage throws a RuntimeException, the message falls back to text
				// that holds only the major code.
				licstatus.setErrMsg(e.getLocalizedMessage());
			}catch(RuntimeException re){
				licstatus.setErrMsg(new StringBuffer("Flexlm internel error: ").append(e.getMajor()).toString());
			}
			pi.setLicenseStatus(licstatus);
			Logger.logNtrace(NLS.bind(Messages.Flex_Checkout_Failed, pi.getProductName()), e);				
			return licstatus;
		}
		catch(RuntimeException re){
			// Any other runtime failure, for example from getPiLicense or the date helpers, also
			// ends as not available, with the exception attached.
			licstatus.setStatusCode(2);
			licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			licstatus.setErrException(re);
			licstatus.setErrMsg(re.getLocalizedMessage());
			pi.setLicenseStatus(licstatus);
			Logger.logNtrace(NLS.bind(Messages.Flex_Checkout_Failed, pi.getProductName()), re);	
			return licstatus;
		}
		
	}
	
	/**
	 * Probes availability without keeping a license.
	 */
	public LicenseStatus checkStatus(ProductInformation pi){
		return checkStatusFromTestCheckOut(pi);
	}
	
	private void recordLastUsage(ProductInformation pi){
		// Stores epoch milliseconds as a decimal string, the same form that
		// isEligibleForDisconnectedUse parses from the usage data with Long.valueOf.
		pi.setFlexLastUsageTime(String.valueOf(new Date().getTime()));
	}
	
	/*
	 *  disconnected mode is enabled if last used is within 3 days, calculated in millisec
	 */
	private boolean isEligibleForDisconnectedUse(ProductInformation pi) {
		// Scans the children of the usage-data root, each cast to OfferingTagData, for one that
		// matches the product id ignoring case and the version exactly. Example: a last use at
		// 1,000,000 ms and a current time of 100,000,000 ms give a gap of 99,000,000, which is
		// below 259,200,000. The method then returns true and sets the expiry to the date at
		// 260,200,000 ms. An unparsable time is logged and the scan moves on. Any other exception,
		// such as a failed cast or a null, gives false.
		try{
		LicenseStatus licstatus = pi.getLicenseStatus();
        FlexUsageData data = getFlexUsageData();
        FlexUsageData.AbstractData[] offeringdatas = data.getRoot().getChildren();
        for(int i = 0; i < offeringdatas.length; i++){
        	FlexUsageData.OfferingTagData offeringdata = (FlexUsageData.OfferingTagData) offeringdatas[i];
        	if((pi.getProductId().equalsIgnoreCase(offeringdata.getId()))
        			&& pi.getProductVersion().equals(offeringdata.getVersion())){
        		String lasttime = offeringdata.getLastUseData().getTime();        		
            try{
            	long lasttime_l = Long.valueOf(lasttime);
            	    long nowtime_l = new Date().getTime();
                    if((nowtime_l - lasttime_l) < THREE_DAYS){
                    	// The expiry date is written only into an existing status. Eligibility is
                    	// returned either way.
                    	if(licstatus != null){
                    		Date expireDate = new Date((lasttime_l + FlexCheck.THREE_DAYS));
                    		DateFormat dateFormat =DateFormat.getDateInstance();
                    		licstatus.setExpireDateString(dateFormat.format(expireDate));
                    	}
                    	return true;
                    }
            	
            }catch(NumberFormatException e){
                Logger.logNtrace("FlexCheck.isEligibleForDisconnectedUse() number format error", e);
            }
        	}
        }
		return false;			
		}catch(Exception e){
			return false;
		}
	}
		
	/*
	 * Parse the flexusage data xml file
	 */
	private static FlexUsageData parseFlexUsageDataFile(){
		if(flexusagedata != null)
			return flexusagedata;
		FlexUsageDataParser parser = new FlexUsageDataParser();
		String fullPath = getFlexUsageDataPath();
		parser.parse(fullPath);
		return parser.getFlexUsageData();
	}
	
	public static FlexUsageData getFlexUsageData(){
		if(flexusagedata == null)
			return parseFlexUsageDataFile();
		return flexusagedata;
	}
	
	public static String getFlexUsageDataPath(){
		// The path is the runtime FlexLM file location from LicUserUtils, converted to the
		// platform's path form.
		return LicUserUtils.getRuntimeFlexlmTSFile().toOSString();
	}	

	public boolean canHandle(String lictype) {
		// Matches "FLEX" in any letter case; null gives false.
		if(lictype != null && lictype.equalsIgnoreCase("FLEX"))
			return true;
		return false;
	}	
	
	/*
	 * test check out whether we can still check out the product, 
	 * if yes, the product can be run and license status is checked for the time check out started
	 */
	public LicenseStatus checkStatusFromTestCheckOut(ProductInformation pi){
		//Reuse the status of a license that is already checked out for this product
		if(pi.getLicense() != null){
			// A license already held through checkout makes the probe unnecessary, so the status
			// saved at that time is returned as it is.
			return pi.getLicenseStatus();
		}
		
		License lic = null;
		LicenseStatus licstatus = new LicenseStatus(pi);
		pi.setLicenseStatus(licstatus);
		
		licstatus.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Floating);
		try {
			lic = FlexCheck.getPiLicense(pi);
			// This is the same checkout as in checkout(), but the license is released below and
			// never stored on pi, and no usage time is recorded.
			lic.checkout(1);
			int daysleft = getDaysToExpire(lic);
			licstatus.setDaysToExpire(daysleft);
			String expidate = getExpirationDateStr(lic);
			licstatus.setExpireDateString(expidate);
			
			//available
			licstatus.setStatusCode(0);
			licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Available);
			
			//expiring soon
			if(LicenseStatus.isExpiringSoon(daysleft)){			
				licstatus.setStatusCode(1);
				licstatus.setLicenseWillExpire(true);
				licstatus.setLocalizedStatusString(NLS.bind(com.ibm.cic.licensing.common.core.Messages.Key_Expires_In_Days, String.valueOf(daysleft)));
			}
			// Returns the test license so that the probe leaves nothing checked out.
			lic.checkin();	//release the test check out
			if(Logger.isTracing(Logger.DEBUG_METHODS)){
				Logger.logNtrace(new StringBuffer("Flexlm checkStatus success for ").append(pi.getProductName()).append(" ").append(pi.getProductVersionStr()).toString());
				}
			return licstatus;			
		}catch(FlexlmException e){
			//disconnected mode
			if(e.getMajor() == -15 && isEligibleForDisconnectedUse(pi)){
				// Unlike checkout(), this disconnected result does not mark the license as
				// granted.
				licstatus.setStatusCode(4);
				licstatus.setLicenseWillExpire(true);
				licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Running_Disconnected_Mode);
				pi.setLicenseStatus(licstatus);
				return licstatus;
			}
			//not available
			licstatus.setStatusCode(2);
			licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			licstatus.setErrException(e);
			try{
				licstatus.setErrMsg(e.getLocalizedMessage());
			}catch(RuntimeException re){
				licstatus.setErrMsg(new StringBuffer("Flexlm internel error: ").append(e.getMajor()).toString());
			}
			pi.setLicenseStatus(licstatus);
			return licstatus;
		}catch(RuntimeException re){
			licstatus.setStatusCode(2);
			licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			licstatus.setErrException(re);
			licstatus.setErrMsg(re.getLocalizedMessage());
			pi.setLicenseStatus(licstatus);
			return licstatus;
		}
	}

	/**
	 * Reads the server's usage counts for the feature instead of checking out. A status already on
	 * pi, from any earlier check, is returned unchanged.
	 */
	public LicenseStatus checkStatusFromFeatureUsage(ProductInformation pi){
		if(pi.getLicenseStatus() != null){
			return pi.getLicenseStatus();
		}		
		LicenseStatus licstatus = new LicenseStatus(pi);		
		licstatus.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Floating);
		try {
			VendorInfo vInfo = FlexCheck.getVendorInfo();	
			
			LicensePolicyData.ServerData[] flexServers = PolicyManager.getFlexServers();
			// Only the first configured server is asked. An empty array throws, and the catch
			// turns that into not available.
			String flexServer = PolicyManager.getFlexSvrStr(flexServers[0]);
			LicenseSource ls =  LicenseSource.createLicenseSource(flexServer, vInfo, null);
			FeatureUsage fu = ls.getFeatureUsage( new FeatureSpecifier(pi.getFlexFeatureId(), pi.getFlexVersionId()));			
			// When no usage comes back, licstatus is returned with only the license type set and
			// is not stored on pi.
			if(fu != null){
				Feature[] fs = fu.getFeatures();
				// Expiry is taken from the last feature in the returned array.
				Feature f = fs[fs.length-1];
				licstatus.setDaysToExpire(getDaysToExpire(f));
				licstatus.setExpireDateString(getExpirationDateStr(f));
				// A license is free only while the count exceeds the count in use. For example, 5
				// licenses with 5 in use gives not available.
				if(fu.getCount() > fu.getCountInUse()){
					licstatus.setStatusCode(0);
					licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Available);
					
						if(LicenseStatus.isExpiringSoon(licstatus.getDaysToExpire())){
							licstatus.setStatusCode(1);
							licstatus.setLicenseWillExpire(true);
							licstatus.setLocalizedStatusString(NLS.bind(com.ibm.cic.licensing.common.core.Messages.Key_Expires_In_Days, String.valueOf(getDaysToExpire(f))));
						}
						pi.setLicenseStatus(licstatus);						
				}else{
					licstatus.setStatusCode(2);
					licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
					pi.setLicenseStatus(licstatus);
					if(Logger.isTracing(Logger.DEBUG_METHODS)){
						Logger.logNtrace(new StringBuffer("Flexlm checkstatus() all licenses in use for product ").append(pi.getProductId()).toString());
						}
				}
			}
		}catch(Exception e){
			licstatus.setStatusCode(2);
			licstatus.setErrException(e);
			licstatus.setErrMsg(e.getLocalizedMessage());
			licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			pi.setLicenseStatus(licstatus);
			Logger.logNtrace(new StringBuffer("Flexlm checkstatus() failed for product ").append(pi.getProductId()).toString(), e);
		}		
		
		return licstatus;
	}

	
	private static int getDaysToExpire(Feature f) {
		// Gives -1 when there is no feature.
		int daysToExpire = f == null ? -1 : f.daysUntilExpiration();
		return daysToExpire;
	}
	
	private static int getDaysToExpire(License lic){
		Feature lf = lic.getFeature();
		return getDaysToExpire(lf);
	}
	
	private static String getExpirationDateStr(Feature f) {
		String expidate = f.getExpirationDate();
		// Parses the FlexLM date as a two-digit day, a month abbreviation and a four-digit year,
		// then reformats it in the default locale's date style. Text that fails to parse is
		// returned unchanged.
		DateFormat aDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		Date parsedDate = new Date();
		try {
			parsedDate = aDateFormat.parse(expidate);
		} catch (ParseException e) {
			return expidate;
		}
		DateFormat bDateFormat = null;
		bDateFormat = DateFormat.getDateInstance();
		String bStartDate = bDateFormat.format(parsedDate);
		return bStartDate;
	}

	private static String getExpirationDateStr(License lic){
		Feature lf = lic.getFeature();
		return getExpirationDateStr(lf);
	}
	
	public boolean checkin(ProductInformation pi) {
		try{
			// Returns true even when pi holds no FlexLM License. It returns false only when
			// checkin throws FlexlmException.
			if(pi.getLicense() != null && pi.getLicense() instanceof com.macrovision.flexlm.License){
				License lic = (com.macrovision.flexlm.License)pi.getLicense();
				lic.checkin();
				if(Logger.isTracing(Logger.DEBUG_METHODS)){
					Logger.trace(new StringBuffer("Released Flexlm license key for : ").append(lic.getFeatureSpecifier().getName()).append(" ").append(lic.getFeatureSpecifier().getVersion()).toString());
				}			
			}
			return true;
		}catch(FlexlmException e){
			return false;
		}			
	}

	/**
	 * Builds a License that is not yet checked out. Callers such as checkout,
	 * checkStatusFromTestCheckOut and FlexLicense.checkout then call checkout on it with their
	 * count. A new HeartbeatWorker is passed as the connection data.
	 */
	public static License getLicense(String licsource, String feature, String version) throws FlexlmException {		
		VendorInfo vInfo = getVendorInfo();														
		FeatureSpecifier fs = new FeatureSpecifier(feature, version);
		ConnectionData connData = new HeartbeatWorker();
		License lic = new License(fs, licsource, vInfo, connData);
		
		return lic;
	}	
	
	private static License getPiLicense(ProductInformation pi) throws FlexlmException {
		// The license source comes from policy, not from pi; pi supplies only the feature id and
		// version.
		String licsource = PolicyManager.getLicSource();
		String feature = pi.getFlexFeatureId();
		String version = pi.getFlexVersionId();
		return getLicense(licsource, feature, version);
	}

	
	private static VendorInfo getVendorInfo() throws FlexlmException{
		// Creates a new ibmratlInfo on each call, which supplies the vendor name and keys.
		VendorInfo vInfo = new ibmratlInfo();
		return vInfo;
	}
	

	/**
	 * Queries a server given by name and port without checking out. It returns INFO with the total
	 * license count when usage data comes back, WARNING code 2 when none does, and WARNING code 2
	 * when any exception occurs.
	 */
	public IStatus testConnection(ProductInformation pi, String serverName, String portNum) {
		IStatus status = null;
		String pluginID = FlexlmPlugin.getDefault().getBundle().getSymbolicName();
		try{
			VendorInfo vInfo = getVendorInfo();				
			LicensePolicyData.ServerData serverdata = new LicensePolicyData.ServerData(serverName, portNum);
			String flexServer = PolicyManager.getFlexSvrStr(serverdata);
			LicenseSource ls =  LicenseSource.createLicenseSource(flexServer, vInfo, null);
			FeatureUsage fu = ls.getFeatureUsage( new FeatureSpecifier(pi.getFlexFeatureId(), pi.getFlexVersionId()));			
			if(fu != null){
				int licCount = fu.getCount();
				status = new Status(IStatus.INFO, pluginID, 0, NLS.bind(com.ibm.cic.licensing.common.core.Messages.LicenseServerAvailable, String.valueOf(licCount), pi.getProductName()), null);
			}else{
				status = new Status(IStatus.WARNING, pluginID, 2, NLS.bind(com.ibm.cic.licensing.common.core.Messages.LicenseServerNoKey, pi.getProductName()), null);
			}
		}catch(Exception e){
			status = new Status(IStatus.WARNING, pluginID, 2, com.ibm.cic.licensing.common.core.Messages.LicenseServerNotAvailable, null);
		}			
		
		return status;
	}

	public LicenseStatus checkStatus(ProductInformation pi, String licenseLocation) {
		// licenseLocation is ignored; the status comes from the test checkout.
		return this.checkStatus(pi);
	}
}
