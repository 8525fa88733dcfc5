package com.ibm.cic.licensing.common.core;

import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.ProductInformation;

import org.eclipse.core.runtime.IStatus;

/**
 * A license check of one kind ("LUM" node-locked, "FLEX" floating). Each call stores the
 * resulting status on the product information as well as returning it.
 */
public interface ILicenseCheckProvider {

	/** Whether this provider checks licenses of the given type. */
	public boolean canHandle(String lictype);

	/** Checks out the product's license and holds it until checkin. */
	public LicenseStatus checkout(ProductInformation pi);

	/** Releases the license checked out for the product. */
	public boolean checkin(ProductInformation pi);

	/** Checks whether a license for the product is available, without holding it. */
	public LicenseStatus checkStatus(ProductInformation pi);

	/** As checkStatus(pi), against the licenses under the given license directory. */
	public LicenseStatus checkStatus(ProductInformation pi, String licenseLocation);

	/** Tests the connection to a license server for the product; null where there is no server. */
	public IStatus testConnection(ProductInformation pi, String serverName, String portNum);
}
