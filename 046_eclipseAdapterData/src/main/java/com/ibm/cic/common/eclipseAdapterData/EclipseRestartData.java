package com.ibm.cic.common.eclipseAdapterData;

import com.ibm.cic.common.eclipseAdapterData.internal.IXMLConstants;

/**
 * A restart element: the configuration is to be restarted once it has been changed.
 */
public class EclipseRestartData extends IEclipseData {

	public static String getKind() {
		return IXMLConstants.RESTART_ELEMENT_NAME;
	}

	public String getElementName() {
		return EclipseRestartData.getKind();
	}
}
