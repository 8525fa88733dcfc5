/*
 * Connects products to a floating license server through one shared static license control: a
 * check-out takes a token, reports its status and records when it was used. `checkout` builds a
 * `LicenseStatus`, stores it on the `ProductInformation`, sets the server path, asks for a license
 * and checks it out. If the server cannot be reached, recent recorded use can still grant a
 * time-limited disconnected run. `checkStatus` does a test check-out and checks the token straight
 * back in. `checkin` releases a held token and stops the heartbeat listener.
 */
package com.ibm.cic.licensing.flexlm;

import com.ibm.cic.licensing.common.core.ILicenseCheckProvider;
import com.ibm.cic.licensing.common.core.Messages;
import com.ibm.cic.licensing.common.util.LicPlatformUtils;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.Logger;
import com.ibm.cic.licensing.common.util.PolicyManager;
import com.ibm.cic.licensing.common.util.ProductInformation;
import com.ibm.icu.text.DateFormat;
import com.ibm.rcl.ibmratl.FeatureInfo;
import com.ibm.rcl.ibmratl.License;
import com.ibm.rcl.ibmratl.LicenseBadServerVersionException;
import com.ibm.rcl.ibmratl.LicenseControl;
import com.ibm.rcl.ibmratl.LicenseControlFactory;
import com.ibm.rcl.ibmratl.LicenseException;
import com.ibm.rcl.ibmratl.LicenseNotAvailableException;

import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class FlexCheck implements ILicenseCheckProvider {

	
	/**
	 * Read by the usage-data lookups; while it is null, each lookup parses the usage file anew.
	 */
	static private FlexUsageData flexusagedata = null;

	
	/**
	 * Shared by every instance and created lazily; `bInitialized` turns true only after the
	 * control is fully configured.
	 */
	private static LicenseControl licControl = null; 
	private static boolean bInitialized;
	
	/**
	 * 24 * 60 * 60 * 1000 milliseconds.
	 */
	public static final long ONE_DAY_IN_MILISEC = 86400000; 
	/**
	 * Length of the window after the last recorded use in which a failed server contact may still
	 * be treated as a granted license.
	 */
	public static final long THREE_DAYS_IN_MILLISEC = 3 * ONE_DAY_IN_MILISEC;

	static {
		// Runs once at class load, setting up logging and registry handling before the control is
		// created. Only the two caught exception types are handled, so `licControl` can remain
		// null here and is created later by `getLicenseControl` or `checkout`.
		try {
			String strConfigFileLocation = LicPlatformUtils.getEnvironmentVariable("RCL_LOG_CONFIG_PATH"); //$NON-NLS-1$
			
			// Initialize the RCL logging
		
			LicenseControlFactory.initializeRCLLogging(strConfigFileLocation);
			
			// Call on LicenseControlFactory class to avoid reading of the registry.
			LicenseControlFactory.ignoreRegistrySettings(true);
			
			initializeLicenseControl();
			
		} catch (LicenseException e) {
			Logger.trace("LicenseException caught in FlexCheck static init code!", e); //$NON-NLS-1$
		} catch(ArrayIndexOutOfBoundsException ae){
			Logger.trace("ArrayIndexOutOfBoundsException caught in FlexCheck static init code!", ae); //$NON-NLS-1$
		}
	}
	
	/**
	 * Initialize the Flex license control.
	 * 
	 * @throws LicenseException
	 */
	private static void initializeLicenseControl() throws LicenseException{
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.trace( "Intializing license control object...."); //$NON-NLS-1$
		}
		
		// An empty path means no servers are configured, and the factory is then given null
		// instead.
		String licPath = PolicyManager.getFlexLicensePath(PolicyManager.getFlexServers()); 
		if(!licPath.isEmpty()){
		  licControl = LicenseControlFactory.getLicenseControl(licPath);
		  if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			    Logger.trace( "license control created with lic path=" +licPath ); //$NON-NLS-1$
		  }
		}
		else {
			licControl = LicenseControlFactory.getLicenseControl(null); 
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			  Logger.trace( "license control created with lic path=null" ); //$NON-NLS-1$
			}
		}
		// Both settings are made before `bInitialized` is set, so a failure in either leaves the
		// flag false and the next checkout retries the whole setup.
		licControl.setRetryForever(true);
		
		licControl.useManualHeartbeats();
		
		bInitialized = true;		
	}
	
	/**
	 * Get the License Control object. If the object has not been initialized yet, it is initialized here.
	 * If it fails to be initialized, null is returned. 
	 * 
	 * @return LicenseControl
	 */
	public static LicenseControl getLicenseControl()
	{
		try {
			// Lazy creation; a failure is logged and reported as null rather than thrown.
			if(licControl == null)
				initializeLicenseControl();
		} catch (LicenseException e) {
			Logger.logNtrace(Logger.ERROR, "License exception while getting license control", e); //$NON-NLS-1$
			return null;
		}
		
		return licControl;
	}
	
	
	
	/*
	 * Checkout license for product.
	 */
	public synchronized LicenseStatus checkout(ProductInformation pi) {
		Logger.trace("FlexCheck: entered checkout call"); //$NON-NLS-1$
		
		int expiryDate[] = new int[1];
		License lic1 = null;
		
		LicenseStatus licstatus = new LicenseStatus(pi);
		// The status is attached before any call can fail, so every exit path leaves it stored on
		// the product.
		pi.setLicenseStatus(licstatus);
		
		licstatus.setLocalizedLicenseType(Messages.LicenseType_Floating);
		
		try {
				
			if( !bInitialized ){
				Logger.trace("Not initialized. Try intializing now...");
				initializeLicenseControl();
			}

			// The path is re-read on each checkout, so policy changes made after initialization
			// take effect here.
			String flexLicensePath = PolicyManager.getFlexLicensePath(PolicyManager.getFlexServers()); 
			Logger.trace("Setting License server path as: "+flexLicensePath); //$NON-NLS-1$
			
			// A null control from `getLicenseControl` makes this call throw, which lands in the
			// general handler with status code 2.
			getLicenseControl().setLicensePath(flexLicensePath);
			
			// `getLicense` returns null when license creation fails, and the next call then throws
			// into the general handler as well.
			lic1 = getPiLicense(pi);
			
			lic1.SetNoLicenseWizard();
	
			Logger.trace("FlexCheck: before call lic1.Out_Name()"); //$NON-NLS-1$
			
			lic1.Out_Name();
			
			Logger.trace("FlexCheck: after call lic1.Out_Name()");			 //$NON-NLS-1$
		
			// Registration follows a successful check-out only and is paired with the
			// deregistration in `checkin` and `checkStatusFromTestCheckOut`.
			TLHeartbeatListener.registerToUserActivityListener();
			
			// Get token/license expiry date
			expiryDate = lic1.getExpiryDays();
			licstatus.setLicenseGranted(true);
	
			// Just set the number of licenses that we wants to be checked out
			licstatus.setLicensesCount(1);
			// `getExpiryDays` returns an array whose first slot holds the days left.
			licstatus.setDaysToExpire(expiryDate[0]);
			licstatus.setExpireDateString();
			
			licstatus.setStatusCode(0);
			licstatus.setLocalizedStatusString(Messages.Key_Available);
			
			int daysToExpire = expiryDate[0];
			// Status code 1 replaces 0 when the remaining days count as expiring soon, and the
			// message then carries the day count, e.g. "3".
			if(LicenseStatus.isExpiringSoon(daysToExpire))
			{
				licstatus.setStatusCode(1);
				licstatus.setLicenseWillExpire(true);
				
				String strDaysLeft = String.valueOf(daysToExpire);
				String strDaysInDays = NLS.bind(Messages.Key_Expires_In_Days,strDaysLeft);
				
				licstatus.setLocalizedStatusString(strDaysInDays);
			}
			
			// Storing the license lets `checkin` and `checkStatusFromTestCheckOut` find the held
			// token later.
			pi.setLicense(lic1);
			

			Logger.trace("FlexCheck: success exit with licstatus isLicenseGranted: " + licstatus.isLicenseGranted()); //$NON-NLS-1$
			
			// Stores the current time as epoch milliseconds in string form.
			recordLastUsage(pi);
			
		} catch (LicenseBadServerVersionException e1) {
			// This branch leaves the localized status string unset and uses status code 5.
			Logger.trace("LicenseBadServerVersionException caught in checkout calls", e1); //$NON-NLS-1$
			licstatus.setLicenseGranted(false);
			licstatus.setErrException(e1);
			licstatus.setErrMsg(e1.getLicenseError());
			licstatus.setStatusCode(5);
		} catch (LicenseException e1) {
			
			Logger.trace(e1.getLicenseError());
			
			// The disconnected fallback needs both: the error text contains one of the three
			// codes, and the product was used within the last three days.
			if ((e1.getLicenseError().indexOf("-96") > 0 //$NON-NLS-1$
					|| e1.getLicenseError().indexOf("-95") > 0 //$NON-NLS-1$
					|| e1.getLicenseError().indexOf("-15") > 0) //$NON-NLS-1$
					&& isEligibleForDisconnectedUse(pi))
			{
				licstatus.setLicenseGranted(true);
				licstatus.setLicenseWillExpire(true);
				licstatus.setStatusCode(4);
				licstatus.setLocalizedStatusString(Messages.Running_Disconnected_Mode);
				// Returns early without attaching a license, so `checkin` has nothing to release
				// for this run.
				pi.setLicenseStatus(licstatus); // save it
				if (Logger.isTracing(Logger.DEBUG_METHODS)) {
					Logger.logNtrace(pi.getProductName() + "is running in disconnected mode"); //$NON-NLS-1$
				}
				
				return licstatus; // continue run
			}			
			
			// Any other license failure ends as status code 2 with the exception's localized
			// message.
			Logger.trace("LicenseException caught in checkout calls", e1); //$NON-NLS-1$
			licstatus.setLicenseGranted(false);
			licstatus.setErrException(e1);
			licstatus.setErrMsg(e1.getLocalizedMessage());
			licstatus.setStatusCode(2);	
			licstatus.setLocalizedStatusString(Messages.Key_Not_Available);
			Logger.trace("FlexCheck: error exit with licstatus isLicenseGranted: " + licstatus.isLicenseGranted()); //$NON-NLS-1$

		} catch (Exception e) {
			//Catch everything here, just in worst case 
		
			licstatus.setStatusCode(2);		
			// The general handler does not touch the granted flag; it only sets code 2 and the
			// error details.
			licstatus.setLocalizedStatusString(Messages.Key_Not_Available);						
			licstatus.setErrException(e);
			licstatus.setErrMsg(e.getLocalizedMessage());	
			
			pi.setLicenseStatus(licstatus); // save it
			Logger.trace("Exception caught in checkout calls", e); //$NON-NLS-1$
			Logger.trace("FlexCheck: error exit with licstatus isLicenseGranted: " + licstatus.isLicenseGranted()); //$NON-NLS-1$
		}
		
		return licstatus;

	}


	/*
	 * Check license status.
	 * 
	 * First check if a License has been checked out for this product by this agent and if so,
	 * return the licstatus record from that license
	 * If not, does a checkout to get the licstatus, then checks the License back into the License server  
	 */
	public LicenseStatus checkStatus(ProductInformation pi) {
		// Always uses a test check-out; see `checkStatusFromTestCheckOut`.
		return 	checkStatusFromTestCheckOut(pi);
	}

	private void recordLastUsage(ProductInformation pi)
	{
			pi.setFlexLastUsageTime(String.valueOf((new Date()).getTime()));
	}
	
	
	/**
	 * Check if the product is eligible for disconnected use
	 * @param pi
	 * @return
	 */
	private boolean isEligibleForDisconnectedUse(ProductInformation pi)
	{
		try
		{
			// This is the status `checkout` attached to the product, so the expiry date and days
			// set below end up in the status it returns.
			LicenseStatus licstatus = pi.getLicenseStatus();
			
			FlexUsageData data = getFlexUsageData();
						
			// Each child is cast to `OfferingTagData`; a child of another type throws, and the
			// outer catch turns that into false.
			FlexUsageData.AbstractData[] offeringdatas = data.getRoot().getChildren();
			
			for(int i=0; i<offeringdatas.length; i++)
			{
				FlexUsageData.OfferingTagData offeringdata = (FlexUsageData.OfferingTagData)offeringdatas[i];
				// The product id is matched ignoring case, but the version must match exactly.
				if(pi.getProductId().equalsIgnoreCase(offeringdata.getId()) && 
						pi.getProductVersion().equals(offeringdata.getVersion()))
				{
					String lasttime = offeringdata.getLastUseData().getTime();
					try
					{
						long lasttime_l = Long.valueOf(lasttime);
						long nowtime_l = (new Date()).getTime();
						
						// Example: last use 1.5 days ago leaves 1.5 days in the window, so it
						// passes; 3 days or more fails and the loop goes on.
						if (nowtime_l-lasttime_l < THREE_DAYS_IN_MILLISEC)
						{
							if (licstatus != null)
							{
								Date expireDate = new Date(lasttime_l + THREE_DAYS_IN_MILLISEC);
						    	DateFormat dateFormat = DateFormat.getDateInstance();
						    	licstatus.setExpireDateString(dateFormat.format(expireDate));
                                float timeleft = (expireDate.getTime() - nowtime_l);
                                // The remaining time is rounded up to whole days: 1.5 days left
                                // gives 2, and 0.2 days gives 1.
                                int daysToExpire = (int)(Math.ceil((float)timeleft/(float)ONE_DAY_IN_MILISEC));
                                licstatus.setDaysToExpire(daysToExpire);
							}

							return true;
						}
					}catch(NumberFormatException e)
					{
						//something is wrong; just assume expired
						Logger.logNtrace("FlexCheck.isEligibleForDisconnectedUse() number format error", e); //$NON-NLS-1$
					}
				}
			}
			// No matching offering within the window, or a malformed time, means no disconnected
			// use.
			return false;
		}catch (Exception e){
			return false;
		}
	}
	
	
	
	private static FlexUsageData parseFlexUsageDataFile()
	{
		if(flexusagedata != null)
			return flexusagedata;
		
		FlexUsageDataParser parser = new FlexUsageDataParser();
		// The file location comes from the per-user runtime path.
		String fullPath = getFlexUsageDataPath();
		parser.parse(fullPath);
		return parser.getFlexUsageData();
		
	}

	
	public static FlexUsageData getFlexUsageData()
	{
		if(flexusagedata == null)
			return parseFlexUsageDataFile();

		return flexusagedata;
	}

	public static String getFlexUsageDataPath()
	{
		return LicUserUtils.getRuntimeFlexlmTSFile().toOSString();
	}


	public boolean canHandle(String lictype) {
		// Matches "FLEX" in any letter case; null gives false.
		if (lictype != null && lictype.equalsIgnoreCase("FLEX")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * Synchronized with `checkout` and `checkin`, so a test check-out cannot interleave with a
	 * real one on the same instance.
	 */
	private synchronized LicenseStatus checkStatusFromTestCheckOut(ProductInformation pi) {
	
	
		//If License is non-null then there is still a valid checked out license.
		//Return the status from it
		if (pi.getLicense() != null) {
			// A held license means a real checkout is active, so its stored status is returned
			// without contacting the server.
			return pi.getLicenseStatus(); 
		}
		
		//If no valid License global. Get one and check it out. Get status, then check in
		LicenseStatus licstatus = checkout(pi);

		//get the License which was just checked out
		License lic = (License )pi.getLicense();
		
		//If something was found, curretly keep flex behavior of not maintaiing the check out
		if(lic != null)
			//check in
		{
			try {
				// The token from the test checkout is released at once, and the heartbeat
				// registration made by `checkout` is removed.
				lic.In_Name();
				
				TLHeartbeatListener.deRegisterToUserActivityListener();
				
			} catch (LicenseException e) {
				if (Logger.isTracing(Logger.DEBUG_EXCEPTIONS)) {
					Logger.logNtrace(pi.getProductName() + " check in failed in status check", e); //$NON-NLS-1$
				}
			}
		}
		
		// After a test checkout the returned status always reports not granted and no license is
		// held, even when the check-out succeeded.
		licstatus.setLicenseGranted(false);
		pi.setLicense(null);
		pi.setLicenseStatus(licstatus); // save it
		return licstatus;
	}

	public synchronized boolean checkin(ProductInformation pi) {
		
		try {
		
			Object lic = pi.getLicense();
			// `instanceof` is already false for null, so only a real `License` is checked in.
			if(lic != null && lic instanceof License)
			{
				((License)lic).In_Name();
				
				TLHeartbeatListener.deRegisterToUserActivityListener();
			}
			
		} catch (LicenseException e1) {
			Logger.trace("LicenseException caught in FlexCheck checkin!", e1); //$NON-NLS-1$
			// Only a check-in failure returns false; with no license held, the call returns true.
			return false;
		}
		
		return true;
	}

	public static License getLicense(String licsource,String feature, String version) {

		 License lic = null;
		 int expiryDate[] = new int[1];	 
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				Logger.trace("FlexCheck getLicense for feature: " + feature + " version: " + version); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		try {			

			// The license is requested for the current OS user as reported by the `user.name`
			// system property.
			lic = LicenseControlFactory.newLicense(feature,version, 4,System.getProperty("user.name"), 1, 0, expiryDate);

			Logger.trace("LicenseControlFactory.newLicense for " +  feature + ", " + version + " called"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (LicenseException e) {
			Logger.trace("LicenseException caught in LicenseControlFactory.newLicense for " + feature + ", " + version, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} 
		// Null when creation failed; callers must handle it.
		return lic;
	}
	
	
	private static License getPiLicense(ProductInformation pi)
	{
		String licsource = PolicyManager.getLicSource();
		String feature = pi.getFlexFeatureId();
		String version = fixFlexVersion(pi.getFlexVersionId());
		return getLicense(licsource, feature , version);
	}

	private static String fixFlexVersion(String flexVersionId)
	{
		try
		{
			// A string that already parses as a float, e.g. "8.0", is returned unchanged.
			Float.valueOf(flexVersionId);
			return flexVersionId;
		}catch(NumberFormatException nfe)
		{
			// not a valid number; strip it down below
		}
		int strlen = flexVersionId.length();
		StringBuffer sb = new StringBuffer(strlen);
		boolean metdot = false;
		// Keeps digits and only the first dot, e.g. "v8.0.1" becomes "8.01" and "8.x" becomes
		// "8.".
		for(int i=0; i<strlen; i++)
		{
			char c = flexVersionId.charAt(i);
			if(Character.isDigit(c))
				sb.append(c);
			else if(c == '.' && !metdot)
			{
				sb.append(c);
				metdot = true;
			}
		}
		Logger.trace("flexVersionId was converted to a valid floating number: " + sb); //$NON-NLS-1$
		return sb.toString();
	}
	
	
	public IStatus testConnection(ProductInformation pi, String serverName, String portNum) {
	  
	  Status status = null; 
	  // The bundle's symbolic name is used as the plugin id in every returned `Status`.
	  String pluginID = FlexlmPlugin.getDefault().getBundle().getSymbolicName();
	  
	  try {

		Logger.trace("Testing license server connection: " + serverName + ":" + portNum); //$NON-NLS-1$			 //$NON-NLS-2$			 //$NON-NLS-3$
		LicensePolicyData.ServerData serverdata = new LicensePolicyData.ServerData(serverName, portNum);
		String flexServer = PolicyManager.getFlexSvrStr(serverdata); 
		Logger.trace("Server path=" + flexServer); //$NON-NLS-1$
		
		// A separate control is built for the given server, so the shared `licControl` and its
		// path are not changed by the test.
		LicenseControl licControl = LicenseControlFactory.getLicenseControl(flexServer);
		licControl.setLicensePath(flexServer);
	    FeatureInfo featInfo = licControl.getFeatureInfo( pi.getFlexFeatureId() );	
		
	    // When the feature info is null, no branch sets a status and the method returns null.
	    if(featInfo != null) {
	      // yippee we have contacted the server and got info about the feature
	      status = new Status( IStatus.INFO, pluginID,IStatus.OK, 
	    		  NLS.bind(Messages.LicenseServerAvailable, pi.getProductName()) , null ); 
	    }
	    
	  } catch(LicenseNotAvailableException e) {
		  Logger.logNtrace( 
				  Logger.ERROR, "License not available or server not reachable.", e);					 //$NON-NLS-1$
	      // A reachable server without the feature, or an unreachable one, gives a WARNING with
	      // the no-key message; any other error uses the general not-available message.
	      status = new Status( IStatus.WARNING, pluginID,IStatus.WARNING, 
	    			  NLS.bind(Messages.LicenseServerNotAvailableNoKey, pi.getProductName()) , null ); 
	  } catch(Exception e) {
		  
		  Logger.logNtrace( 
				  Logger.ERROR, "Error during testing connetion with flex license server.", e);					 //$NON-NLS-1$
	       status = new Status( IStatus.WARNING, pluginID,IStatus.WARNING, 
	    			  NLS.bind(Messages.LicenseServerNotAvailable, pi.getProductName()) , null ); 
	  }
	  
	  return status;
	}

	/**
	 * The location argument is ignored; this behaves exactly like `checkStatus(pi)`.
	 */
	public LicenseStatus checkStatus(ProductInformation pi, String licenseLocation) {
		// The location param is not used
		return checkStatus(pi);
	
	}
	

	public boolean configureRCLLogging(String configFileLocation, 
			String logFileLocation,
			String product, 
			String version, 
			int size,
			int logLevel,
			int traceLevel,
			int maxFiles,
			boolean enableLogging,
			boolean enableTracing)
	{
		boolean bIsConfigurationSucessful = false;
		
		try
		{
			// Passes the settings straight to the factory; a `LicenseException` leaves the result
			// false.
			bIsConfigurationSucessful = LicenseControlFactory.configureRCLLogging(configFileLocation, 
					logFileLocation, 
					product, 
					version,
					size, 
					logLevel, 
					traceLevel, 
					maxFiles, 
					enableLogging,
					enableTracing);
			
		}
		catch( LicenseException e)
		{
			// No valid place in the framework to display the error, just swallow
		}
		
		return bIsConfigurationSucessful;
	}

}
