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

public class LUMCheck implements Constants, ILicenseCheckProvider {
	public static long ERROR_NETLS_LIC_NOT_FND = 486604801L;
	public static long ERROR_NETLS_PAST_EXP_DATE = 486604803L;
	public static long ERROR_NETLS_NOT_STARTED = 486604805L;

	public LUMCheck() {
		// no-args
	};

	/*
	 * Check-out the node-locked license for this product.
	 */
	/**
	 * Attempt to checkout the node-locked license for this license provider.
	 * The resulting <code>LicenseStatus</code> is set on the
	 * <code>ProductInformation</code> and returned. If the checkout fails, the
	 * <code>LicenseStatus</code> is built with the problem and the exception
	 * that caused the failure.
	 * 
	 * @param pi
	 *            - provides all the information required for the product
	 *            licensing
	 * @return - <code>LicenseStatus</code> that encapsulates the resulting
	 *         status of the checkout attempt.
	 */
	public LicenseStatus checkout(ProductInformation pi) {
		LicenseStatus licstatus = null;
		String aclmsg = LicenseChecker.checkLicenseDirAclMsg();
		if (aclmsg != null) {
			Exception acle = new Exception(aclmsg);
			licstatus = new LicenseStatus(2, aclmsg, acle);
			licstatus.setOfferingName(pi.getProductName());
			licstatus.setOfferingVersion(pi.getDisplayVersion());
			licstatus.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Unknown);
			licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			pi.setLicenseStatus(licstatus);
			Logger.logNtrace(Logger.ERROR, aclmsg);
			return licstatus;
		}
		int LUMID = -1;
		try {
			LUMID = Integer.parseInt(pi.getLumProductId());
		} catch (NumberFormatException nfe) {
			String errmsg = NLS.bind(Messages.Invalid_Lum_ID,
					pi.getProductId());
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
		String nodelockFilePath = LicUserUtils.getRuntimeLumNodeLockFile().toOSString();
		licstatus = checkLicense(LUMID, LUMVersion, nodelockFilePath, true);
		licstatus.setOfferingName(pi.getProductName());
		licstatus.setOfferingVersion(pi.getDisplayVersion());
		pi.setLicenseStatus(licstatus);

		return licstatus;

	}

	/**
	 * Try to request a license with the given productId and version. This is
	 * how it's known there is an existing license for the product. Also
	 * calculates the license count and the number of days before the license
	 * expires
	 * 
	 * @param productId
	 * @param version
	 * @param nodelockFilePathStr
	 * @param logError
	 * @return the LicenseStatus with all the details about the license's
	 *         existence
	 */
	private static synchronized LicenseStatus checkLicense(int productId,
			String version, String nodelockFilePathStr, boolean logError) {
		LicenseStatus status = new LicenseStatus();
		LumClient client = LumClient.getLumClient();

		// point the client at the nodelock file
		int option = 1;
		client.setOption("<LUM_VENDOR_ID>", //$NON-NLS-1$
				option, nodelockFilePathStr);
                
		LicenseTransaction Lic = client
				.initSession("<LUM_VENDOR_ID>"); //$NON-NLS-1$ 
                
		if (Lic.getServerStatus() == 1L) {
			setStatusNoLicense(status, Lic,
					com.ibm.cic.licensing.common.core.Messages.LicenseType_Nodelocked,
					com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);

			if (logError) {
				Logger.logNtrace(Logger.ERROR, new StringBuffer(
						"LUM check INIT failed: ").append( //$NON-NLS-1$
						Lic.getServerErrMsg()).toString());
			}
			return status;
		}

		// request for license
		byte[] adv_opt = new byte[5];
		adv_opt[3] = 0x2;
		adv_opt[4] = 0x1;
		String acid = "", ser = ""; //$NON-NLS-1$ //$NON-NLS-2$

		Lic = client.requestLicense(1, productId,
				version, 1, 0, false, acid, ser,
				adv_opt);

		// SUCCESS
		if (Lic.getServerStatus() == 0L) {
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
		    	Logger.logNtrace(new StringBuffer(
			            "LUM check success for productID: ").append(productId).toString()); //$NON-NLS-1$
			}
			status.setLicenseGranted(true);

			String licAnnotaion = Lic.getAnnotation();
			status.setLicensesCount(getLiensesCount(licAnnotaion));
			status.setExpireDate(Lic.getExpirationDate());
			
			Date expDate = new Date(Lic.getExpirationDate() * 1000L);
			DateFormat dateFormat = DateFormat.getDateInstance();
			status.setExpireDateString(dateFormat.format(expDate));
			
			int daysleft = getDaysToExpire(status);
			status.setDaysToExpire(daysleft);
			
			if (Lic.getAttrMask() == '\u0001') {
				status.setLumTrial(true);
				status.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Trial);
			} else {
				if (LicenseStatus.isTermLicense(daysleft)) {
					status.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Term);
				} else {
					status.setExpireDateString("");
					status.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Perm);
				}
			}
			status.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Available);
			status.setStatusCode(0);

			if (LicenseStatus.isExpiringSoon(daysleft)) {
				status.setStatusCode(1);
				status.setLicenseWillExpire(true);
				status.setLocalizedStatusString(NLS.bind(
						com.ibm.cic.licensing.common.core.Messages.Key_Expires_In_Days, String
						.valueOf(daysleft)));
			}

		}
		// LICENSE EXPIRED
		else if (Lic.getServerStatus() == 486604803L) {
			if (Lic.getLicenseType() == 1) {
				status.setLumTrial(true);
				setStatusNoLicense(status, Lic,
						com.ibm.cic.licensing.common.core.Messages.LicenseType_Trial,
						com.ibm.cic.licensing.common.core.Messages.Key_Expired);
			} else {
				setStatusNoLicense(status, Lic,
						com.ibm.cic.licensing.common.core.Messages.LicenseType_Term,
						com.ibm.cic.licensing.common.core.Messages.Key_Expired);
			}

			if (logError) {
				Logger.logNtrace(Logger.ERROR, new StringBuffer(
						"LUM license expired for productID ").append( //$NON-NLS-1$
						productId).append(": ").append( //$NON-NLS-1$
						Lic.getServerErrMsg()).toString());
			}
		}
		// OTHER ERRORS -- ERROR_NETLS_LIC_NOT_FND
		else {
			setStatusNoLicense(status, Lic,
					com.ibm.cic.licensing.common.core.Messages.LicenseType_Nodelocked,
					com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);

			if (logError) {
				Logger.logNtrace(Logger.ERROR, new StringBuffer(
						"LUM check failed for productID ").append( //$NON-NLS-1$
						productId).append(": ").append( //$NON-NLS-1$
						Lic.getServerErrMsg()).append(" RC= ").append( //$NON-NLS-1$
						Lic.getServerStatus()).toString());
			}

		}

		return status;
	}

	// get the count of licenses. return -1 incase of any exception.
	private static int getLiensesCount(String licAnnotaion) {

		int count = 1;

		int tagPos = licAnnotaion.indexOf("EntitledSeats:"); //$NON-NLS-1$
		if (tagPos >= 0) {
			String numOfSeats = licAnnotaion.substring(tagPos
					+ "EntitledSeats:".length()); //$NON-NLS-1$
			try {
				count = Integer.parseInt(numOfSeats);
			} catch (NumberFormatException nfe) {

				Logger
						.logNtrace(
								"Internal error occured when getting integer value of EntitledSeats:", nfe); //$NON-NLS-1$
				count = -1;
			}

		}
		return count;
	}

	// sets information for invalid license scenario
	private static void setStatusNoLicense(LicenseStatus status,
			LicenseTransaction Lic, String licenseTypeLabel,
			String licenseStatusLabel) {
		status.setServerStatus(Lic.getServerStatus());
		status.setErrMsg(Lic.getServerErrMsg());
		status.setLicenseGranted(false);
		status.setErrException(new Exception(Lic.getServerErrMsg()));
		status.setStatusCode(2);
		status.setLocalizedLicenseType(licenseTypeLabel);
		status.setLocalizedStatusString(licenseStatusLabel);
	}

	// calculate how many days till license expires
	private static int getDaysToExpire(LicenseStatus status) {
		int daysleft = -1;
		long expirationDate = status.getExpireDate();
		long currDate = new Date().getTime();
		daysleft = (int) ((expirationDate - currDate / 1000L) / 60L / 60L / 24L);
		return daysleft;
	}
	
	// no LUM checkin implemented yet
	public boolean checkin(ProductInformation pi) {
		return true;
	}

	public boolean canHandle(String lictype) {
		if (lictype != null && lictype.equalsIgnoreCase("LUM")) //$NON-NLS-1$
			return true;

		return false;
	}
	
	public LicenseStatus checkStatus(ProductInformation pi) {
		LicenseStatus licstatus = null;
		String aclmsg = LicenseChecker.checkLicenseDirAclMsg();
		if (aclmsg != null) {
			Exception acle = new Exception(aclmsg);
			licstatus = new LicenseStatus(2, aclmsg, acle);
			licstatus.setOfferingName(pi.getProductName());
			licstatus.setOfferingVersion(pi.getDisplayVersion());
			licstatus.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Unknown);
			licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			pi.setLicenseStatus(licstatus);
			return licstatus;
		}
		int LUMID = -1;
		try {
			LUMID = Integer.parseInt(pi.getLumProductId());
		} catch (NumberFormatException nfe) {
			String errmsg = NLS.bind(Messages.Invalid_Lum_ID, pi.getProductId());
			licstatus = new LicenseStatus(2, errmsg, nfe);
			licstatus.setOfferingName(pi.getProductName());
			licstatus.setOfferingVersion(pi.getDisplayVersion());
			licstatus.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Nodelocked);
			licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			pi.setLicenseStatus(licstatus);
			return licstatus;
		}
		String LUMVersion = pi.getLumVersionId(); 
		String nodelockFilePath = LicUserUtils.getRuntimeLumNodeLockFile().toOSString();
		licstatus = checkLicense(LUMID, LUMVersion, nodelockFilePath, false);
		licstatus.setOfferingName(pi.getProductName());
		licstatus.setOfferingVersion(pi.getDisplayVersion());
		pi.setLicenseStatus(licstatus);

		return licstatus;
	
	}
	
	public IStatus testConnection(ProductInformation pi, String serverName, String portNum) {
		return null;
	}

	public LicenseStatus checkStatus(ProductInformation pi, String licenseLocation) {
		LicenseStatus licstatus = null;
		int LUMID = -1;
		try {
			LUMID = Integer.parseInt(pi.getLumProductId());
		} catch (NumberFormatException nfe) {
			String errmsg = NLS.bind(Messages.Invalid_Lum_ID,
					pi.getProductId());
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
		licstatus = checkLicense(LUMID, LUMVersion, nodelockpath, false);
		licstatus.setOfferingName(pi.getProductName());
		licstatus.setOfferingVersion(pi.getDisplayVersion());
		pi.setLicenseStatus(licstatus);

		return licstatus;
	}
}
