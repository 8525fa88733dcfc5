package com.ibm.cic.common.nativeAdapterData.solaris;

import com.ibm.cic.common.commonNativeAdapterData.CommonDesktopEntyNativeData;
import com.ibm.cic.common.nativeAdapterData.solaris.internal.IXMLConstants;

/**
 * Base class for Solaris native desktop icon data; exposes the XML constants
 * used by the Solaris native adapter data.
 */
public abstract class INativeSolarisData extends CommonDesktopEntyNativeData implements IXMLConstants {
	// Intentional blank.
}
