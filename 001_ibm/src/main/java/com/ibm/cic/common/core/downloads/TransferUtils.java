package com.ibm.cic.common.core.downloads;

/**
 * The download helpers of {@link com.ibm.cic.common.core.internal.downloads.TransferUtils},
 * under the name the callers outside the core import.
 */
public class TransferUtils extends com.ibm.cic.common.core.internal.downloads.TransferUtils {
}
