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

/**
 * Checks out and checks in licenses through the flexlm API
 * Also checks for disconnected use
 * This object should be a singleton
 * <p><b>This class is not intended to be sub classed by clients</b>
 */

public class FlexCheck implements ILicenseCheckProvider
{
	// this is necessary to read the file to look up whether disconnected use is allowed
	private static FlexUsageData flexusagedata;
	public static final long ONE_DAY_IN_MILISEC = 24*60*60*1000;
	public static final long THREE_DAYS_IN_MILLISEC = 3*ONE_DAY_IN_MILISEC;
	
	
	/**
	 * Attempts a full checkout of a valid flex license.  
	 * @param pi Product Information object
	 * @return status returned by licensing system 
	 */
	public synchronized LicenseStatus checkout(ProductInformation pi){
		License lic = null;
		LicenseStatus licstatus = new LicenseStatus(pi);
		pi.setLicenseStatus(licstatus);
		licstatus.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Floating);
		
		try{
			lic = getPiLicense(pi);
			lic.checkout(1);
			int daysleft = getDaysToExpire(lic);
			licstatus.setDaysToExpire(daysleft);
			String expidate = getExpirationDateStr(lic);
			licstatus.setExpireDateString(expidate);
			
			licstatus.setLicenseGranted(true);
			licstatus.setStatusCode(0);
			licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Available);
			// get the total number of licenses
			Feature feat = lic.getFeature();
			if (feat != null) {
				String sCount = feat.getCount();
				int count = 0;
				try {
					// A count that is null or not numeric is stored as -1. It is left at 0 only
					// when the feature is missing.
					count = Integer.parseInt(sCount);
				}
				catch (NumberFormatException e) {
					count = -1;
				}
				licstatus.setLicensesCount(count);
			}
			// The expiring-soon case overrides the status code set above (0 becomes 1) but keeps
			// the license granted.
			if (licstatus.isExpiringSoon(daysleft)) {
				licstatus.setStatusCode(1);
				licstatus.setLicenseWillExpire(true);
				licstatus.setLocalizedStatusString(NLS.bind(com.ibm.cic.licensing.common.core.Messages.Key_Expires_In_Days, String.valueOf( daysleft)));
			}
			pi.setLicense(lic);
			if (Logger.isTracing(Logger.DEBUG_METHODS))
				Logger.logNtrace("Flexlm check out success for " + pi.getProductName() + " " + pi.getProductVersionStr());
			// Assume every successful checkout is a legit run.
			this.recordLastUsage(pi);
			return licstatus;
		} catch (FlexlmException e){
			// Matches only when "-15" appears after the first character of the message, so a
			// message that starts with the code is not treated as this case. Every other
			// FlexlmException, and a -15 that fails the disconnected-use check, falls through to
			// the not-available status below.
			if (e.getMessage().indexOf(String.valueOf(-15)) > 0) {
				if (isEligibleForDisconnectedUse(pi)) {
				// set the status to running in disconnected mode
				licstatus.setLicenseGranted(true);
				licstatus.setLicenseWillExpire(true);
				licstatus.setStatusCode(4);
				licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Running_Disconnected_Mode);
				pi.setLicenseStatus(licstatus);
				if (Logger.isTracing(Logger.DEBUG_METHODS)) {
					Logger.logNtrace(pi.getProductName() + "is running in disconnected mode");
				}
				
				return licstatus;
				}
			} 
			
			licstatus.setStatusCode(2);
			licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			licstatus.setErrException(e);
			// getLocalizedMessage can itself throw when the server refuses the connection. The
			// major error code is used as the message instead.
			try {
				licstatus.setErrMsg(e.getLocalizedMessage());
			} catch (RuntimeException e1) {
				// due to internal error thrown from flex if connection to license server deny
				licstatus.setErrMsg(new StringBuilder("Flexlm internel error: ").append(e.getMajor()).toString());
			}
			pi.setLicenseStatus(licstatus);
			Logger.logNtrace(NLS.bind(Messages.Flex_Checkout_Failed, pi.getProductName()), e);
			return licstatus;
		}  catch (RuntimeException re){
			// for RuntimeException like NullPointerException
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
     * Status check.  Attempts to checkout the product license.  If successful, will check back in.
     */
    public LicenseStatus checkStatus(ProductInformation pi)
    {		
		LicenseStatus licstatus = checkStatusFromTestCheckOut(pi);
		
		return licstatus;
	}

	/**
	 * Record the last used time
	 * @param pi
	 */
	private void recordLastUsage(ProductInformation pi) {
		pi.setFlexLastUsageTime(String.valueOf ((new Date()).getTime()));
	}
	/**
	 * determine whether flex disconnected use is allowed based 
	 *  on the FlexLastUsage.ts file 
	 * @param pi
	 * @return
	 */
	private boolean isEligibleForDisconnectedUse(ProductInformation pi) {
		try {
			LicenseStatus licstatus = pi.getLicenseStatus();
		
			FlexUsageData data = 	getFlexUsageData();
			FlexUsageData.AbstractData[] offeringdatas = data.getRoot().getChildren();
			for (int i = 0; i < offeringdatas.length; i++ ) {
				// This cast assumes every child of the root is an OfferingTagData. Any other child
				// throws ClassCastException, which the outer catch turns into false.
				FlexUsageData.OfferingTagData offeringdata = (FlexUsageData.OfferingTagData)offeringdatas[i];
				if (pi.getProductId().equalsIgnoreCase(offeringdata.getId()) 
					&& pi.getProductVersion().equals(offeringdata.getVersion())) {
					// found the offering now look up the last usage time
					String lasttime = offeringdata.getLastUseData().getTime();
					try {
						long lasttime_l = Long.valueOf(lasttime).longValue();
						long nowtime_l = (new Date()).getTime();
						// Disconnected use is granted only while less than three days have passed
						// since the last recorded successful checkout. A timestamp in the future
						// gives a negative difference and also passes.
						if (nowtime_l - lasttime_l < FlexCheck.THREE_DAYS_IN_MILLISEC) {
							// still needs to calculate and set the expiration information
							if (licstatus !=null ) {
								Date expireDate = new Date(lasttime_l + FlexCheck.THREE_DAYS_IN_MILLISEC);
								DateFormat dateFormat = DateFormat.getDateInstance();
								licstatus.setExpireDateString(dateFormat.format(expireDate));
								// Days left are rounded up. For example, 30 hours left is 1.25
								// days, which is reported as 2 days.
								float timeleft = expireDate.getTime() - nowtime_l;
								// The float keeps the division fractional so that Math.ceil can
								// round up. Integer division would truncate first.
								int daysToExpire = (int)(Math.ceil(timeleft/ONE_DAY_IN_MILISEC));
								licstatus.setDaysToExpire(daysToExpire);
							}
								return true;
						}
					} catch (NumberFormatException e) {
						Logger.logNtrace("FlexCheck.isEligibleForDisconnectedUse() number format error", e);	
					}
					
				}
				
			}
			
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	private static FlexUsageData parseFlexUsageDataFile() {
		// The result of parsing is never assigned to flexusagedata, so this early return only
		// helps if the field is set elsewhere. Otherwise every call parses the file again.
		if (flexusagedata != null)
			return flexusagedata;

		FlexUsageDataParser parser = new FlexUsageDataParser();
		String fullPath = getFlexUsageDataPath();
		parser.parse(fullPath);
		return parser.getFlexUsageData();
	}
	public static FlexUsageData getFlexUsageData() {
		if (flexusagedata == null) {
			return parseFlexUsageDataFile();
		}
		else
			return flexusagedata;
	}
	/**
	 * Returns the absolute path to the Flex Usage Data file
	 * @return
	 */
	public static String getFlexUsageDataPath() {
		return LicUserUtils.getRuntimeFlexlmTSFile().toOSString();
	}
	
	/**
	 * @param lictype serving as the identifier to forward the request
	 *  to the approriate license check provider
	 *  @return true if the lictype is FLEX
	 */
	public boolean canHandle(String lictype) {
		if ( lictype != null && lictype.equalsIgnoreCase("FLEX")) //$NON-NLS-1$
			return true;
		else
			return false;
	}
	
	/* fetch status via a flexlm test checkout call.  If successful, the
     * license key will be released back at the server.
     */
	private synchronized LicenseStatus checkStatusFromTestCheckOut(ProductInformation pi){
		// While a real checkout is held, the stored status is returned. This avoids consuming a
		// second license or checking the held one back in.
		if (pi.getLicense() != null)
			return pi.getLicenseStatus();
	
		LicenseStatus licstatus = checkout(pi);
		
		// check back in
		License lic = (License)pi.getLicense();
		if (lic != null){
			try {
			lic.checkin();
			} catch (FlexlmException e){
				if (Logger.isTracing(Logger.DEBUG_EXCEPTIONS))
					Logger.logNtrace(pi.getProductName() + " check in failed in status check", e);
			}
		}
		// A test checkout only probes availability. The status is marked not granted and the
		// license reference is cleared, so a later checkin call does nothing.
		licstatus.setLicenseGranted(false);
		pi.setLicense(null);
		pi.setLicenseStatus(licstatus);
		
		return licstatus;
	}
	
	private static int getDaysToExpire(Feature f){
		// A null feature gives -1 days.
		int daysToExpire = f == null ? -1 : f.daysUntilExpiration();
		return daysToExpire;
	}
	
	private static int getDaysToExpire(License lic){
		Feature lf = lic.getFeature();
		return FlexCheck.getDaysToExpire(lf);
	}
	
	private static String getExpirationDateStr(Feature f){
		String expidate = f.getExpirationDate();
		// The expiration date is expected in the day-abbreviated-month-year form, for example
		// 31-dec-2030. Strings that do not parse, such as "permanent", are returned unchanged.
		DateFormat aDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		Date parsedDate = new Date();
		try{
			parsedDate = aDateFormat.parse(expidate);
		} catch (ParseException e){
			// fall back to the unparsed date string
			return expidate;
		}
		aDateFormat = DateFormat.getDateInstance();
		return aDateFormat.format(parsedDate);		
	}
	
	private static String getExpirationDateStr(License lic){
		Feature lf = lic.getFeature();
		return FlexCheck.getExpirationDateStr(lf);		
	}
	
	/**
	 * Checks in the flex license
	 */
	public synchronized boolean checkin(ProductInformation pi){
		try{
			// Only a held flexlm License is checked in. With nothing held, the method still
			// returns true.
			if (pi.getLicense() != null && pi.getLicense() instanceof License){
				License lic = (License)pi.getLicense();
				lic.checkin();
				if (Logger.isTracing(Logger.DEBUG_METHODS))
					Logger.trace("Released Flexlm license key for : " + lic.getFeatureSpecifier().getName() + " " + lic.getFeatureSpecifier().getVersion());
			}
		}catch (FlexlmException e){
			//  not expected
			return false;
		}
		return true;
	}
	
	/**
	 * Encapsulates license source settings and feature information into a single object.
	 * @return instantiated but uninitialized license object
	 */
	static public License getLicense(String licsource, String feature, String version) throws FlexlmException{
		VendorInfo vInfo = getVendorInfo();
		FeatureSpecifier fs = new FeatureSpecifier(feature, version);
		
		// Each license gets its own HeartbeatWorker as its connection data.
		ConnectionData connData = new HeartbeatWorker();
		License lic = new License(fs, licsource, vInfo, connData);
		return lic;
	}

	private static License getPiLicense(ProductInformation pi) throws FlexlmException{
		String licsource = PolicyManager.getLicSource(); 
		String feature = pi.getFlexFeatureId();
		String version = pi.getFlexVersionId();
		return getLicense(licsource, feature, version);
	}
	
	private static VendorInfo getVendorInfo() throws FlexlmException{
	
		VendorInfo vInfo = new ibmratlInfo();
		return vInfo;
	}

	public IStatus testConnection(ProductInformation pi, String serverName,
			String portNum) {
		IStatus status = null;
		String pluginID = FlexlmPlugin.getDefault().getBundle().getSymbolicName();
		try {
			VendorInfo vInfo = FlexCheck.getVendorInfo();
			LicensePolicyData.ServerData serverdata = new LicensePolicyData.ServerData(serverName, portNum);
			String flexServer = PolicyManager.getFlexSvrStr(serverdata);
			LicenseSource ls = LicenseSource.createLicenseSource(flexServer, vInfo, null);
			FeatureUsage fu = ls.getFeatureUsage(new FeatureSpecifier(pi.getFlexFeatureId(), pi.getFlexVersionId()));
			if (fu != null) {
				int licCount = fu.getCount();
				status = new Status(IStatus.INFO, pluginID, IStatus.OK, 
						NLS.bind(com.ibm.cic.licensing.common.core.Messages.LicenseServerAvailable, String.valueOf(licCount), pi.getProductName()), null);
			} else {
				status = new Status(IStatus.WARNING, pluginID, 2, 
						NLS.bind(com.ibm.cic.licensing.common.core.Messages.LicenseServerNoKey, pi.getProductName()), null);
			}
		} catch (Exception e) {
			// Any failure while reaching the server, including an unparsable server or port, is
			// reported as a warning with code 2 rather than thrown.
			status = new Status(IStatus.WARNING, pluginID, 2, 
					com.ibm.cic.licensing.common.core.Messages.LicenseServerNotAvailable, null);
		}
		return status;
	}

	/**
	 * The license location is ignored; the status always comes from the configured license source.
	 */
	public LicenseStatus checkStatus(ProductInformation pi, String licenseLocation) {
	    return checkStatus(pi);
	}
}
