package com.ibm.cic.common.p2EclipseAdapterData;

/**
 * Adapter data of units of the p2Eclipse adapter.
 */
public interface IP2EclipseAdapterData {

	IP2ReferenceData[] getP2References();
}
