package com.ibm.cic.common.commonNativeAdapterData;

/**
 * Text is never null. Null input becomes "" or is ignored.
 */
public class ArgCommonNativeData extends ICommonNativeData {

	private String argText = ""; //$NON-NLS-1$

	/**
	 * @return Returns the argText.
	 */
	public String getArgText() {
		return argText;
	}

	/**
	 * @param argText The argText to set.
	 */
	public void setArgText(String argText) {
		this.argText = argText == null ? "" : argText; //$NON-NLS-1$
	}

	public void addArgText(String newArgText) {
		if (newArgText == null)
			return;
		// Appends to the existing text rather than replacing it.
		this.argText = new StringBuffer(argText).append(newArgText).toString();
	}

	protected String getElementName() {
		return "arg"; //$NON-NLS-1$
	}

	protected String getElementText() {
		return getArgText();
	}

}
