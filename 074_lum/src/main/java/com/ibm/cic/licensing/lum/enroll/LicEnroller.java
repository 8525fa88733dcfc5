package com.ibm.cic.licensing.lum.enroll;

import com.ibm.LUMClient.LicenseTransaction;
import com.ibm.LUMClient.LumClient;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.Logger;
import com.ibm.icu.text.SimpleDateFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Enrolls licenses from ecf files through the LUM client and manages the lic and dat copies of
 * those files.
 */
public class LicEnroller {
	
	public static final int ENROLL_SUCCESS=0;
	
	public static final int ENROLL_FAILED=-1;
	
	/**
	 * Has the same value as ENROLL_SUCCESS, so a caller cannot tell these two results apart by
	 * value alone.
	 */
	public static final int TRIAL_EXPIRED=0;
	
	public static final String DAT_FILE_EXTENSION=".dat";
	
	/**
	 * Enrolls the license described by the ecf file into the nodelock file. Performs the following tasks:
	 * 	- Requests the license; if it is not available, enrolls it (try and buy or nodelock)
	 * 	- Inserts a nodelock license at the top if the available one has expired or expires earlier
	 * 	- Requests the license again
	 * @param ecfpath
	 * @param nodelockFilePath
	 * @return the server status of the final license request, or ENROLL_FAILED / TRIAL_EXPIRED
	 */
	public static int enroll (String ecfpath, String nodelockFilePath) {

		LicData licdata = LicReader.getLicData(ecfpath);
		String vendorID =licdata.getVendorID();
		int option=1; // nodelock file path option
		int licenseType = 1;
		// Throws NumberFormatException if the product ID is absent or not numeric.
		int productID = Integer.parseInt(licdata.getProductId());
		String productVersion = licdata.getProductVersion();
		
		long status = 0;
		// Passed as all zeros to both license requests.
		byte advancedOptions[] = new byte[128 + 4];
		boolean multiUseCheck = false;
		
		LumClient client = LumClient.getLumClient();
		
		//actual enrollment
		
		// Set the nodelock path
		status = client.setOption(vendorID, option, nodelockFilePath);
		// The nodelock path has to be set before initSession, so that the later requests and
		// additions use this file.
		if (status != 0) {
			Logger.logNtrace(Logger.ERROR, "Error while setting client option");
			return ENROLL_FAILED;
		}
		LicenseTransaction Lic = client.initSession(vendorID);
		status = Lic.getServerStatus();
		if (status != 0) {
			Logger.logNtrace(Logger.ERROR, "Error while initializing License Use Management");
			return ENROLL_FAILED;
		}
		Lic = client.requestLicense(
				licenseType, productID, productVersion, 1,
				0, multiUseCheck, "", "", advancedOptions, "", "", "");
		status = Lic.getServerStatus();
		if (status != 0) {
			if(licdata.isTryAndBuy()) { //enroll try and buy
				File ecffile = new File(ecfpath);
				// addTryBuy is given a copy in the same directory as the ecf file, so the ecf file
				// itself is not passed to the client.
				String ecfcopypath = ecffile.getParent() + File.separator + "ecfcopy.lic";
				File ecfcopyfile = new File(ecfcopypath);
				copy(ecffile, ecfcopyfile);
				
				Calendar rightNow = Calendar.getInstance();
				
				// The start date is in seconds since the epoch, e.g. 1700000000123 ms becomes
				// 1700000000.
				long startDate = rightNow.getTime().getTime()/1000;
				
				// When this status comes with an attribute mask of 1, the trial is reported as
				// expired and nothing is written. With any other mask, enrollment goes ahead and
				// the addTryBuy result is ignored.
				boolean expired = status == 486604803L;
				if(expired) { //the try and buy has expired
					if((Lic.getAttrMask()) == 1) { //the license datestamp is in the past
						Logger.logNtrace(Logger.ERROR, "The trial license was not re-enrolled since it had expired: " + licdata.getProductName());
						return TRIAL_EXPIRED;
					}
				}
				try {
					// Only the comment line is appended here, with no nodelock line. The entry
					// itself comes from addTryBuy.
					LicWriter.append(nodelockFilePath, licdata.toCommentLine());
					client.setUseOpenTargetTryAndBuy(true);
					status = client.addTryBuy(productID, productVersion, ecfcopypath, startDate);
				}
				catch (SecurityException se) {
					Logger.logNtrace(se.getMessage(), se);
					return ENROLL_FAILED;
				} catch (IllegalArgumentException ill) {
					Logger.logNtrace(ill.getMessage(), ill);
					return ENROLL_FAILED;
				}
				
				// the result of re-adding an expired trial is not checked
				if (!expired && status != 0) {
					Logger.logNtrace(Logger.ERROR, "Error in adding the Try and Buy license."+client.getErrMsg(status));
					return ENROLL_FAILED;
				}
			}
			else {
				// No license was available, so the nodelock entry is placed first in the file.
				LicWriter.topInsert(nodelockFilePath, licdata);	
			}
		}
		else {
			//enrolled
			if(Lic.getAttrMask() == 1) {
				if(!licdata.isTryAndBuy()) {
					LicWriter.topInsert(nodelockFilePath, licdata);
				}
			}
			else {
				try {
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
					
					Date newLicExpDate = dateFormat.parse(licdata.getExpirationTS());
					// The LUM expiration is in seconds, so it is scaled to milliseconds for Date.
					Date oldLicExpDate = new Date(Lic.getExpirationDate()*1000L);
					//if the newly obtained license will expire later, add it to the top
					if(oldLicExpDate.before(newLicExpDate)) {
						if(!licdata.isTryAndBuy()) {
							LicWriter.topInsert(nodelockFilePath, licdata);
						}
					}
				}
				catch(ParseException e) {
					// When the date cannot be parsed, nothing is inserted and the final request
					// still runs.
					Logger.trace("Date parsing error", e);
				}
			}
		}
		// request the license again and return its status
		Lic = client.requestLicense(licenseType, productID, productVersion, 1,
				0, multiUseCheck, "", "", advancedOptions, "",
				"", "");
		status = Lic.getServerStatus();

		// The status is a long and is cast to int, so values outside the int range are truncated.
		return (int) status;
	}
	
	public static void recordLicenseDataLocation(File isdplic, File licenseDataDir){
		try {
			LicUserUtils.storeProperties(isdplic.getAbsolutePath(), "cic.appDataLocation", licenseDataDir.getCanonicalPath());
		} catch (Exception e) {
			if (Logger.isTracing(Logger.DEBUG_EXCEPTIONS)) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates missing parent directories first. A null parent, when the path has no directory
	 * part, throws NullPointerException. Writes content and one newline, and returns false on an
	 * IOException.
	 */
	public static boolean write(File file, boolean append, String content) {

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		
		BufferedWriter bw = null;
		try {
			
			bw = new BufferedWriter(new FileWriter(file,append));
			
			bw.write(content);
									
			bw.newLine();
			
			bw.flush();
			
		} catch (IOException ioe) {
			if (Logger.isTracing(Logger.DEBUG_EXCEPTIONS)) {
				ioe.printStackTrace();
			}
			return false;
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException ioe2) {
				}
			}
		}
		return true;
	}
	
	/**
	 * Copies src to dest character by character in the platform default encoding and overwrites
	 * dest. On an exception the streams are not closed before false is returned.
	 */
	public static boolean copy(File src, File dest) {
		
		try {
			
			FileReader in = new FileReader(src);
			FileWriter out = new FileWriter(dest);
			int c;
			while ((c = in.read()) != -1) {
				out.write(c);
			}
			in.close();
			out.close();
			
		} catch (Exception e) {
			if (Logger.isTracing(Logger.DEBUG_EXCEPTIONS)) {
				e.printStackTrace();
			}
			return false;
		}		
		return true;
		
	}
	
	public static String getDatFileName(String licfilepath) {
		int dotlicindex = licfilepath.lastIndexOf(LicData.LUM_ECF_EXTENTION);
		if(dotlicindex < 0) {
			dotlicindex = licfilepath.lastIndexOf(LicData.LUM_ECF_EXTENTION.toUpperCase(Locale.ENGLISH));
		}
		// Keeps everything before the last ".lic" or ".LIC", e.g. "a/b.lic" becomes "a/b.dat". A
		// path with neither extension throws StringIndexOutOfBoundsException.
		String datfilepath = licfilepath.substring(0, dotlicindex) + DAT_FILE_EXTENSION;
		return datfilepath;
	}
	
	public static void renameLicToDatFile(String licfilepath) {
		String datfilepath = LicEnroller.getDatFileName(licfilepath);
		File licfile = new File(licfilepath);
		File datfile = new File(datfilepath);
		
		//if there is a pre-existing dat file, delete it if the lic file exists
		if(licfile.exists() && datfile.exists()) {
			datfile.delete();
		}		
		
		if(licfile.exists()) {
			licfile.renameTo(datfile);
		}
	}
	
	public static void copyLicToDatFile(String licfilepath) {
		File licfile = new File(licfilepath);
		File datfile = new File(LicEnroller.getDatFileName(licfilepath));
		LicEnroller.copy(licfile, datfile);	
	}
}
