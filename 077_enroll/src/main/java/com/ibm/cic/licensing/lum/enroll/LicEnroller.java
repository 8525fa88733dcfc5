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
 * Enrolls a license.
 */
public class LicEnroller {

	public static final int ENROLL_SUCCESS = 0;
	public static final int ENROLL_FAILED = -1;
	public static final int TRIAL_EXPIRED = 0;
	public static final String DAT_FILE_EXTENSION = ".dat";
	
	/**
	 * Enroll the license in the LUM environment.
	 * Note:  this relies on LUM native library.
	 * @return the LUM status of the final license request, 0 for an expired trial, -1 for failure
	 */
	public static int enroll(String ecfpath, String nodelockFilePath) {
		 
		// LicReader returns one shared instance, so fields from an earlier ECF remain if this file
		// has no VendorID key.
		LicData licdata = null;
		licdata = LicReader.getLicData(ecfpath);
		

		String vendorID = licdata.getVendorID();
		int option = 1;
		int licenseType = 1;
		// Throws NumberFormatException when ProductID is missing or not numeric, before any LUM
		// call is made.
		int productID = Integer.parseInt(licdata.getProductId());
		String productVersion = licdata.getProductVersion();
		long status = 0L;
		// Empty options buffer passed to both license requests; its size is kept as given.
		byte[] advancedOptions = new byte[132];
 		boolean multiUseCheck = false;
 		
 		// LICENSE USE MANAGEMENT STUFF
 		/** 
 	     * LUM: 1-Create LumClient and initialize 
 	     */	   
 		LumClient client = LumClient.getLumClient();
 		
 		// LUM: set the location of the nodelock file
		status = client.setOption(vendorID, option, nodelockFilePath);
		if(status != 0L)
		{
			Logger.logNtrace(Logger.ERROR,"Error while setting client option");
			return ENROLL_FAILED;
		}
		
		// LUM: initialize the lum session
		LicenseTransaction Lic = client.initSession(vendorID);
		status = Lic.getServerStatus();
		if(status != 0L)
		{
			Logger.logNtrace(Logger.ERROR,"Error while initializing License Use Management");
			return ENROLL_FAILED;
		}
		
	    // Lum: request the license
		Lic = client.requestLicense(licenseType, productID, productVersion, 1, 
				  					0, multiUseCheck, "", "", 
				  					advancedOptions,"","","");
		
		// LUM: if there is an error...
		status = Lic.getServerStatus();
		// A nonzero status on the first request means no usable license, so the ECF data must be
		// added before the second request.
		if(status != 0L)
		{
			if(licdata.isTryAndBuy()){
				
				// LUM will change the original ecf file, so don't use this
				// copy it to another temp file and process that
				File ecffile = new File(ecfpath);
				// The copy sits next to the ECF as "ecfcopy.lic"; getParent() can be null, which
				// gives the path "null/ecfcopy.lic".
				String ecfcopypath = new StringBuilder(String.valueOf(ecffile.getParent()))
											.append(File.separator)
											.append("ecfcopy")
											.append(LicData.LUM_ECF_EXTENTION)
											.toString();
                File ecfcopyfile = new File(ecfcopypath);
				copy(ecffile,ecfcopyfile);

				// Get the current date as seconds since the epoch
				Calendar rightNow = Calendar.getInstance();		// Get the current date
				// addTryBuy takes the start time in whole seconds since the epoch, e.g.
				// 1700000000123 ms becomes 1700000000.
				long startDate = rightNow.getTime().getTime()/1000;
				
				/////////////////// TRY AND BUY ////////////////////
				if ( status == 486604803L )  {
					
					// Attribute mask 1 on this status marks the trial as expired, so the trial is
					// not enrolled again.
					if (Lic.getAttrMask() == '\001')		// Expired
	                {
	                    Logger.logNtrace(Logger.ERROR,"The trial license was not re-enrolled since it had expired: " +licdata.getProductName());
	                    // TRIAL_EXPIRED equals ENROLL_SUCCESS (both 0), so callers cannot tell the
	                    // two apart by the return value.
	                    return TRIAL_EXPIRED;
	                    
	                } else {	// Try and Buy
	                	
	                	// Add a comment to the NodeLock file to allow for Try and Buy
	                	try
						{
	                		// The comment line goes in before addTryBuy, so it stays in the file
	                		// even if addTryBuy fails.
	                		LicWriter.append(nodelockFilePath, licdata.toCommentLine());
							client.setUseOpenTargetTryAndBuy(true);
							// This branch does not check status after addTryBuy; the final request
							// below reports the outcome.
							status = client.addTryBuy(productID, productVersion, ecfcopypath, startDate);
						}
						catch (SecurityException se)
						{
							Logger.logNtrace(se.getMessage(), se);
							return ENROLL_FAILED;
						}
						catch (IllegalArgumentException ill)
						{
							Logger.logNtrace(ill.getMessage(), ill);
							return ENROLL_FAILED;
						}
					}
	                
			
				/////////////////// BACKUP TRY A BUY ////////////////////
				} else {

	                // Add a comment to the NodeLock file to allow for Try and Buy
					try
					{
						LicWriter.append(nodelockFilePath, licdata.toCommentLine());
						client.setUseOpenTargetTryAndBuy(true);
						status = client.addTryBuy(productID, productVersion, ecfcopypath, startDate);
					}
					catch (SecurityException se)
					{
						Logger.logNtrace(se.getMessage(), se);
						return ENROLL_FAILED;
					}
					catch (IllegalArgumentException ill)
					{
						Logger.logNtrace(ill.getMessage(), ill);
						return ENROLL_FAILED;
					}
	                
					// Only this branch treats a failed addTryBuy as an enroll failure.
					if (status != 0L) {
						Logger.logNtrace(Logger.ERROR,"Error in adding the Try and Buy license." + client.getErrMsg(status));
					    return ENROLL_FAILED;	
					}
				}
				
			} else {
				// Delegate handling nodelock file modification to LicWriter class
				LicWriter.topInsert(nodelockFilePath, licdata);
			}
			
		}	// End of not OK processing
		else		// The current license was valid
		{
			// Valid license with attribute mask 1: a regular license is re-inserted at the top,
			// and a Try and Buy one is left alone.
			if (Lic.getAttrMask() == '\001'){
				if(licdata.isTryAndBuy()){
					// if we are dealing with a Try and Buy license, don't reinsert it.
				} else {
					LicWriter.topInsert(nodelockFilePath, licdata);
				}
			} else 	{
                try
                {
                   // The ECF end date must be MM/dd/yyyy; anything else is logged and the nodelock
                   // file is left unchanged.
                   SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                   Date newLicExpDate = dateFormat.parse(licdata.getExpirationTS());
                   // LUM reports expiration in seconds, so it is scaled to milliseconds for Date.
                   Date oldLicExpDate = new Date(Lic.getExpirationDate()*1000L);
                    if(oldLicExpDate.before(newLicExpDate) && !licdata.isTryAndBuy()){ 
						// Update the expiry date only if this is a newer expiration date
						LicWriter.topInsert(nodelockFilePath, licdata);
                    }
                }
                catch(ParseException e)                
                {
                    Logger.logNtrace("Date parsing error",e);
                }
            }
		}
			
		// LUM: request the license again to get the final status.
		Lic = client.requestLicense(licenseType, productID, productVersion, 1, 
									0, multiUseCheck, "", "", 
									advancedOptions,"","","");

		status = Lic.getServerStatus();
		return (int)status;
	}

	/**
	 * Stores the canonical data directory under "cic.appDataLocation" in the given file; any
	 * failure is swallowed.
	 */
	public static void recordLicenseDataLocation(File isdplic, File licenseDataDir){
		try {
			LicUserUtils.storeProperties(isdplic.getAbsolutePath(), "cic.appDataLocation", licenseDataDir.getCanonicalPath());
		} catch (Exception e){
			if(Logger.isTracing(Logger.DEBUG_EXCEPTIONS)){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates missing parent directories, writes the content plus a newline, and returns false
	 * only on IOException.
	 */
	public static boolean write(File file, boolean append, String content) {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file, append));
            bw.write(content);
            bw.newLine();
            bw.flush();
        } catch (IOException ioe) {
        	if(Logger.isTracing(Logger.DEBUG_EXCEPTIONS)){
				ioe.printStackTrace();
			}
            return false;
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ioe) {
                    // ignore
                }
            }
        }
        return true;
    }
	
	
	/**
	 * Copies character by character with the default charset. On an exception the streams are not
	 * closed and false is returned.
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
	 * Swaps the last ".lic" (or ".LIC") for ".dat", e.g. "a/x.lic" becomes "a/x.dat". Without
	 * either suffix, substring(0,-1) throws.
	 */
	public static String getDatFileName(String licfilepath) {
		int dotlicindex = licfilepath.lastIndexOf(LicData.LUM_ECF_EXTENTION);
		if(dotlicindex<0){
			dotlicindex = licfilepath.lastIndexOf(LicData.LUM_ECF_EXTENTION.toUpperCase(Locale.ENGLISH));
		}
		String datfilepath = new StringBuilder(licfilepath.substring(0, dotlicindex))
									.append(DAT_FILE_EXTENSION)
									.toString();
		return datfilepath;
	}

	public static void renameLicToDatFile(String licfilepath) {
		String datfilepath = getDatFileName(licfilepath);
		File licfile = new File(licfilepath);
		File datfile = new File(datfilepath);
		// renameTo can fail when the target exists on some platforms, so the old .dat file is
		// deleted first.
		if(licfile.exists() && datfile.exists()){
			datfile.delete();	// remove the existing .dat file first
		}
		if(licfile.exists()){
			licfile.renameTo(datfile);
		}
	}
	
	public static void copyLicToDatFile(String licfilepath) {
		File licfile = new File(licfilepath);
		File datfile = new File(getDatFileName(licfilepath));
		LicEnroller.copy(licfile, datfile);	
	}

}
