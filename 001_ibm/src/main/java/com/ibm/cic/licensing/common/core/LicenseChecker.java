package com.ibm.cic.licensing.common.core;

import com.ibm.cic.common.core.utils.XMLUtil;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.Logger;
import com.ibm.cic.licensing.common.util.ProductInformation;

import java.io.File;

import org.eclipse.osgi.util.NLS;

/**
 * Runs the license check of a product through the provider of its license type, checks the
 * license directory, and builds the license message shown to users.
 */
public class LicenseChecker {

	/**
	 * Checks the license status of the product with the provider of its license type. A product
	 * whose type no provider handles is not licensed.
	 */
	public static LicenseStatus checkStatus(ProductInformation pi) {
		ILicenseCheckProvider provider = LicenseCheckerFactory.getLicenseChecker(pi.getLicenseType());
		if (provider != null) {
			return provider.checkStatus(pi);
		}
		String msg = NLS.bind(Messages.No_License_Provider, pi.getLicenseType(), pi.getProductName());
		LicenseStatus status = new LicenseStatus(2, msg, new Exception(msg));
		status.setOfferingName(pi.getProductName());
		status.setOfferingVersion(pi.getDisplayVersion());
		status.setLocalizedLicenseType(Messages.LicenseType_Unknown);
		status.setLocalizedStatusString(Messages.Key_Not_Available);
		pi.setLicenseStatus(status);
		return status;
	}

	/**
	 * Checks that everyone who manages licenses can use the run time license directory: returns
	 * the problem as a message, or null when the directory can be read and written (or does not
	 * exist yet).
	 */
	public static String checkLicenseDirAclMsg() {
		File dir = LicUserUtils.getRuntimeLumNodeLockFile().removeLastSegments(1).toFile();
		if (!dir.exists()) {
			return null;
		}
		if (!dir.isDirectory() || !dir.canRead() || !dir.canWrite()) {
			String msg = NLS.bind(Messages.LicenseDir_Access_Denied, dir.getAbsolutePath());
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				Logger.trace(msg);
			}
			return msg;
		}
		return null;
	}

	/**
	 * The license message as form text: the given message (else the general one) and, when a
	 * purchase URL is known, a link to it.
	 */
	public static String getLicenseMessageFormText(String message, String purchaseUrl) {
		StringBuffer sb = new StringBuffer("<form><p>"); //$NON-NLS-1$
		sb.append(escape(message != null ? message : Messages.License_Required));
		sb.append("</p>"); //$NON-NLS-1$
		if (purchaseUrl != null && purchaseUrl.length() > 0) {
			sb.append("<p><a href=\"").append(escape(purchaseUrl)).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(escape(Messages.License_Purchase_Link)).append("</a></p>"); //$NON-NLS-1$
		}
		sb.append("</form>"); //$NON-NLS-1$
		return sb.toString();
	}

	private static String escape(String text) {
		return XMLUtil.escape(text, false);
	}
}
