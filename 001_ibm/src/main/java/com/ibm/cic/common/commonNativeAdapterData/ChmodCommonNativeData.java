package com.ibm.cic.common.commonNativeAdapterData;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

import java.util.ArrayList;
import java.util.List;

/**
 * Data for a chmod element: the permission to set, whether directories are changed with their
 * contents, and the files, as file children.
 */
public class ChmodCommonNativeData extends ICommonNativeData {

	private String perm;

	private boolean recursive;

	private List files = new ArrayList();

	public ChmodCommonNativeData(String perm, boolean recursive) {
		this.perm = perm;
		this.recursive = recursive;
	}

	public String getPerm() {
		return perm;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void addFile(FileCommonNativeData file) {
		files.add(file);
	}

	public FileCommonNativeData[] getFiles() {
		return (FileCommonNativeData[]) files.toArray(new FileCommonNativeData[files.size()]);
	}

	/**
	 * Throws ClassCastException for a child that is not a FileCommonNativeData.
	 */
	public void addChild(ICommonNativeData child) {
		addFile((FileCommonNativeData) child);
	}

	public CommonAdapterData[] getChildren() {
		return getFiles();
	}

	protected String getElementName() {
		return CHMOD_ELEMENT_NAME;
	}

	protected String[] getAttrNameValuePairs() {
		return new String[] { CHMOD_PERM_NAME, perm, CHMOD_RECURSIVE_NAME, String.valueOf(recursive) };
	}
}
