package com.ibm.cic.licensing.common.core;

import com.ibm.cic.licensing.common.util.LicenseInfoData;
import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.Logger;
import com.ibm.cic.licensing.common.util.ProductInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

/**
 * Scans the extension registry for the products whose licenses are checked (extension point
 * productInformation, element product) and keeps their license status.
 */
public class RegScanner {

	public static final String EXT_POINT_PRODUCT_INFORMATION = Logger.PLUGIN_ID + ".productInformation"; //$NON-NLS-1$

	private static final String PRODUCT_ELEMENT = "product"; //$NON-NLS-1$

	private static List piList = null;

	/** The products declared in the registry, read on first use. */
	public static synchronized List getPiList() {
		if (piList == null) {
			piList = scan();
		}
		return piList;
	}

	private static List scan() {
		List result = new ArrayList();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry == null ? null : registry.getExtensionPoint(EXT_POINT_PRODUCT_INFORMATION);
		if (point == null) {
			return result;
		}
		IConfigurationElement[] elements = point.getConfigurationElements();
		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement e = elements[i];
			if (!PRODUCT_ELEMENT.equals(e.getName())) {
				continue;
			}
			try {
				ProductInformation pi = new ProductInformation(e.getAttribute("id"), e.getAttribute("name"), //$NON-NLS-1$ //$NON-NLS-2$
						Version.parseVersion(e.getAttribute("version"))); //$NON-NLS-1$
				pi.setDisplayVersion(e.getAttribute("displayVersion")); //$NON-NLS-1$
				pi.setLicenseType(e.getAttribute("licenseType")); //$NON-NLS-1$
				pi.setLumProductId(e.getAttribute("lumProductId")); //$NON-NLS-1$
				pi.setLumVersionId(e.getAttribute("lumVersionId")); //$NON-NLS-1$
				pi.setFlexFeatureId(e.getAttribute("flexFeatureId")); //$NON-NLS-1$
				pi.setFlexVersionId(e.getAttribute("flexVersionId")); //$NON-NLS-1$
				pi.setPurchaseUrl(e.getAttribute("purchaseUrl")); //$NON-NLS-1$
				pi.setTryAndBuy(Boolean.valueOf(e.getAttribute("tryAndBuy")).booleanValue()); //$NON-NLS-1$
				pi.setParentId(e.getAttribute("parent")); //$NON-NLS-1$
				result.add(pi);
			} catch (IllegalArgumentException ex) {
				Logger.logNtrace("Invalid product information in " + e.getContributor().getName(), ex); //$NON-NLS-1$
			}
		}
		return result;
	}

	/** Checks the license status of every product again. */
	public static synchronized void refreshLicenseStatus() {
		List pis = getPiList();
		for (int i = 0; i < pis.size(); i++) {
			LicenseChecker.checkStatus((ProductInformation) pis.get(i));
		}
	}

	private static void checkUnchecked() {
		List pis = getPiList();
		for (int i = 0; i < pis.size(); i++) {
			ProductInformation pi = (ProductInformation) pis.get(i);
			if (pi.getLicenseStatus() == null) {
				LicenseChecker.checkStatus(pi);
			}
		}
	}

	/**
	 * The license state of the products as shown to users: one root per product, a product
	 * naming a parent product hangs under it.
	 */
	public static synchronized LicenseInfoData[] getLicInfoData() {
		checkUnchecked();
		List pis = getPiList();
		Map byId = new HashMap();
		LicenseInfoData[] all = new LicenseInfoData[pis.size()];
		for (int i = 0; i < pis.size(); i++) {
			ProductInformation pi = (ProductInformation) pis.get(i);
			all[i] = new LicenseInfoData(pi);
			byId.put(pi.getProductId(), all[i]);
		}
		List roots = new ArrayList();
		for (int i = 0; i < pis.size(); i++) {
			String parentId = ((ProductInformation) pis.get(i)).getParentId();
			LicenseInfoData parent = parentId == null ? null : (LicenseInfoData) byId.get(parentId);
			if (parent != null && parent != all[i]) {
				parent.addSubLicenseInfoData(all[i]);
			} else {
				roots.add(all[i]);
			}
		}
		return (LicenseInfoData[]) roots.toArray(new LicenseInfoData[roots.size()]);
	}

	/** Whether a license is available for every product (status available, expiring or disconnected). */
	public static synchronized boolean isEverythingLicensed() {
		checkUnchecked();
		List pis = getPiList();
		for (int i = 0; i < pis.size(); i++) {
			LicenseStatus status = ((ProductInformation) pis.get(i)).getLicenseStatus();
			int code = status.getStatusCode();
			if (code != 0 && code != 1 && code != 4) {
				return false;
			}
		}
		return true;
	}

	/** Nothing in this program suppresses the license checks: they stay in force. */
	public static boolean areLicenseChecksSuppressed() {
		return false;
	}
}
