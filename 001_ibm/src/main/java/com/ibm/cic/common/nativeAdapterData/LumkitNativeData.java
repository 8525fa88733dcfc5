package com.ibm.cic.common.nativeAdapterData;

/**
 * Data for a lumkit element: the path of the licence enrolment file that is enrolled after the
 * offering is installed.
 */
public class LumkitNativeData extends INativeData {

	private String ecfPath;

	public LumkitNativeData(String ecfPath) {
		this.ecfPath = ecfPath;
	}

	public String getEcfPath() {
		return ecfPath;
	}

	protected String getElementName() {
		return "lumkit"; //$NON-NLS-1$
	}

	protected String[] getAttrNameValuePairs() {
		return pairs(new String[] { "ecfPath", ecfPath }); //$NON-NLS-1$
	}
}
