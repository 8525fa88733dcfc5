package com.ibm.cic.agent.internal.adapters.nativeAdapter;

import com.ibm.LUMClient.LicenseTransaction;
import com.ibm.LUMClient.LumClient;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.Logger;
import com.ibm.cic.licensing.lum.enroll.LicData;
import com.ibm.cic.licensing.lum.enroll.LicEnroller;
import com.ibm.cic.licensing.lum.enroll.LicReader;
import com.ibm.cic.licensing.lum.enroll.LicWriter;
import com.ibm.cic.licensing.lum.enroll.NodelockData;
import com.ibm.cic.licensing.lum.enroll.NodelockData.NodelockEntry;
import com.ibm.cic.licensing.lum.enroll.NodelockReader;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;

/**
 * Enrolls license files into a LUM nodelock file. A normal license is inserted directly; a
 * TryAndBuy license reuses a trial line recorded earlier for its product and version, so the trial
 * start date is kept across reinstalls.
 */
public class LumEnroller {

	public static final int ENROLL_SUCCESS = 0;
	public static final int ENROLL_FAILED=-1;

	/**
	 * Returns ENROLL_SUCCESS or -1 (ENROLL_FAILED). A CoreException or IOException while reading
	 * the recorded trial line is only logged, and a new trial is enrolled instead.
	 */
	public static int enroll(String ecfFilePath, String nodelockFilePath){
		
		//Get the product ID, product version and the VID's from ECF file. 
		LicData licdata = LicReader.getLicData(ecfFilePath); 
		String productID=licdata.getProductId();
		String productVersion=licdata.getProductVersion();
		boolean isTryBuy=licdata.isTryAndBuy();
		
		if (!isTryBuy) {  //normal Lum enroll
			// Non-trial licenses skip every registry and trial step below.
			LicWriter.topInsert(nodelockFilePath,licdata);
			return ENROLL_SUCCESS;
		}
		
		//------------TryAndBuy-----------------
		String regKey=null;
		
		try{
			if (CicCommonSettings.isWindows()) { //Windows
			    IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
				 //Read the nodelock line from the registry for Windows
				 regKey = new StringBuffer("HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\SDP\\license\\") //$NON-NLS-1$
					.append(productID)
					.append("\\") //$NON-NLS-1$
					.append(productVersion)
					.toString();
				  String trialline=provider.regRead(regKey);

		 		  // A recorded line is reused only if it starts with this license's vendor ID.
		 		  if(trialline!=null && isValidNodeLockLine(trialline,licdata)) //trialline is found
					 {
					   doCopyTrialLineToNodelockFile(trialline,licdata,nodelockFilePath);
					   return ENROLL_SUCCESS;
		  			 }
			      }

			else { //Unix or mac
			  //Read the nodelock line from file for Unix or Mac
			  regKey=new StringBuffer("/etc/.sdp/license/")
			         .append(productID)
				 	 .toString();
			  // On Unix or Mac the record is a properties file named after the product ID, with
			  // one key per product version.
			  File regFile=new File(regKey);
			  if(regFile.exists()) {
				  Properties prop=LicUserUtils.loadProperties(regFile.getCanonicalPath());
				   String trialline=prop.getProperty(productVersion);
					 
					 if(trialline!=null&&isValidNodeLockLine(trialline,licdata)) //trialline is found
						 {
						   doCopyTrialLineToNodelockFile(trialline,licdata,nodelockFilePath);
						   return ENROLL_SUCCESS;
						 }
			  		}
				 
			  	}
		}catch(CoreException ce){
			Logger.logNtrace(ce.getMessage(), ce); 
		}
		catch(IOException ioe){
			Logger.logNtrace(ioe.getMessage(),ioe);
		}
		
		
		
		//TryAndBuy without a recorded trial line: enroll a new trial license
		File nodelocktrialstagingarea=new File(new File(nodelockFilePath).getParentFile(),"staging"); //$NON-NLS-1$
		FileUtil.rm_r(nodelocktrialstagingarea,true);
		nodelocktrialstagingarea.mkdirs();
		
		File trialnodelockFile=new File(nodelocktrialstagingarea,"nodelock"); //$NON-NLS-1$
		String trialnodelock=trialnodelockFile.getAbsolutePath();
		
		
	     String vendorID = licdata.getVendorID();
		int option = 1;
		// Throws NumberFormatException if the product ID is not numeric; nothing catches it here.
		int lumProductID = Integer.parseInt(productID);
		
		long status = 0L;
	    LumClient client = LumClient.getLumClient();
	    // Points the LUM client at the staging nodelock file rather than the real one. Any nonzero
	    // status aborts before a session is opened.
	    status = client.setOption(vendorID, option, trialnodelock);
	    if(status != 0L) {
	    	Logger.logNtrace(Logger.ERROR, "Error while setting client option"); //$NON-NLS-1$
			return -1;
	    }
	    LicenseTransaction Lic = client.initSession(vendorID);
	    status = Lic.getServerStatus();
	    if (status != 0L) {
	    	Logger.logNtrace(Logger.ERROR, "Error while initializing License Use Management"); //$NON-NLS-1$
			return -1;
	    }
	    
	    //copy the ecflic file to the new location...
	    File ecffile=new File(ecfFilePath);
	    File ecfcopyfile=new File(nodelocktrialstagingarea,"ecfcopy.lic"); //$NON-NLS-1$
	    String ecfcopypath=ecfcopyfile.getAbsolutePath();
	    // The trial license is added from a copy inside the staging area, so the original ECF file
	    // is left as it is.
	    LicEnroller.copy(ecffile,ecfcopyfile);
	    
	    
	  try{
	       //Confirm AUTHORIZE for the TryAndBuy-License.	      
	    	  Calendar rightNow = Calendar.getInstance(); 
		      // The start date is the current time in whole seconds since the epoch. For example,
		      // 1700000000123 ms becomes 1700000000.
		      long startDate = rightNow.getTime().getTime()/1000;
		      // The comment line is written before addTryBuy, so it sits above the nodelock line
		      // that the client adds.
		      LicWriter.append(trialnodelock, licdata.toCommentLine());
		      status = client.addTryBuy(lumProductID, productVersion, ecfcopypath, startDate);
	  	}catch(SecurityException se){
		  Logger.logNtrace(se.getMessage(),se); 
		  return -1;
	  	}catch(IllegalArgumentException ill){
		   Logger.logNtrace(ill.getMessage(),ill); 
		   return -1;
	  	}
	   
		
		if(status != 0L) { 
			Logger.logNtrace(Logger.ERROR, "Error while trying installing the tryAndBuy license."); //$NON-NLS-1$
			Logger.logNtrace(Logger.ERROR, new StringBuffer().append(status).append(" ").append(client.getErrMsg(status)).toString()); //$NON-NLS-1$
			return -1;
		}
		
		//Get the nodelock line from the trial nodelock file.
		NodelockData nldata= NodelockReader.getNodelockData(trialnodelock); 
		// Assumes the client wrote at least one entry. Only the first entry is recorded and
		// copied.
		NodelockEntry nlentry=(NodelockEntry)nldata.getContent().get(0);
		String lineToRecord=nlentry.getNodelockline();
		
		//Write the nodelock line to the NodeLock File
		doCopyTrialLineToNodelockFile(lineToRecord,licdata,nodelockFilePath);
		
	   
		//Write the nodelock line to the appropriate registry
		if(!doWriteToRegistry(regKey,productVersion,lineToRecord))
			if (Logger.isTracing(Logger.DEBUG_METHODS))
				Logger.logNtrace("Failed to write to registry during LUM trial enroll"); //$NON-NLS-1$
	   
	   // On the failure returns above, the staging directory is left in place; it is removed at
	   // the start of the next trial enroll.
	   FileUtil.rm_r(nodelocktrialstagingarea,true);
	   return ENROLL_SUCCESS;
	}
	
 
	
	 /**
	  * Checks the registry line is valid
	  * @return true 
	  *             : If trialline is not empty and starts with the vendor ID in licdata 
	  * @return false
	  *             : if above condition fails
	  */	
	private static boolean isValidNodeLockLine(String trialline,LicData licdata){
				
		if(!(trialline!=null&&trialline.length()>0)) 
			return false;
		
		// Only the vendor ID prefix is compared; the product and version are not checked against
		// the line.
		if( !trialline.startsWith(licdata.getVendorID()) ) //not same line
			return false;
		
		return true;
	}
	
	
	private static void doCopyTrialLineToNodelockFile(String trialLine,LicData licdata,String nodelockFilePath){
		
		// Writes a comment line describing the license, followed by the nodelock line. Both are
		// appended, so existing entries stay.
		LicWriter.append(nodelockFilePath, licdata.toCommentLine()); 
		LicWriter.append(nodelockFilePath,trialLine);
		
	}
	
	
	/**
     * This function will write the nodelock line to the appropriate registry.
     * @return true if it has been written, else false 
     */
     private static boolean doWriteToRegistry(String regKeyOrFileName,String propkey,String propvalue) {
    	 boolean regWriteOK=false;
    	 
		if (CicCommonSettings.isWindows()) {
			try{
				 IPlatformOperationsProvider provider = PlatformOperationsProvider.getProvider();
	    		 regWriteOK= provider.regWrite(regKeyOrFileName, propvalue, "reg_sz"); //$NON-NLS-1$
			   }catch(CoreException ce){
			      // Registry errors are printed, and the method then returns false.
			      ce.printStackTrace();
			      }
		} else {
			//create directory if not exists
			File regfileparentdir=new File(regKeyOrFileName).getParentFile();
			// The properties file's parent directory may not exist before the first trial is
			// recorded.
			if(!regfileparentdir.exists())
				regfileparentdir.mkdirs();
			regWriteOK= LicUserUtils.storeProperties(regKeyOrFileName,propkey,propvalue);	  
		}
		
		return regWriteOK; 
    }
 }
