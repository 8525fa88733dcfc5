/*
 * Describes a line element whose text is lineText, which is never null. It starts empty,
 * setLineText turns null into an empty string, and addLineText ignores null and otherwise appends.
 * So setLineText(null) followed by addLineText("ab") gives "ab".
 */
package com.ibm.cic.common.nativeAdapterData;

public class LineNativeData extends INativeData {

	private String lineText = ""; //$NON-NLS-1$


	/**
	 * @return the lineText
	 */
	public String getLineText() {
		return lineText;
	}


	/**
	 * @param lineText the lineText to set
	 */
	public void setLineText(String lineText) {
		this.lineText = (lineText == null ? "" : lineText); //$NON-NLS-1$
	}
	
	public void addLineText(String newLineText){
		if (newLineText == null) {
			return;
		}
		this.lineText += newLineText;
	}


	protected String getElementName() {
		return "line"; //$NON-NLS-1$
	}


	protected String getElementText() {
		return getLineText();
	}
}
