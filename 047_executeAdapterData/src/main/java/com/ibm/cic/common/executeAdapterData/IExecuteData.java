package com.ibm.cic.common.executeAdapterData;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;

/**
 * Base of the conditions of an execAdv element (and, or, not, file), which nest in one another.
 */
public abstract class IExecuteData extends ICommonNativeData {

}
