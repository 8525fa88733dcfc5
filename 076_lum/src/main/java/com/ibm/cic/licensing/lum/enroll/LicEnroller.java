/*
 * Enrolls a product license described by a license file into a nodelock file through the LUM
 * client, and supplies helpers that write, copy and rename license files. enroll reads the
 * LicData, sets the client option to the nodelock path, opens a session and requests the license.
 * Depending on the server status and on whether the license is try-and-buy, it then either
 * registers a try-and-buy entry from a copy of the license file or inserts the license data at the
 * top of the nodelock file. It then requests the license again and returns that status.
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
import java.util.Locale;

public class LicEnroller{

  public static final int ENROLL_SUCCESS = 0;
  public static final int ENROLL_FAILED = -1;
  /**
   * This has the same value as ENROLL_SUCCESS, so a caller that compares return codes sees an
   * expired trial as 0.
   */
  public static final int TRIAL_EXPIRED = 0;
  public static final String DAT_FILE_EXTENSION = ".dat";

  
	/**
	 * Returns ENROLL_FAILED (-1) when a setup step fails, TRIAL_EXPIRED (0) for an expired trial,
	 * and otherwise the server status of the final license request cast to int.
	 */
	public static int enroll(String ecfpath, String nodelockFilePath){
		String vendorID;

		// Initialize variables
		int rtn = ENROLL_FAILED;
		LicData licdata = LicReader.getLicData(ecfpath);
		vendorID = licdata.getVendorID();
		int option = 1;
		int licenseType = 1;
		// A product ID that is not numeric throws NumberFormatException out of this method.
		int productID = Integer.parseInt(licdata.getProductId());
		String productVersion = licdata.getProductVersion();

		long status = 0L;
		String notes, ftulicension, pastlicension;

		// This zero-filled buffer of 132 bytes is passed unchanged to both license requests.
		byte[] advancedOptions = new byte[132];

		boolean multiUseCheck = false;
		ftulicension = notes = pastlicension = "";
		LicenseTransaction Lic;

		// Set some client options BEFORE initialization
		LumClient client = LumClient.getLumClient();
		status = client.setOption(vendorID, option,
				nodelockFilePath);
		if (status != 0) {
			Logger.logNtrace(Logger.ERROR,"Error while setting client option");
			return ENROLL_FAILED;
		}

		// Initialize with valid vendor ID
		Lic = client.initSession(vendorID);
		status = Lic.getServerStatus();
		if (status != 0) {
			Logger.logNtrace(Logger.ERROR,"Error while initializing License Use Management");
			return ENROLL_FAILED;
		}

		Lic = client.requestLicense(licenseType, productID, productVersion,
				1, 0, multiUseCheck, "", "", advancedOptions,
				ftulicension, pastlicension, notes);
		status = Lic.getServerStatus();
    if (status != 0) {
      if (licdata.isTryAndBuy()) {
          File ecffile = new File(ecfpath);
          String keysdir = ecffile.getParent();
          // The try-and-buy entry is added from this copy, written as ecfcopy.lic beside the
          // original file, and the result of copy is not checked.
          String ecfcopypath = keysdir + File.separator + "ecfcopy.lic";
          File ecfcopyfile = new File(ecfcopypath);
          copy(ecffile, ecfcopyfile);
          Calendar rightNow = Calendar.getInstance();
          // Converts milliseconds to whole seconds by integer division, so 5,999 ms becomes 5.
          long startDate = rightNow.getTime().getTime() / 1000;
          // Only this specific status code leads to the attribute-mask check. Every other failure
          // status for a try-and-buy license goes straight to addTryBuy.
          if (status == 486604803)
          {
              if(Lic.getAttrMask() == '\001') {
                
              	//if license already expired , we do not need to re-enroll it. 
              	//We should get it fresh.
              	Logger.logNtrace(Logger.ERROR,"The trial license was not re-enrolled since it had expired: " +licdata.getProductName());
              	return TRIAL_EXPIRED;
              }
              else
              {
                try 
                {
                	// The license's comment line is appended to the nodelock file before the
                	// try-and-buy entry is registered.
                	LicWriter.append(nodelockFilePath, licdata.toCommentLine());
                    client.setUseOpenTargetTryAndBuy(true);
                    status =  client.addTryBuy(productID, productVersion, ecfcopypath, startDate);
                    
                     
                } catch (SecurityException se) {
                	Logger.logNtrace(se.getMessage(), se);
                    return ENROLL_FAILED;
                    
                }catch(IllegalArgumentException ill)
                {
                	Logger.logNtrace(ill.getMessage(),ill);
                    return ENROLL_FAILED;
                }
                
              }
          } else {
            try 
            {
                
                LicWriter.append(nodelockFilePath, licdata.toCommentLine());
                client.setUseOpenTargetTryAndBuy(true);
                status =  client.addTryBuy(productID, productVersion, ecfcopypath, startDate);
                
            } catch (SecurityException se) {
            	
            	Logger.logNtrace(se.getMessage(),se);
                
                return ENROLL_FAILED;
            }
            catch(IllegalArgumentException ill)
            {
            	Logger.logNtrace(ill.getMessage(),ill);
                
                return ENROLL_FAILED;
            }
            
                  // The addTryBuy status is checked only in this branch. In the branch above, it
                  // is overwritten by the final request.
                  if (status != 0) {
                      Logger.logNtrace(Logger.ERROR,"Error in adding the Try and Buy license."+client.getErrMsg(status));
                      return ENROLL_FAILED;
                  }
          }
      } else {
        // A failed request for a license that is not try-and-buy puts the license data at the top
        // of the nodelock file.
        LicWriter.topInsert(nodelockFilePath, licdata);
      }
    } else
    {
      // The attribute mask is compared against the character value 1.
      if(Lic.getAttrMask() == '\001') { 
          
          if(!licdata.isTryAndBuy()) {
            LicWriter.topInsert(nodelockFilePath, licdata);
          }
      } else {
        try{
              // The expiration text must be in MM/dd/yyyy form. A parse error is only logged, and
              // the method continues to the final request.
              SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
              Date newLicExpDate = dateFormat.parse(licdata.getExpirationTS());
              // The cast binds before the multiplication, so the seconds-to-milliseconds product
              // is computed as a long.
              Date oldLicExpDate = new Date((long) Lic.getExpirationDate() * 1000);
              // The new data is inserted only when it expires strictly later than the installed
              // license. Equal dates cause no change.
              if(oldLicExpDate.before(newLicExpDate)) { 
                if(!licdata.isTryAndBuy()) {
                  LicWriter.topInsert(nodelockFilePath, licdata);
                }
              }
            
            
        }catch(ParseException e){
            Logger.logNtrace("Date parsing error", e);
        }
      }
      
    }
		
		// The license is requested again after any changes to the nodelock file, and this status
		// becomes the method's result.
		Lic = client.requestLicense(licenseType, productID, productVersion,
				1, 0, multiUseCheck, "", "", advancedOptions,
				ftulicension, pastlicension, notes);
		status = Lic.getServerStatus();
		rtn = (int)status;
		return rtn;
	}

	/**
   * Stores the license data directory location in the given properties file.
   */
  public static void recordLicenseDataLocation(File isdplic, File licenseDataDir) { 
  	try { 
  	  // The canonical path is stored under the key cic.appDataLocation. Any exception is swallowed
  	  // and printed only while exception tracing is on.
  	  LicUserUtils.storeProperties(isdplic.getAbsolutePath(), "cic.appDataLocation", licenseDataDir.getCanonicalPath());
  	} catch (Exception e) { 
  		if (Logger.isTracing(Logger.DEBUG_EXCEPTIONS)) e.printStackTrace(); 
        
  	}
  }
  
  /**
   * Write content and a line separator to the file, optionally appending.
   *
   */
	public static boolean write(File file, boolean append, String content) { 
		// The file must have a parent path component, because getParentFile is dereferenced here.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		BufferedWriter bw = null;
		try { 			
			// With append true the content goes to the end of the file. With false the file is
			// truncated first.
			bw = new BufferedWriter(new FileWriter(file, append));
			bw.write(content);
			bw.newLine();
			bw.flush();
		} catch(IOException ioe){ 
			if (Logger.isTracing(Logger.DEBUG_EXCEPTIONS)) ioe.printStackTrace(); 
			
			// An I/O failure returns false, and an error on close is ignored.
			return false; 			
		} finally {
			if (bw != null) { 
				try { 
					bw.close();
				} catch (IOException e) { }
			}
		}
		return true;
	}	
	

	/**
	 * Copy from one file to another.
	 * 
	 */
	public static boolean copy(File src, File dest)
	{
          int c;
    	       try 
           {
               // Copies character by character, overwriting dest. Any exception returns false.
               FileReader in = new FileReader(src);
               FileWriter out = new FileWriter(dest);
               while((c = in.read())!= -1)
               out.write(c);
               
               in.close();
               out.close();
           }
           catch(Exception e)
           {
           	if (Logger.isTracing(Logger.DEBUG_EXCEPTIONS)) e.printStackTrace(); 
               
               return false;
           }
           return true;

		 }
	/**
	 * Return the path with the .lic extension replaced by .dat.
	 * 
	 */
public static String getDatFileName(String licfilepath){
  // The lowercase ".lic" is tried first, then ".LIC". For example, "/k/a.lic" gives "/k/a.dat",
  // and "/k/a.lic.bak" also gives "/k/a.dat" because everything after the last match is dropped. A
  // mixed-case extension such as ".Lic" leaves the index at -1, and substring then throws.
  int dotlicindex = licfilepath.lastIndexOf(".lic");
  if(dotlicindex<0){
    dotlicindex = licfilepath.lastIndexOf(".lic".toUpperCase(Locale.ENGLISH));
  }
  String datfilepath = licfilepath.substring(0, dotlicindex)+DAT_FILE_EXTENSION;
  return datfilepath;
}
  public static void renameLicToDatFile(String licfilepath){
    String datfilepath = getDatFileName(licfilepath);
    
    File licfile = new File(licfilepath);
    File datfile = new File(datfilepath);
    
    //we dont want multiple .dat files
    if(licfile.exists() && datfile.exists()){
      datfile.delete();
    }
    if(licfile.exists()){
      licfile.renameTo(datfile);
    }
  }

  /**
   * create a backup of an lic file, change lic to dat extension
   * @param licfilepath
   */
public static void copyLicToDatFile(String licfilepath) {
  File licfile = new File(licfilepath);
  File datfile = new File(getDatFileName(licfilepath));
  // The .lic file is kept, and the copy result is ignored.
  copy(licfile,datfile);
}

  
	
}
