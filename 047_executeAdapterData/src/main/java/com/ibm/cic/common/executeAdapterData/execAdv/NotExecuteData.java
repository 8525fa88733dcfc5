/*
 * Holds the single operand of a "not" element; addChild sets it, so a later call replaces the
 * earlier child.
 */
package com.ibm.cic.common.executeAdapterData.execAdv;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.executeAdapterData.IExecuteData;

public class NotExecuteData extends IExecuteData {
	private IExecuteData condition;
	
	public IExecuteData getCondition(){
		return this.condition;
	}

	/**
	 * A child that is not an IExecuteData throws ClassCastException here, and nothing is stored.
	 */
	public void addChild(ICommonNativeData child) {
		this.condition = (IExecuteData)child;
	}

	public CommonAdapterData[] getChildren() {
		return (CommonAdapterData[]) (Object) new ICommonNativeData[]{getCondition()};
	}

	public String getElementName() {
		return "not";
	}

}
