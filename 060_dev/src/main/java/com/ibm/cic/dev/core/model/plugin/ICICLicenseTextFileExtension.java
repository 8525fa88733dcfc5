/*
 * Names the extension point id, element tags and attributes used for license text contributions,
 * along with the two calls that add a license file entry or an offering binding. Implementations
 * append one element per call, and these constants fix the names written into plugin.xml.
 */
package com.ibm.cic.dev.core.model.plugin;

import org.eclipse.osgi.service.resolver.VersionRange;

public interface ICICLicenseTextFileExtension {

	public static final String ELEMENT_LICENSE = "license"; //$NON-NLS-1$
	
	public static final String ELEMENT_OFFER_BINDING = "licenseOfferingBinding"; //$NON-NLS-1$
	
	/**
	 * Used as the point attribute value of the extension element that holds the license entries.
	 */
	public static final String POINT_ID = "com.ibm.cic.common.core.licenseText"; //$NON-NLS-1$
	
	public static final String ATTR_FILE = "file"; //$NON-NLS-1$
	
	public static final String ATTR_LICENSE_ID = "licenseId"; //$NON-NLS-1$
	
	public static final String ATTR_GROUPING = "grouping"; //$NON-NLS-1$
	
	public static final String ATTR_LABEL = "label"; //$NON-NLS-1$
	
	public static final String ATTR_OFF_ID = "offeringId"; //$NON-NLS-1$
	
	public static final String ATTR_OFF_VER = "offeringVersion"; //$NON-NLS-1$
	
	public static final String ATTR_PRIMARY = "primary"; //$NON-NLS-1$
	
	public void setLicenseFileInfo(String filePath, String licId);
	
	public void setOfferingBindingInfo(String licenseId, String offeringId, String offeringName, VersionRange tolerance);
	
}
