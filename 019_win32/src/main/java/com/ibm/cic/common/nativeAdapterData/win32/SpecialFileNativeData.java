package com.ibm.cic.common.nativeAdapterData.win32;

import com.ibm.cic.common.nativeAdapterData.INativeData;

/**
 * Data for a specialFile element: a file and the kinds of special handling it needs.
 */
public class SpecialFileNativeData extends INativeData {

	private String path;

	private String[] types;

	public SpecialFileNativeData(String path, String[] types) {
		this.path = path;
		this.types = types == null ? new String[0] : types;
	}

	public String getPath() {
		return path;
	}

	public String[] getTypes() {
		return types;
	}

	protected String getElementName() {
		return "specialFile"; //$NON-NLS-1$
	}

	protected String[] getAttrNameValuePairs() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(types[i]);
		}
		return pairs(new String[] { "path", path, "types", sb.toString() }); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
