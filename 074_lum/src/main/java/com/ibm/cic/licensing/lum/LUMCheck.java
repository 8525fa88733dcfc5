package com.ibm.cic.licensing.lum;

import com.ibm.LUMClient.LicenseTransaction;
import com.ibm.LUMClient.LumClient;
import com.ibm.cic.licensing.common.core.ILicenseCheckProvider;
import com.ibm.cic.licensing.common.core.LicenseChecker;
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

public class LUMCheck implements Constants, ILicenseCheckProvider 
{
	public static long ERROR_NETLS_LIC_NOT_FND = 0x1d010001L;        // No license
	public static long ERROR_NETLS_PAST_EXP_DATE = 0x1d010003L;      // Expired license
	public static long ERROR_NETLS_NOT_STARTED = 0x1d010005L;        // Not started
	
	/*
	 * This API is not required for LUMCheck
	 */
	public IStatus testConnection(ProductInformation productInfo, String serverName,
			String portNum) {
		return null;
	}

	public LicenseStatus checkout(ProductInformation productInfo) {
		
		LicenseStatus licstatus = null;
		
		//check if ALL_MANAGERS rights check on license directory has any problems.
		String aclmsg = LicenseChecker.checkLicenseDirAclMsg();
		if (aclmsg != null) {
			Exception acle = new Exception(aclmsg);
			licstatus = new LicenseStatus(2, 
					aclmsg, acle);
			licstatus.setOfferingName(productInfo.getProductName());
			licstatus.setOfferingVersion(productInfo.getDisplayVersion());
			licstatus.setLocalizedLicenseType(
					com.ibm.cic.licensing.common.core.Messages.LicenseType_Unknown);
			licstatus.setLocalizedStatusString(
					com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			productInfo.setLicenseStatus(licstatus);
			Logger.logNtrace(Logger.ERROR, aclmsg);
			return licstatus;
		}
		
		// check if lum product ID is a numeric
		int LUMID = -1;		
		try {
			LUMID = Integer.parseInt(productInfo.getLumProductId());
		}
		catch (NumberFormatException nfe) {
			String errmsg = NLS.bind(Messages.Invalid_Lum_ID, productInfo.getProductId());
			licstatus = new LicenseStatus(2, errmsg, nfe);
			licstatus.setOfferingName(productInfo.getProductName());
			licstatus.setOfferingVersion(productInfo.getDisplayVersion());
			licstatus.setLocalizedLicenseType(
					com.ibm.cic.licensing.common.core.Messages.LicenseType_Nodelocked);
			licstatus.setLocalizedStatusString(
					com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			productInfo.setLicenseStatus(licstatus);
			Logger.logNtrace(Logger.ERROR, errmsg);
			return licstatus;			
		}
		
		String LUMVersion = productInfo.getLumVersionId();
		String nodelockFilePath = LicUserUtils
				.getRuntimeLumNodeLockFile().toOSString();
						
		licstatus = checkLicense(LUMID, LUMVersion, nodelockFilePath,true);
		licstatus.setOfferingName(productInfo.getProductName());
		licstatus.setOfferingVersion(productInfo.getDisplayVersion());
		productInfo.setLicenseStatus(licstatus);
		return licstatus;
	}
	
	private static synchronized LicenseStatus checkLicense(int productId, String version, String nodelockFilePathStr, boolean logError){
		
		LicenseStatus status = new LicenseStatus();
		
		LumClient client = LumClient.getLumClient();		
		int option = 1;
		client.setOption("<LUM_VENDOR_ID>", option, nodelockFilePathStr);		
		LicenseTransaction Lic = client.initSession("<LUM_VENDOR_ID>");		

		//check server initalization status
		if(Lic.getServerStatus() == 1L){
			// no need to proceed
			setStatusNoLicense(status, Lic, 
					com.ibm.cic.licensing.common.core.Messages.LicenseType_Nodelocked,
					com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			
			if(logError){
				// LUM check initialization failed.
				Logger.logNtrace(Logger.ERROR, "LUM check INIT failed: "+ Lic.getServerErrMsg()); //$NON-NLS-1$
			}
			return status;
		}
			
		byte [] adv_opt = new byte [5]; 
		adv_opt[3] = 2;
		adv_opt[4] = 1;
		String acid = "";
		String ser = "";	
		
		//check license
		Lic = client.requestLicense(1, 
				productId,
				version, 
				1,
				0,
				false,
				acid,
				ser,
				adv_opt);
	
		
		if(Lic.getServerStatus() == 0L) { 
			// license granted			
			if(Logger.isTracing(Logger.DEBUG_METHODS)){
				Logger.logNtrace("LUM check success for productID: "+ productId); //$NON-NLS-1$
			}
			//set license status
			status.setLicenseGranted(true);
			
			//retrieve and set license seats count
			String licAnnotaion = Lic.getAnnotation();
			status.setLicensesCount(getLiensesCount(licAnnotaion));			
			
			//retrieve license expiry date and set in status
			status.setExpireDate(Lic.getExpirationDate());
			Date expDate = new Date(Lic.getExpirationDate()*1000L);
			DateFormat dateFormat = DateFormat.getDateInstance();	
			status.setExpireDateString(dateFormat.format(expDate));
			
			//retrieve number of days remaining to expire
			int daysleft = getDaysToExpire(status);
			status.setDaysToExpire(daysleft);
			
			//set license type
			if (Lic.getAttrMask() == '\u0001') {
				status.setLumTrial(true);
				status.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Trial);
			}
			else if (LicenseStatus.isTermLicense(daysleft)) {
				status.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Term);
			}
			else {
				// we don't show what type of non-term license this is (i.e. an evaluation license will show as a regular permanent license
				status.setExpireDateString("");
				status.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Perm);
			}			
		
			//set status string
			status.setLocalizedStatusString(
					com.ibm.cic.licensing.common.core.Messages.Key_Available);
			status.setStatusCode(0);
			
			//check if license is about to expire
			if(LicenseStatus.isExpiringSoon(daysleft)) {
				status.setStatusCode(1);
				status.setLicenseWillExpire(true);
				status.setLocalizedStatusString(
						NLS.bind(com.ibm.cic.licensing.common.core.Messages.Key_Expires_In_Days, 
								String.valueOf(daysleft)));
			} 						
			
		}else if(Lic.getServerStatus() == ERROR_NETLS_PAST_EXP_DATE){
			//expired license
			
			if(Lic.getLicenseType() == 1){
				status.setLumTrial(true);
				setStatusNoLicense(status, Lic, 
				com.ibm.cic.licensing.common.core.Messages.LicenseType_Trial,
				com.ibm.cic.licensing.common.core.Messages.Key_Expired);
			}
			else {
				setStatusNoLicense(status, Lic, 
						com.ibm.cic.licensing.common.core.Messages.LicenseType_Term,
						com.ibm.cic.licensing.common.core.Messages.Key_Expired);
			}
			
			if(logError){
				// LUM license is expired
				Logger.logNtrace(Logger.ERROR, "LUM license expired for productID "+productId+": "+ Lic.getServerErrMsg()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}else{
			//license not available
			setStatusNoLicense(status, Lic, 
					com.ibm.cic.licensing.common.core.Messages.LicenseType_Nodelocked,
					com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			
			if(logError){
				// LUM check failed
				Logger.logNtrace(Logger.ERROR, "LUM check failed for productID "+productId+": "+ Lic.getServerErrMsg() +" RC= " + Lic.getServerStatus()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}		
		
		return status;
	}
	
	private static int getLiensesCount(String licAnnotaion) {
		int count = 1;
		final String seatTag = "EntitledSeats:";
		int tagPos = licAnnotaion.indexOf(seatTag);
		if (tagPos >= 0) {
			String numOfSeats = licAnnotaion.substring(tagPos + seatTag.length());
			try {
				count = Integer.parseInt(numOfSeats);
			} catch (NumberFormatException nfe) {
				// Log an exception and continue with count = -1
				Logger.logNtrace("Internal error occured when getting integer value of EntitledSeats:", nfe); //$NON-NLS-1$
				count = -1;
			}
		}		
		return count;
	}

	private static void setStatusNoLicense(LicenseStatus status, LicenseTransaction Lic, String licenseTypeLabel, String licenseStatusLabel){
		status.setServerStatus(Lic.getServerStatus());
		status.setErrMsg(Lic.getServerErrMsg());
		status.setLicenseGranted(false);
		status.setErrException(new Exception(Lic.getServerErrMsg()));
		status.setStatusCode(2);
		
		status.setLocalizedLicenseType(licenseTypeLabel);
		status.setLocalizedStatusString(licenseStatusLabel);
	}
	
	private static int getDaysToExpire(LicenseStatus status) {
		int daysleft = -1;
		long expirationDate = status.getExpireDate();
		long currDate = new Date().getTime();
		daysleft = (int)((expirationDate - currDate/1000)/60/60/24);
		return daysleft;
	}	

	public boolean checkin(ProductInformation productInfo) {
		return true;
	}

	public boolean canHandle(String lictype) {
		if (lictype != null && lictype.equalsIgnoreCase("LUM")) { //$NON-NLS-1$
			return true;
		}
		else {
			return false;
		}
	}

	public LicenseStatus checkStatus(ProductInformation productInfo) {
		
		LicenseStatus licstatus = null;

		
		//check if ALL_MANAGERS rights check on license directory has any problems.
		String aclmsg = LicenseChecker.checkLicenseDirAclMsg();
		if (aclmsg != null) {
			Exception acle = new Exception(aclmsg);
			licstatus = new LicenseStatus(2, aclmsg, acle);
			licstatus.setOfferingName(productInfo.getProductName());
			licstatus.setOfferingVersion(productInfo.getDisplayVersion());
			licstatus.setLocalizedLicenseType(
					com.ibm.cic.licensing.common.core.Messages.LicenseType_Unknown);
			licstatus.setLocalizedStatusString(
					com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			productInfo.setLicenseStatus(licstatus);
			return licstatus;
		}
		
		// check if lum product ID is a numeric
		int LUMID = -1;		
		try {
			LUMID = Integer.parseInt(productInfo.getLumProductId());
		}
		catch (NumberFormatException nfe) {
			String errmsg = NLS.bind(Messages.Invalid_Lum_ID, productInfo.getProductId());
			licstatus = new LicenseStatus(2, errmsg, nfe);
			licstatus.setOfferingName(productInfo.getProductName());
			licstatus.setOfferingVersion(productInfo.getDisplayVersion());
			licstatus.setLocalizedLicenseType(
					com.ibm.cic.licensing.common.core.Messages.LicenseType_Nodelocked);
			licstatus.setLocalizedStatusString(
					com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			productInfo.setLicenseStatus(licstatus);
			return licstatus;			
		}
		
		String LUMVersion = productInfo.getLumVersionId();
		String nodelockFilePath = LicUserUtils
				.getRuntimeLumNodeLockFile().toOSString();
						
		licstatus = checkLicense(LUMID, LUMVersion, nodelockFilePath, false);
		licstatus.setOfferingName(productInfo.getProductName());
		licstatus.setOfferingVersion(productInfo.getDisplayVersion());
		productInfo.setLicenseStatus(licstatus);
		return licstatus;
	}

	
	public LicenseStatus checkStatus(ProductInformation productInfo, String licenseLocation) {
		
		LicenseStatus licstatus = null;
	
		// check if lum product ID is a numeric
		int LUMID = -1;		
		try {
			LUMID = Integer.parseInt(productInfo.getLumProductId());
		}
		catch (NumberFormatException nfe) {
			String errmsg = NLS.bind(Messages.Invalid_Lum_ID, productInfo.getProductId());
			licstatus = new LicenseStatus(2, errmsg, nfe);
			licstatus.setOfferingName(productInfo.getProductName());
			licstatus.setOfferingVersion(productInfo.getDisplayVersion());
			licstatus.setLocalizedLicenseType(
					com.ibm.cic.licensing.common.core.Messages.LicenseType_Nodelocked);
			licstatus.setLocalizedStatusString(
					com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			productInfo.setLicenseStatus(licstatus);
			Logger.logNtrace(Logger.ERROR, errmsg);
			return licstatus;			
		}
		
		String LUMVersion = productInfo.getLumVersionId();
		String nodelockpath = 
			LicUserUtils.getInstallTimeLumNodeLockFile(new Path(licenseLocation)).toOSString();
						
		licstatus = checkLicense(LUMID, LUMVersion, nodelockpath, false);
		licstatus.setOfferingName(productInfo.getProductName());
		licstatus.setOfferingVersion(productInfo.getDisplayVersion());
		productInfo.setLicenseStatus(licstatus);
		return licstatus;
	}

	
	public void initializeRCLLogging(String configFileLocation) 
	{
	
	}
		
	public boolean configureRCLLogging(String configFileLocation,
			String logFileLocation, String product, String version,
			int size, int logLevel, int traceLevel,
			int maxFiles, boolean enableLogging,
			boolean enableTracing) {
		
		return true;
	}
}
