/*
 * Plugin activator whose stop method, when the flex policy is on, checks in every registered
 * product and then rewrites the usage file. A product with a last-use time gets a new offering
 * entry holding a lastuse child, which replaces any old entry with the same id and version. Old
 * entries that were not replaced are carried over, and the new tree is written to the FlexCheck
 * usage path.
 */
package com.ibm.cic.licensing.flexlm;

import com.ibm.cic.licensing.common.core.RegScanner;
import com.ibm.cic.licensing.common.util.PolicyManager;
import com.ibm.cic.licensing.common.util.ProductInformation;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * The main plugin class to be used in the desktop.
 */
public class FlexlmPlugin extends Plugin {

	public static final String NAME = "com.ibm.cic.licensing.flexlm.FlexlmPlugin";	//$NON-NLS-1$
	
	// The shared instance.
	private static FlexlmPlugin plugin;
	
	/**
	 * The constructor.
	 */
	public FlexlmPlugin() {
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static FlexlmPlugin getDefault() {
		return plugin;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * We will update the flex usage time stamp for the just check back products
	 * and write out the file.
	 */
	public void stop(BundleContext context) throws Exception {
		
		if(PolicyManager.isFlexEnabled()){
			List pis = RegScanner.getPiList();

			FlexUsageData oldusagedata = FlexCheck.getFlexUsageData(); 
			FlexUsageData newusagedata = new FlexUsageData();

		
			for (Iterator iter = pis.iterator(); iter.hasNext();) {
				ProductInformation pi = (ProductInformation) iter.next();
				FlexCheck fc = new FlexCheck();
				// Check-in happens for every product, before the time stamp test, so products
				// without a time are still checked in.
				fc.checkin(pi);

				if (!needUpdateTS(pi)) {
					continue;
				}

				String id = pi.getProductId();
				Version version = pi.getProductVersion();
				FlexUsageData.OfferingTagData newofferingdata
				= new FlexUsageData.
				OfferingTagData(id, version);
				FlexUsageData.LastUseTagData lastuse = new FlexUsageData.LastUseTagData(
						pi.getFlexLastUsageTime());
				newofferingdata.addChild(lastuse);

				FlexUsageData.AbstractData[] dataarray = oldusagedata.getRoot()
				.getChildren();
				boolean matchfound = false;

				// Every old top-level child is cast to OfferingTagData. Removing from the old root
				// inside this loop works because getChildren returned a copy. If several old
				// entries match, addChild detaches the new entry each time, so it ends up in the
				// new root only once.
				for (int i = 0; i < dataarray.length; i++) {

					FlexUsageData.OfferingTagData oldofferingdata 
					= (FlexUsageData.OfferingTagData) dataarray[i];

					if (!oldofferingdata.getId().equals(newofferingdata.getId())) {
						continue;
					}

					if (!oldofferingdata.getVersion().equals(newofferingdata.getVersion())) {
						continue;
					}

					matchfound = true;
					newusagedata.getRoot().addChild(newofferingdata);
					oldusagedata.getRoot().removeChild(oldofferingdata);
				}

				if (!matchfound) {
					newusagedata.getRoot().addChild(newofferingdata);
				}
			}


			// addChild takes each remaining entry out of the old root, so these nodes move rather
			// than being shared.
			FlexUsageData.AbstractData[] dataarray = oldusagedata.getRoot().getChildren();
			
			if (dataarray.length > 0) {
				for (int i = 0; i < dataarray.length; i++) {
					newusagedata.getRoot().addChild(dataarray[i]);
				}
			}

			File file = new File(FlexCheck.getFlexUsageDataPath());
			if(file.getParentFile() != null && !file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			FlexUsageDataWriter.write(file, newusagedata);
		}
		super.stop(context);
		plugin = null;
	}

	private boolean needUpdateTS(ProductInformation pi) {

		// True only when a last-use time is present; a null time means the product's entry is left
		// as it was.
		if (pi.getFlexLastUsageTime() != null) {
			return true;
		}

		return false;
	}
}
