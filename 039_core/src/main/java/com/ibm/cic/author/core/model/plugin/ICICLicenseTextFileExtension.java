package com.ibm.cic.author.core.model.plugin;

import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * Element and attribute names for the licenseText extension. A binding's licenseId should match
 * the licenseId of a license element added through setLicenseFileInfo.
 */
public interface ICICLicenseTextFileExtension {

	public static final String ELEMENT_LICENSE = "license"; //$NON-NLS-1$
	public static final String ELEMENT_OFFER_BINDING = "licenseOfferingBinding"; //$NON-NLS-1$
	/**
	 * Written as the point attribute of the extension element.
	 */
	public static final String POINT_ID = "com.ibm.cic.common.core.licenseText"; //$NON-NLS-1$

	public static final String ATTR_FILE = "file"; //$NON-NLS-1$
	public static final String ATTR_LICENSE_ID = "licenseId"; //$NON-NLS-1$
	public static final String ATTR_GROUPING = "grouping"; //$NON-NLS-1$
	public static final String ATTR_LABEL = "label"; //$NON-NLS-1$
	public static final String ATTR_OFF_ID = "offeringId"; //$NON-NLS-1$
	public static final String ATTR_OFF_VER = "offeringVersion"; //$NON-NLS-1$
	public static final String ATTR_PRIMARY = "primary"; //$NON-NLS-1$

	/**
	 * @param filePath
	 * @param licId
	 */
	public abstract void setLicenseFileInfo(String filePath, String licId);

	/**
	 * @param licenseId - referencing licenseId as defined in setLicenseFileInfo()
	 * @param offeringId
	 * @param offeringName
	 * @param tolerance
	 */
	public abstract void setOfferingBindingInfo(String licenseId, String offeringId, String offeringName, VersionRange tolerance);

}
