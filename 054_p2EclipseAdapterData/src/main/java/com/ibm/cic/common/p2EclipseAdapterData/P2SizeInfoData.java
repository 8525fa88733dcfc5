/*
 * Wraps an install-size record as a sizeInfo element whose only attribute is installSize, written
 * as a decimal long. The size is read from the wrapped record on each call, so the output reflects
 * its current value.
 */
package com.ibm.cic.common.p2EclipseAdapterData;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IInstallSizeInfo;

public class P2SizeInfoData extends IP2EclipseData implements IP2SizeInfoData {

	private final IInstallSizeInfo installSizeInfo;
	
	public P2SizeInfoData(IInstallSizeInfo installSizeInfo) {
		this.installSizeInfo = installSizeInfo;
	}

	public String getElementName() {
		return "sizeInfo"; //$NON-NLS-1$
	}

	protected CommonAdapterData.NameValuePairs getAttrNameValuePairs() {
		return new CommonAdapterData.NameValuePairs("installSize", Long.toString(getInstallSize())); //$NON-NLS-1$
	}

	public long getInstallSize() {
		return installSizeInfo.getInstallSize();
	}
}
