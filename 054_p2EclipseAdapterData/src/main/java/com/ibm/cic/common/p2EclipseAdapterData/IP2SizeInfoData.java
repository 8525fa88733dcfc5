package com.ibm.cic.common.p2EclipseAdapterData;

/**
 * A sizeInfo element of the p2Eclipse adapter data.
 */
public interface IP2SizeInfoData {

	long getInstallSize();
}
