package com.ibm.cic.common.p2EclipseAdapterData.internal;

/**
 * XML names of the p2Eclipse adapter data; it adds none to the common ones.
 */
public interface IXMLConstants extends com.ibm.cic.common.core.model.adapterdata.IXMLConstants {
}
