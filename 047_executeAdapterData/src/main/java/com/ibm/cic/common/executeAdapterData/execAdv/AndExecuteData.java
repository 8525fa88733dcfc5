/*
 * Gathers child execute conditions, in the order added, as the operands of an "and" element;
 * getConditions and getChildren copy the list into a new array on each call.
 */
package com.ibm.cic.common.executeAdapterData.execAdv;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.executeAdapterData.IExecuteData;

import java.util.ArrayList;
import java.util.List;

public class AndExecuteData extends IExecuteData {

	private final List conditions;
	
	public AndExecuteData(){
		this.conditions = new ArrayList();
	}
	
	public IExecuteData[] getConditions(){
		return (IExecuteData[])this.conditions.toArray(new IExecuteData[0]);
	}
	
	/**
	 * Any child that is not an IExecuteData makes getConditions throw ArrayStoreException.
	 */
	public void addChild(ICommonNativeData child) {
		this.conditions.add(child);
	}

	public CommonAdapterData[] getChildren() {
		return (CommonAdapterData[]) (Object) getConditions();
	}

	public String getElementName() {
		return "and";
	}

}
