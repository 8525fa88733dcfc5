/*
 * Describes a file delete as an element named "delete" with attribute pairs for the file and
 * whether an emptied directory should also go. The constructor sets both fields through the
 * setters, and the pairs are rebuilt on each request.
 */
package com.ibm.cic.common.commonNativeAdapterData.fileUtils;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;

import java.util.ArrayList;
import java.util.List;

public class DeleteCommonNativeData extends ICommonNativeData {

	String file;
	boolean deleteDirIfEmpty;
	
	public DeleteCommonNativeData(String file, boolean deleteDirIfEmpty){
		setFile(file);
		setDeleteDirIfEmpty(deleteDirIfEmpty);
	}
	
	protected String getElementName() {
		return "delete"; //$NON-NLS-1$
	}

	protected String[] getAttrNameValuePairs() {
		List pairs = new ArrayList();
		addPair(pairs, "file", file); //$NON-NLS-1$
		// Unlike rename in the copy and move data, this flag is always written, as "true" or
		// "false".
		addPair(pairs, "deleteDirIfEmpty", String.valueOf(deleteDirIfEmpty)); //$NON-NLS-1$
		return (String[]) pairs.toArray(new String[pairs.size()]);
	}

	/**
	 * A null file omits its pair, so a null file with the flag false gives
	 * {"deleteDirIfEmpty","false"}.
	 */
	protected void addPair(List pairs, String name, String value) {
		if (value != null) {
			pairs.add(name);
			pairs.add(value);
		}
	}
	
	public boolean isDeleteDirIfEmpty() {
		return deleteDirIfEmpty;
	}

	public void setDeleteDirIfEmpty(boolean deleteDirIfEmpty) {
		this.deleteDirIfEmpty = deleteDirIfEmpty;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
	

}
