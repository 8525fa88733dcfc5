package com.ibm.cic.common.eclipseAdapterData;

import com.ibm.cic.common.eclipseAdapterData.internal.IXMLConstants;

/**
 * One argument of a vmargs or programargs element; its text may arrive in several chunks.
 */
public class EclipseVMArgumentData extends IEclipseData {

	private final StringBuffer argument = new StringBuffer();

	public EclipseVMArgumentData() {
	}

	public EclipseVMArgumentData(String argument) {
		addArgText(argument);
	}

	public void addArgText(String text) {
		if (text != null)
			argument.append(text);
	}

	public String getArgument() {
		return argument.toString();
	}

	public String getElementName() {
		return IXMLConstants.VMARG_ELEMENT_NAME;
	}

	protected String getElementText() {
		return getArgument();
	}
}
