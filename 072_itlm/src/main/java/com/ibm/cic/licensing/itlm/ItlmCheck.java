/*
 * Requests a basic ITLM license for every product declared through the productInformation
 * extension point when the workbench starts, and keeps those licenses until the plug-in stops.
 * earlyStartup calls requestLicenses, which creates the toolkit with trace files in the plug-in
 * state directory and then hands off to getProductLicenses. That method has
 * getProductInformationExtensions turn the extension entries into ProductInformation objects,
 * requests one license per entry and stores it on the entry. The static releaseLicenses, called
 * from ItlmPlugin.stop, walks the same static list to release them, so the toolkit must exist
 * before licenses are requested and the list exists only after that step.
 */
package com.ibm.cic.licensing.itlm;

import com.ibm.cic.licensing.common.util.Logger;
import com.ibm.it.rome.xslm.Exceptions.ITLMException;
import com.ibm.it.rome.xslm.Exceptions.ITLMInternalError;
import com.ibm.it.rome.xslm.Exceptions.ITLMInvalidParameterException;
import com.ibm.it.rome.xslm.Exceptions.ITLMNoValidLicenseException;
import com.ibm.it.rome.xslm.Exceptions.ITLMNotEnoughCapacityException;
import com.ibm.it.rome.xslm.Exceptions.ITLMServerNotRespondingException;
import com.ibm.it.rome.xslm.ITLMApplicationLicense;
import com.ibm.it.rome.xslm.ITLMApplicationToolkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;

public class ItlmCheck implements IStartup {
	
	/**
	 * Static so the static releaseLicenses can reach the entries filled in by an instance; it
	 * stays null until getProductLicenses runs.
	 */
	private static List piList = null;
	
	/**
	 * Set by requestLicenses and then used by getProductLicenses, which relies on it being
	 * non-null.
	 */
	private ITLMApplicationToolkit itlmToolkit = null;
	
	
	/**
	 * This method is called at startup.
	 */
	public void earlyStartup() {
		Logger.trace(ItlmPlugin.NAME + " - earlyStartup");
		requestLicenses();
	}

	/**
	 * Requests at once the basic license for each product declared through
	 * the productInformation extension point.
	 */  
	public void requestLicenses() { 
		try {
			IPath stateLocation = ItlmPlugin.getDefault().getStateLocation();
			File stateDir = stateLocation.toFile();
			// Creates the state directory so the two trace file paths built next point into an
			// existing folder.
			stateDir.mkdirs();
			
			String tracelog = stateLocation.append("itlmtrace.log").toString();
			String tracemsg = stateLocation.append("itlmtrace.msg").toString();
			// The trace level comes from ItlmPlugin's static block: 3000 by default, 2000 for the
			// debug option "medium" and 1000 for "maximum".
			itlmToolkit = ITLMApplicationToolkit.getInstance(tracelog, tracemsg, ItlmPlugin.getItlmTraceLevel());
			// Runs only if getInstance returned normally; if it throws, the catch below logs the
			// error, no license is requested and piList stays null.
			getProductLicenses();
		} catch (ITLMInternalError e) {
			Logger.logNtrace("ITLM Internal Error gettting toolkit.", e);
		} catch (ITLMInvalidParameterException e) {
			Logger.logNtrace("ITLM Invalid Param Error.", e);
		}
		
	}
		
	/**
	 * Requests licenses one product at a time, so a failure for one product is logged with its id
	 * and the loop moves on to the next.
	 */
	private void getProductLicenses() {
	
		
		// The list is stored even when empty, so releaseLicenses later iterates exactly the
		// entries that were requested here.
		piList = getProductInformationExtensions();
		
		if (!piList.isEmpty()) {
			Iterator iter = piList.iterator();
			while (iter.hasNext()) {
				ProductInformation pi = (ProductInformation)iter.next();
				try {
					ITLMApplicationLicense lic = itlmToolkit.requestBasicLicense(pi.getPublisherid(), 
															pi.getProductid(),
															pi.getVersionid(), 
															pi.getFeatureid(), 
															null);
					// The license is stored on the entry before its status is checked, so it is
					// kept, and later released, whatever status it reports.
					int status = lic.getStatus();
					// keep the license key for as long as the plugin is in memory
					pi.setLicense(lic);
					
					// ITLM_INTERNAL_ERROR
					if (status == 0x1000b) {
						Logger.logNtrace(Logger.ERROR, "ITLM internal Error during request for " + pi.getId());
					} 
					
					// The switch only turns the numeric status into a readable name for tracing.
					// An unlisted status gives "Unknown error : " followed by the number, without
					// the product id.
					if (Logger.isTracing(Logger.DEBUG_METHODS)) {
						String msg;
						switch (status) {
							case 0x3C0 : 
								msg = pi.getId() + "--> Status : ITLM_BAD_PARAMETER";
								break;
							case 0x900 :
								msg = pi.getId() + "--> Status : ITLM_COMMUNICATION_ERROR";
								break;
							case 0x00000 :
								msg = pi.getId() + "--> Status : ITLM_STATUS_OK";
								break;
							case 0x10001 :
								msg = pi.getId() + "--> Status : ITLM_AGENT_NOT_RUNNING";
								break;
							case 0x10002 :
								msg = pi.getId() + "--> Status : ITLM_AGENT_NOT_INSTALLED";
								break;
							case 0x10003 :
								msg = pi.getId() + "--> Status : ITLM_RUN_OFFLINE_MODE";
								break;
							case 0x1000b :
								Logger.logNtrace("ITLM internal Error during request for " + pi.getId() );
								msg = pi.getId() + "--> Status : ITLM_INTERNAL_ERROR";
								break;
							case 0x10004 : 
								msg = pi.getId() + "--> Status : ITLM_MONITORING_DISABLE";
								break;
							case 0x10005 : 
								msg = pi.getId() + "--> Status : ITLM_ENFORCEMENT_LEVEL_NONE";
								break;
							case 0x10006 : 
								msg = pi.getId() + "--> Status : ITLM_ENFORCEMENT_UNLICENSED";
								break;
							case 0x10007 : 
								msg = pi.getId() + "--> Status : ITLM_UNKNOWN_PRODUCT";
								break;
							case 0x1000a : 
								msg = pi.getId() + "--> Status : ITLM_SERVER_NOT_RESPONDING";
								break;
							default :
								msg = "Unknown error : " + status;
								break;
						}
						Logger.logNtrace(msg);
					}
				} catch (ITLMInvalidParameterException e) {
					Logger.logNtrace("Error Requesting Basic License for product " + pi.getId(), e );
				} catch (ITLMNoValidLicenseException e) {
					Logger.logNtrace("Error Requesting Basic License for product " + pi.getId(), e );
				} catch (ITLMNotEnoughCapacityException e) {
					Logger.logNtrace("Error Requesting Basic License for product " + pi.getId(), e );
				} catch (ITLMServerNotRespondingException e) {
					Logger.logNtrace("Error Requesting Basic License for product " + pi.getId(), e );
				} catch (ITLMException e) {
					Logger.logNtrace("ITLM internal error while requesting license key for product " + pi.getId(), e );
				}
			}
				
		}
	}
	
	
	/**
	 * Description: method to parse plugin for license extensions with licensing information in the license extension point.
	 * 
	 * @return the list of valid product information entries
	 */
	private List getProductInformationExtensions()
	{
		
		// Reads every contribution to this plug-in's productInformation extension point and builds
		// only well-formed entries into a new list.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(ItlmPlugin.EXT_POINT_PRODUCT_INFORMATION);
		IExtension[] ext = extensionPoint.getExtensions();
		List result = new ArrayList();
		
		if(Logger.isTracing(Logger.DEBUG_METHODS)) {
			if (ext.length > 0)
				Logger.logNtrace("[ITLM] Reading productInformation extensions");
			else
				Logger.logNtrace("[ITLM] no productInformation extentsions found.");
			}
		 
		for (int i=0; i < ext.length; i++)
		{
			IConfigurationElement elements[] = ext[i].getConfigurationElements();
			for (int j=0; j < elements.length; j++) {
				// Only child elements named "product" are read; any other element in the extension
				// is ignored.
				if(elements[j].getName().compareTo("product") == 0)
				 {					
					// The id is not checked here; it is used only as a label in log messages and
					// error texts.
					String id = elements[j].getAttribute("id");
					ProductInformation pi = new ProductInformation(id);							
					String pubid = elements[j].getAttribute("publisherid");
					String pid = elements[j].getAttribute("productid");
					String vid = elements[j].getAttribute("versionid");
					String fid = elements[j].getAttribute("featureid");

					
											
					if(Logger.isTracing(Logger.DEBUG_METHODS)) {
						Logger.logNtrace("  [ITLMinfo] plugin-> " + ext[i].getContributor().getName());
						Logger.logNtrace("     id [" + id + "]");
						Logger.logNtrace("     product id [" + pid + "]");
						Logger.logNtrace("     version id [" + vid + "]");
						Logger.logNtrace("     feature id [" + fid + "]");
						Logger.logNtrace("     publisher id [" + pubid + "]");
					}
					
					// The setters run in order: publisher, product, version, feature. The first
					// one that throws skips the rest and the add. For example, a productid that
					// converts to 7 bytes raises IndexOutOfBoundsException, the contributor name
					// is logged and the entry is dropped, so the result only holds entries with
					// all ids valid.
					try {
						pi.setPublisherid(pubid);
						pi.setProductid(pid);
						pi.setVersionid(vid);
						pi.setFeatureid(fid);
						result.add(pi);
					}catch (IndexOutOfBoundsException e) {
						Logger.logNtrace("Invalid productInformation Extension defined in: " + ext[i].getContributor().getName(), e);
					}catch (IllegalArgumentException e) {
						Logger.logNtrace("Invalid productInformation Extension defined in : " + ext[i].getContributor().getName(), e);
					}											
					
				}
			}
		}
		
		return result;
	}

	
	/**
	 * Called from ItlmPlugin.stop. The null check covers the case where requestLicenses failed
	 * before the list was built.
	 */
	public static void releaseLicenses() {
		if (piList != null) {
	
			Iterator iter = piList.iterator();
			while (iter.hasNext()) {
				ProductInformation pi = (ProductInformation)iter.next();
				if (Logger.isTracing(Logger.DEBUG_METHODS)) {
					Logger.logNtrace("Releasing ITLM license key for id : " + pi.getId());	
				}
				// Any exception here is swallowed and only traced when exception tracing is on, so
				// one failed release does not stop the remaining entries from being released.
				try {
					(pi.getLicense()).release();
				} catch (Exception e) {
					if (Logger.isTracing(Logger.DEBUG_EXCEPTIONS)) {
						Logger.logNtrace("Error while release ITLM license", e);
					}
				}
			}
			
		}
	}
	
}
