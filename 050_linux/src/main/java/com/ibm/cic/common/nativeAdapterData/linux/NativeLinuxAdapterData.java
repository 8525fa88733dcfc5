package com.ibm.cic.common.nativeAdapterData.linux;

import com.ibm.cic.common.nativeAdapterData.NativeAdapterData;

/**
 * Native adapter data of Linux installable units: the common native data plus the Linux
 * desktop icons.
 */
public class NativeLinuxAdapterData extends NativeAdapterData {
}
