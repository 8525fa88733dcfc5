package com.ibm.cic.common.eclipseAdapterData;

import com.ibm.cic.common.eclipseAdapterData.internal.IXMLConstants;

/**
 * A setvm element: the location of the VM the configuration is to run with (-vm in eclipse.ini).
 */
public class EclipseSetVirtualMachineData extends IEclipseData {

	private final String location;

	public EclipseSetVirtualMachineData(String location) {
		this.location = location;
	}

	public static String getKind() {
		return IXMLConstants.SET_VM_ELEMENT_NAME;
	}

	public String getLocation() {
		return location;
	}

	public String getElementName() {
		return EclipseSetVirtualMachineData.getKind();
	}

	protected String[] getAttrNameValuePairs() {
		return new String[] { IXMLConstants.SET_VM_LOCATION_ATTRIBUTE, location };
	}
}
