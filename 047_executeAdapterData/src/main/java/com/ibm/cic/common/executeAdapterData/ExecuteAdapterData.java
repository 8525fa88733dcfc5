/*
 * Declares an empty subclass of ICommonTopAdapterData that adds no fields or behaviour of its own.
 */
package com.ibm.cic.common.executeAdapterData;

import com.ibm.cic.common.commonNativeAdapterData.ICommonTopAdapterData;

public class ExecuteAdapterData extends ICommonTopAdapterData {

}
