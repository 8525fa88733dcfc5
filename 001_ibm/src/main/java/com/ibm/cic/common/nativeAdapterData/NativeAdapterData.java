/*
 * Top-level adapter data whose only addition to ICommonTopAdapterData is the ID constant "native".
 */
package com.ibm.cic.common.nativeAdapterData;

import com.ibm.cic.common.commonNativeAdapterData.ICommonTopAdapterData;

public class NativeAdapterData extends ICommonTopAdapterData {

	public static final String ID = "native"; //$NON-NLS-1$

}
