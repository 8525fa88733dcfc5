/*
 * Enrolls a license file into a nodelock file through the LUM client and supplies small file
 * helpers. enroll reads the license data, points the client at the nodelock file, opens a session
 * and requests the license. The result and the try-and-buy flag decide the next step: register a
 * copied try-and-buy file with addTryBuy, insert the license at the top of the nodelock file, or
 * leave the file as it is. A second request then reports the status after any change. The
 * remaining static methods write and copy files, derive or create the .dat counterpart of a .lic
 * file, and record the license data directory in a properties file.
 */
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

/**
 * Class that takes care of enrolling the license by invoking the ntls routines
 */

public class LicEnroller {
	/**
	 * Return codes of enroll. Besides these, enroll also returns the raw server status of its
	 * final request, cast to int.
	 */
	public static final int ENROLL_SUCCESS = 0;
	public static final int ENROLL_FAILED = -1;
	public static final int TRIAL_EXPIRED = 0;
	public static final String DAT_FILE_EXTENSION = ".dat";//$NON-NLS-1$
	
	public LicEnroller() {
	}
	
	/**
	 * The license's product id must parse as an int; otherwise NumberFormatException escapes from
	 * this method. The nodelock path is set as the client option before any session opens.
	 */
	public static int enroll(String ecfpath, String nodelockFilePath){
		
		LicData licdata = LicReader.getLicData(ecfpath);
		String vendorID = licdata.getVendorID();
		int option = 1;
		int licenseType = 1;
		int productID = Integer.parseInt(licdata.getProductId());
		String productVersion = licdata.getProductVersion();
		long status = 0L;
		byte[] advancedOptions = new byte[132];
		boolean multiUseCheck = false;
		LumClient client = LumClient.getLumClient();
		// A failed option or session setup returns -1, the same value as ENROLL_FAILED, before the
		// nodelock file is touched.
		status = client.setOption(vendorID, option, nodelockFilePath);
		if(status!=0L){
			Logger.logNtrace(Logger.ERROR, "Error while setting client option"); //$NON-NLS-1$
			return -1;
		}
			
		LicenseTransaction Lic = client.initSession(vendorID);
		status = Lic.getServerStatus();
		if(status!=0L){
			Logger.logNtrace(Logger.ERROR, "Error while initializing License Use Management"); //$NON-NLS-1$
			return -1;
		}

		// The first request checks whether a usable license is already granted, which decides
		// whether the file needs a new entry. advancedOptions is 132 zero bytes.
		Lic = client.requestLicense(licenseType, productID, 
				productVersion, 1, 0, multiUseCheck, 
				"", "", advancedOptions, //$NON-NLS-1$ //$NON-NLS-2$
				"", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		status = Lic.getServerStatus();
		
		if(status!=0L){
			
			if(licdata.isTryAndBuy()){
				//Try and Buy
				//This is not a valid license. And we did not create the nodelock file as yet.
				//So, we need to write the try and buy license temp file, and then add it.
				File ecffile = new File(ecfpath);
				// The try-and-buy copy is named ecfcopy.lic and placed in the license file's own
				// directory. It is the file given to addTryBuy.
				String ecfcopypath = new StringBuffer(String.valueOf(ecffile.getParent())).append(File.separator).append("ecfcopy.lic").toString(); //$NON-NLS-1$
				File ecfcopyfile = new File(ecfcopypath);
				copy(ecffile, ecfcopyfile);

				Calendar rightNow = Calendar.getInstance();
				// The start date is in epoch seconds; for example, 1,700,000,000,000 ms becomes
				// 1,700,000,000.
				long startDate = (rightNow.getTime().getTime() / 1000);

				// For an expired license, a trial (attribute mask 1) returns TRIAL_EXPIRED and
				// leaves the file unchanged. Any other expired license gets its comment line and a
				// fresh try-and-buy registration.
				if(status == 486604803L){//The license expired
					if(Lic.getAttrMask() == 1){
						//This is a trial, just reserve it.
						Logger.logNtrace(Logger.ERROR, "The trial license was not re-enrolled since it had expired: "  + licdata.getProductName());//$NON-NLS-1$
						return TRIAL_EXPIRED;
					}else{
						try {
							// The comment line is appended before addTryBuy. A SecurityException
							// or IllegalArgumentException returns ENROLL_FAILED even if the line
							// is already written.
							LicWriter.append(nodelockFilePath, licdata.toCommentLine());
							status = client.addTryBuy(productID, productVersion, ecfcopypath,startDate);
						} catch (SecurityException se) {
							Logger.logNtrace(se.getMessage(),se);
							return ENROLL_FAILED;
						} catch (IllegalArgumentException ill) {
							Logger.logNtrace(ill.getMessage(),ill);
							return ENROLL_FAILED;
						}
					}

				}else {//This is a valid try & buy license
					try {
						LicWriter.append(nodelockFilePath, licdata.toCommentLine());
						status = client.addTryBuy(productID, productVersion, ecfcopypath,startDate);
					} catch (SecurityException se) {
						Logger.logNtrace(se.getMessage(),se);
						return ENROLL_FAILED;
					} catch (IllegalArgumentException ill) {
						Logger.logNtrace(ill.getMessage(),ill);
						return ENROLL_FAILED;
					}
					
					// On the valid try-and-buy path, a nonzero addTryBuy status fails the
					// enrollment and logs the client's message for that status.
					if(status != 0L){
						Logger.logNtrace(Logger.ERROR, "Error in adding the Try and Buy license."+client.getErrMsg(status)); //$NON-NLS-1$
						return ENROLL_FAILED;
					}
				}
				
			}else{//NODELOCK
				
				//Add the license to the nodelock file
				LicWriter.topInsert(nodelockFilePath, licdata);
			}
		}else{//request succeeded
			// When the request succeeds, a non-try-and-buy trial is inserted at the top. Any other
			// granted license is replaced only if the file holds a later expiry.
			if(Lic.getAttrMask() == 1){//This is a trial
				if(!licdata.isTryAndBuy()){
					//add to nodelock
					LicWriter.topInsert(nodelockFilePath, licdata);
				}
			}else{//this is a valid node lock license, may not be the latest
				  //so get the newer licence

				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy"); //$NON-NLS-1$

				// For example, if the granted expiry falls before the license file's MM/dd/yyyy
				// date, the new entry is inserted at the top. An equal or later granted expiry
				// leaves the file alone, and a parse failure is only logged.
				try {
					Date newLicExpDate = dateFormat.parse(licdata.getExpirationTS());
					// Casting to long before multiplying by 1000 keeps the millisecond value from
					// overflowing int.
					Date oldLicExpDate = new Date(((long)Lic.getExpirationDate())*1000);
					if(oldLicExpDate.before(newLicExpDate)){
						if(!licdata.isTryAndBuy()){
							//add to nodelock
							LicWriter.topInsert(nodelockFilePath, licdata);
						}
					}
				} catch (ParseException e) {
					Logger.logNtrace("Date parsing error", e);   //$NON-NLS-1$
				}
			}
		}
		

		
		// Requests again so the result reflects any lines just written. A return of 0 means a
		// license is now granted.
		Lic = client.requestLicense(licenseType, productID, 
				productVersion, 1, 0, multiUseCheck,
				"", "", advancedOptions, //$NON-NLS-1$ //$NON-NLS-2$
				"", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		status = Lic.getServerStatus();
		return (int)status;
	}
	
	/**
	 * Stores the canonical data-directory path under the key cic.appDataLocation in the properties
	 * file at isdplic. Any exception is swallowed, and its stack trace is printed only when
	 * exception tracing is on.
	 */
	public static void recordLicenseDataLocation(File isdplic, File licenseDataDir){
		try{
			LicUserUtils.storeProperties(isdplic.getAbsolutePath(), "cic.appDataLocation", licenseDataDir.getCanonicalPath()); //$NON-NLS-1$
			
		} catch (Exception e) {
			if(Logger.isTracing(Logger.DEBUG_EXCEPTIONS)){
				e.printStackTrace();
			}
		} 
	}
	
	/**
	 * Creates missing parent directories, then writes content followed by the platform line
	 * separator. It appends or overwrites as requested and returns false on IOException.
	 */
	public static boolean write(File file, boolean append, String content){
		
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		
		BufferedWriter bw = null;
		try{
			bw = new BufferedWriter(new FileWriter(file,append));
			bw.write(content);
			bw.newLine();
			bw.flush();	
		}catch(IOException ioe){
			if(Logger.isTracing(Logger.DEBUG_EXCEPTIONS)){
				ioe.printStackTrace();
			}
			return false;
		}finally{
			if(bw!=null){
				try{bw.close();}catch(IOException ioe){}
			}
		}
		return true;
	}
	
	/**
	 * Copies character by character through FileReader and FileWriter, so it reads and writes in
	 * the platform default charset. It returns false on any exception.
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
			if(Logger.isTracing(Logger.DEBUG_EXCEPTIONS)){
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * Cuts at the last ".lic", or at ".LIC" if there is none, and appends ".dat". For example,
	 * "/x/a.lic" or "/x/a.LIC" becomes "/x/a.dat". A mixed-case name such as "a.Lic" finds
	 * neither, so substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	public static String getDatFileName(String licfilepath){
		int dotlicindex = licfilepath.lastIndexOf(LicData.LUM_ECF_EXTENTION);
		if(dotlicindex < 0){
			dotlicindex = licfilepath.lastIndexOf(LicData.LUM_ECF_EXTENTION.toUpperCase());
		}
		String datfilepath = new StringBuffer(licfilepath.substring(0, dotlicindex)).append(DAT_FILE_EXTENSION).toString();
		return datfilepath;
	}
	
	/**
	 * Deletes an existing .dat only when the .lic is present, since File.renameTo can fail when
	 * the target already exists on some platforms.
	 */
	public static void renameLicToDatFile(String licfilepath){
		String datfilepath = getDatFileName(licfilepath);
		File licfile = new File(licfilepath);
		File datfile = new File(datfilepath);
		if(licfile.exists() && datfile.exists()){
			datfile.delete();
		}
		if(licfile.exists()){
			licfile.renameTo(new File(datfilepath));
		}
	}
	
	/**
	 * Unlike renameLicToDatFile, this keeps the .lic file and overwrites any existing .dat.
	 */
	public static void copyLicToDatFile(String licfilepath){
		File licfile = new File(licfilepath);
		File datfile = new File(getDatFileName(licfilepath));
		copy(licfile, datfile);
	}
		
}
