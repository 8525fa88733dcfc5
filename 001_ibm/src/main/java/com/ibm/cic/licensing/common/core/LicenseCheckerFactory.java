package com.ibm.cic.licensing.common.core;

import com.ibm.cic.licensing.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out the license check provider for a license type: the first of the known providers
 * that can handle the type. The providers are created once, on first use.
 */
public class LicenseCheckerFactory {

	/** The license check providers of the program: node-locked and floating. */
	private static final String[] PROVIDER_CLASSES = {
			"com.ibm.cic.licensing.lum.LUMCheck", //$NON-NLS-1$
			"com.ibm.cic.licensing.flexlm.FlexCheck" //$NON-NLS-1$
	};

	private static List providers = null;

	/** The provider for the license type, or null when none handles it. */
	public static synchronized ILicenseCheckProvider getLicenseChecker(String lictype) {
		if (providers == null) {
			providers = createProviders();
		}
		for (int i = 0; i < providers.size(); i++) {
			ILicenseCheckProvider provider = (ILicenseCheckProvider) providers.get(i);
			if (provider.canHandle(lictype)) {
				return provider;
			}
		}
		Logger.logNtrace(Logger.WARNING, "No license check provider for license type " + lictype); //$NON-NLS-1$
		return null;
	}

	private static List createProviders() {
		List result = new ArrayList();
		for (int i = 0; i < PROVIDER_CLASSES.length; i++) {
			try {
				Class c = Class.forName(PROVIDER_CLASSES[i]);
				result.add(c.getDeclaredConstructor().newInstance());
			} catch (Exception e) {
				Logger.logNtrace("Cannot create license check provider " + PROVIDER_CLASSES[i], e); //$NON-NLS-1$
			} catch (LinkageError e) {
				Logger.logNtrace(Logger.ERROR, "Cannot load license check provider " + PROVIDER_CLASSES[i], e); //$NON-NLS-1$
			}
		}
		return result;
	}
}
