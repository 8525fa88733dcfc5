/*
 * Asks the LUM client whether a product may run and turns the answer into a LicenseStatus. The
 * public entry points checkout and the two-argument checkStatus parse the product's LUM id and
 * pick a nodelock file. They then call the shared checkLicense, add the offering name and version
 * to the result, and store it back on the ProductInformation. checkLicense opens a client session,
 * requests the license, and sorts the outcome into granted, granted but expiring soon, expired, or
 * not available. setStatusNoLicense fills the failure fields, and getDaysToExpire supplies the
 * remaining day count. checkin always reports true, and testConnection returns null.
 */
package com.ibm.cic.licensing.lum;

import com.ibm.LUMClient.LicenseTransaction;
import com.ibm.LUMClient.LumClient;
import com.ibm.cic.licensing.common.core.ILicenseCheckProvider;
import com.ibm.cic.licensing.common.util.Constants;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.Logger;
import com.ibm.cic.licensing.common.util.ProductInformation;
import com.ibm.icu.text.DateFormat;

import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/*
 * The main class of the License Use Management service. This class provides methods to check out
 * and check in licenses and to check for the status of the products.
 */
public class LUMCheck implements Constants, ILicenseCheckProvider {
	
	/**
	 * Server status codes named for not-found, past-expiration and not-started licenses.
	 * checkLicense compares against the literal 486604803L, which has the same value as
	 * ERROR_NETLS_PAST_EXP_DATE, rather than against these fields.
	 */
	public static long ERROR_NETLS_LIC_NOT_FND = 486604801L;
	public static long ERROR_NETLS_PAST_EXP_DATE = 486604803L;
	public static long ERROR_NETLS_NOT_STARTED = 486604805L;

	/**
	 * Checks pi against the runtime nodelock file and also stores the result on pi through
	 * setLicenseStatus, so callers can read it either way. Both paths return a non-null status.
	 */
	public LicenseStatus checkout(ProductInformation pi){
		LicenseStatus licstatus = null;
		int LUMID = -1;
		
		try{
			// A null or non-numeric LUM id ends the check here with no client call. For example,
			// "12a" makes Integer.parseInt throw NumberFormatException, and the method returns
			// status code 2 labelled as a nodelocked license that is not available.
			LUMID = Integer.parseInt(pi.getLumProductId());
		}catch(NumberFormatException nfe){	
			String errmsg = NLS.bind(Messages.Invalid_Lum_ID,pi.getProductId());
			licstatus = new LicenseStatus(2, errmsg, nfe);
			licstatus.setOfferingName(pi.getProductName());
			licstatus.setOfferingVersion(pi.getDisplayVersion());
			licstatus.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Nodelocked);
			licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			pi.setLicenseStatus(licstatus);
			Logger.logNtrace(Logger.ERROR, errmsg);
			return licstatus;
		}

		String LUMVersion = pi.getLumVersionId();
		// Uses the runtime nodelock file. The two-argument checkStatus instead derives the
		// install-time file from a given location.
		String nodelockFilePath = LicUserUtils.getRuntimeLumNodeLockFile().toOSString();
		licstatus = checkLicense(LUMID, LUMVersion, nodelockFilePath);
		licstatus.setOfferingName(pi.getProductName());
		licstatus.setOfferingVersion(pi.getDisplayVersion());
		pi.setLicenseStatus(licstatus);
		return licstatus;
	}

	/**
	 * Being static synchronized, every check in the process holds the LUMCheck class lock, so one
	 * check's setOption, initSession and requestLicense never interleave with another's. Result
	 * codes are 0 for granted, 1 for granted but expiring soon, and 2 for not granted.
	 */
	private synchronized static LicenseStatus checkLicense(int productId, String version, String nodelockFilePathStr) {
		LicenseStatus status = new LicenseStatus();
		LumClient client = LumClient.getLumClient();
		int multiUse = 1;
		// The client option that names the nodelock file must be set before the session opens, and
		// both calls use the same identifier string.
		client.setOption("7ff2aa10b91c.02.45.64.43.f1.00.00.00", multiUse, nodelockFilePathStr); //$NON-NLS-1$
		LicenseTransaction Lic = client.initSession("7ff2aa10b91c.02.45.64.43.f1.00.00.00"); //$NON-NLS-1$
		
		// A session status of 1 counts as an initialization failure. The method returns straight
		// away as not available and never requests a license.
		if (Lic.getServerStatus() == 1L){
			setStatusNoLicense(status, Lic, com.ibm.cic.licensing.common.core.Messages.LicenseType_Nodelocked, com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			Logger.logNtrace(Logger.ERROR, "LUM check INIT failed: " + Lic.getServerErrMsg()); //$NON-NLS-1$
			return status;
		}
		
		// Five-byte options buffer for requestLicense. Only indexes 3 and 4 are set; the rest stay
		// zero.
		byte[] adv_opt = new byte[5];
		adv_opt[3] = 2;
		adv_opt[4] = 0x1;
		String acid = ""; //$NON-NLS-1$
		String ser = ""; //$NON-NLS-1$
		// Lic is replaced by the request's transaction, so every later status, expiry and mask
		// read comes from the request, not from the session.
		Lic = client.requestLicense(1, productId, version, 1, 0, false, acid, ser, adv_opt);
	
		if (Lic.getServerStatus() == 0L){
			if(Logger.isTracing(Logger.DEBUG_METHODS)){
				Logger.logNtrace("LUM check success for productID: " + productId); //$NON-NLS-1$
			}
			status.setLicenseGranted(true);
			status.setExpireDate(Lic.getExpirationDate());
			// The expiry is in epoch seconds. The 1000L literal makes the product a long, so a
			// value near 1,700,000,000 seconds scales to 1,700,000,000,000 ms without int
			// overflow.
			Date expDate= new Date(Lic.getExpirationDate()*1000L);
			DateFormat dateFormat = DateFormat.getDateInstance();
			status.setExpireDateString(dateFormat.format(expDate));
			
			int daysleft = getDaysToExpire(status);
			status.setDaysToExpire(daysleft);
			// The license type is chosen in order: an attribute mask of 1 means trial. Otherwise
			// isTermLicense(daysleft) means term. Anything else is permanent, and its expire-date
			// string is blanked so no date is shown.
			if (Lic.getAttrMask() == 1) {
			    status.setLumTrial(true);
	            status.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Trial);
			} else if (LicenseStatus.isTermLicense(daysleft)){
	            status.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Term);
			}else{
	            status.setExpireDateString(""); //$NON-NLS-1$
	            status.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Perm);
			}

            // Starts as available with code 0. isExpiringSoon can raise it to code 1 with a
            // day-count message; for example, 5 days left binds Key_Expires_In_Days with "5".
            status.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Available);
            status.setStatusCode(0);
			if (LicenseStatus.isExpiringSoon(daysleft)) {
	            status.setStatusCode(1);
	            status.setLicenseWillExpire(true);
	            status.setLocalizedStatusString(NLS.bind(com.ibm.cic.licensing.common.core.Messages.Key_Expires_In_Days, String.valueOf(daysleft)));
			}
			
		}else if (Lic.getServerStatus() == 486604803L){
			// This branch reports Expired. License type 1 marks it as a trial; any other type is
			// labelled term.
			if (Lic.getLicenseType() == 1) {
	            status.setLumTrial(true);
	            setStatusNoLicense(status, Lic, com.ibm.cic.licensing.common.core.Messages.LicenseType_Trial, com.ibm.cic.licensing.common.core.Messages.Key_Expired);
			} else {
			    setStatusNoLicense(status, Lic, com.ibm.cic.licensing.common.core.Messages.LicenseType_Term, com.ibm.cic.licensing.common.core.Messages.Key_Expired);
			}
			Logger.logNtrace(Logger.ERROR, "LUM check failed for productID " + productId + ": " + Lic.getServerErrMsg()); //$NON-NLS-1$ //$NON-NLS-2$
		}else{
		    // Any other server status, for example a missing license, is reported as a nodelocked
		    // license that is not available.
		    setStatusNoLicense(status, Lic, com.ibm.cic.licensing.common.core.Messages.LicenseType_Nodelocked, com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			Logger.logNtrace(Logger.ERROR, "LUM check failed for productID " + productId + ": " + Lic.getServerErrMsg()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return status;
	}
	
	/**
	 * Copies the server status and message from the transaction, wraps the message in an Exception
	 * for callers that expect one, and sets code 2. The caller chooses the type and status labels.
	 */
	private static void setStatusNoLicense(LicenseStatus status, LicenseTransaction Lic, String licenseTypeLabel, String licenseStatusLabel) {
	    status.setServerStatus(Lic.getServerStatus());
	    status.setErrMsg(Lic.getServerErrMsg());
	    status.setLicenseGranted(false);
	    status.setErrException(new Exception(Lic.getServerErrMsg()));
	    status.setStatusCode(2);
        status.setLocalizedLicenseType(licenseTypeLabel);
        status.setLocalizedStatusString(licenseStatusLabel);
	}
	
	
	/**
	 * Converts the current time to seconds, subtracts it from the expiry, and divides by 86400
	 * using integer division, which truncates toward zero. For example, an expiry 200,000 s away
	 * gives 2, not 2.31. An expiry passed by less than a day gives 0, and older ones give negative
	 * numbers.
	 */
	private static int getDaysToExpire(LicenseStatus status){
		int daysleft = -1;
		long expirationDate = status.getExpireDate();//in epoch seconds
		long currDate= new Date().getTime();//in milliseconds
		 //24*60*60 = 86400 -> {60*60} seconds in an hour | {24} hours in a day
		daysleft = (int)(((expirationDate-currDate/1000)/60/60/24));
		return daysleft;
	}
	
	
	

	/**
	 * There is no checkout to release, so check-in always succeeds.
	 */
	public boolean checkin(ProductInformation pi) {
		return true;
	}

	/**
	 * Claims only the license type "LUM", in any letter case; null is refused.
	 */
	public boolean canHandle(String lictype) {
		if (lictype == null) {
			return false;
		}
		if (lictype.equalsIgnoreCase("LUM")) //$NON-NLS-1$
			return true;
		return false;
	}

	/**
	 * Delegates to checkout, so it has the same side effect of storing the status on pi.
	 */
	public LicenseStatus checkStatus(ProductInformation pi) {
		return this.checkout(pi);
	}

	public IStatus testConnection(
			ProductInformation pi, String serverName, String portNum) {
		return null;
	}

	
	/**
	 * Works like checkout, except the nodelock file is the install-time file resolved under
	 * licenseLocation instead of the runtime one.
	 */
	public LicenseStatus checkStatus(ProductInformation pi, String licenseLocation) {
		
		LicenseStatus licstatus = null;
		int LUMID = -1;
		
		try{
			LUMID = Integer.parseInt(pi.getLumProductId());
		}catch(NumberFormatException nfe){	
			String errmsg = NLS.bind(Messages.Invalid_Lum_ID,pi.getProductId());
			licstatus = new LicenseStatus(2, errmsg, nfe);
			licstatus.setOfferingName(pi.getProductName());
			licstatus.setOfferingVersion(pi.getDisplayVersion());
            licstatus.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Nodelocked);
            licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			pi.setLicenseStatus(licstatus);
			Logger.logNtrace(Logger.ERROR, errmsg);
			return licstatus;
		}
		
		String LUMVersion = pi.getLumVersionId();
		String nodelockpath = LicUserUtils.getInstallTimeLumNodeLockFile(new Path(licenseLocation)).toOSString();
		licstatus = checkLicense(LUMID, LUMVersion, nodelockpath);
		licstatus.setOfferingName(pi.getProductName());
		licstatus.setOfferingVersion(pi.getDisplayVersion());
		pi.setLicenseStatus(licstatus);
		return licstatus;
		
	}

	

}
