package com.ibm.cic.common.commonNativeAdapterData;

/**
 * A file path, written as the element text of a file element inside chmod. The text is never
 * null.
 */
public class FileCommonNativeData extends ICommonNativeData {

	private String fileText = ""; //$NON-NLS-1$

	public String getFileText() {
		return fileText;
	}

	public void setFileText(String fileText) {
		this.fileText = fileText == null ? "" : fileText; //$NON-NLS-1$
	}

	public void addFileText(String newFileText) {
		if (newFileText == null)
			return;
		this.fileText = new StringBuffer(fileText).append(newFileText).toString();
	}

	protected String getElementName() {
		return FILE_ELEMENT_NAME;
	}

	protected String getElementText() {
		return getFileText();
	}
}
