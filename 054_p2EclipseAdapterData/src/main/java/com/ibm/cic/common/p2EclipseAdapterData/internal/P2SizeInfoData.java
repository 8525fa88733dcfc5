/*
 * Wraps an IInstallSizeInfo and exposes its install size as the single installSize attribute of a
 * "sizeInfo" element. The size is read from the wrapped object on each call rather than cached.
 */
package com.ibm.cic.common.p2EclipseAdapterData.internal;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IInstallSizeInfo;
import com.ibm.cic.common.p2EclipseAdapterData.IP2EclipseData;
import com.ibm.cic.common.p2EclipseAdapterData.IP2SizeInfoData;

public class P2SizeInfoData extends IP2EclipseData implements IP2SizeInfoData {

	private final IInstallSizeInfo installSizeInfo;

	public P2SizeInfoData(IInstallSizeInfo installSizeInfo) {
		this.installSizeInfo = installSizeInfo;
	}

	public long getInstallSize() {
		return installSizeInfo.getInstallSize();
	}

	protected CommonAdapterData.NameValuePairs getAttrNameValuePairs() {
		// Unlike P2ReferenceData, there is no unset check here, so every value, Long.MIN_VALUE
		// included, is written as its decimal text.
		return new CommonAdapterData.NameValuePairs("installSize", Long.toString(getInstallSize()));
	}

	public String getElementName() {
		return "sizeInfo";
	}

}
