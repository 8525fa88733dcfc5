/*
 * Describes directory creation as an element named "mkdir", keeping the directory in a wrapped
 * MkdirCommonData that getDir reads through.
 */
package com.ibm.cic.common.commonNativeAdapterData.fileUtils;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;
import com.ibm.cic.common.core.model.adapterdata.IMkDirCommonData;
import com.ibm.cic.common.core.model.adapterdata.MkdirCommonData;

public class MkdirCommonNativeData extends ICommonNativeData
								 implements IMkDirCommonData {

	MkdirCommonData data;

	public MkdirCommonNativeData(String dir) {
		data= new MkdirCommonData(dir);
	}
	
	public String getDir() {
		return data.getDir();
	}
	
	public MkdirCommonData getData() {
		return data;
	}

	protected String getElementName() {
		return "mkdir"; //$NON-NLS-1$
	}

	protected String[] getAttrNameValuePairs() {
		// There is no null check here, so the result always has exactly two entries, "dir" and the
		// directory.
		return new String[] { "dir", data.getDir() }; //$NON-NLS-1$
	}

}
