package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IOfferingOrFix;

/**
 * Tells whether a package is listed by its repository without being available to the user (a package the user is
 * not entitled to): the repository marks it with the property {@link #UNAVAILABLE}.
 */
public class UnavailableUtils {

	/** the property of a package that its repository lists but does not serve to the user */
	public static final String UNAVAILABLE = "unavailable"; //$NON-NLS-1$

	public static boolean isUnavailable(IOfferingOrFix offeringOrFix) {
		return offeringOrFix != null && Boolean.valueOf(offeringOrFix.getProperty(UNAVAILABLE)).booleanValue();
	}
}
