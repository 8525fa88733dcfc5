package com.ibm.cic.common.p2EclipseAdapterData;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

/**
 * Base of the elements of the p2Eclipse adapter data (p2Unit, sizeInfo).
 */
public abstract class IP2EclipseData extends CommonAdapterData {
}
