package com.ibm.cic.common.nativeAdapterData.solaris;

import com.ibm.cic.common.commonNativeAdapterData.ICommonTopAdapterData;

/**
 * This class implements the native adapter data blob for Solaris artifacts.
 */
public class NativeSolarisAdapterData extends ICommonTopAdapterData {
	// Intentional blank.
}
