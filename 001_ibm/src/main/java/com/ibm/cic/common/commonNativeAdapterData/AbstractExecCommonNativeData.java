/*
 * Base data for native-adapter elements that execute something. It holds an approximate duration
 * in seconds clamped to 1..86399, a description, and an ordered list of argument children.
 * Subclasses add their own attribute pairs through addAttrNameValuePairs, and
 * getAttrNameValuePairs appends approximateTime and description after them as a flat name, value,
 * name, value list.
 */
package com.ibm.cic.common.commonNativeAdapterData;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExecCommonNativeData extends ICommonNativeData {

	private int approximateTime;
	private String description;
	private List arguments;

	public AbstractExecCommonNativeData(int approximateTime, String description) {
		super();
		this.arguments = new ArrayList();
		setApproximateTime(approximateTime);
		this.description = description;
	}

	/**
	 * @return Returns the approximateTime.
	 */
	public int getApproximateTime() {
		return approximateTime;
	}

	/**
	 * @param approximateTime The approximateTime to set.
	 */
	public void setApproximateTime(int approximateTime) {
		// With SECONDS_PER_DAY at 86400, an input of 0 or -5 becomes 1, and 90000 becomes 86399.
		if (approximateTime <= 0)
			this.approximateTime = 1;
		else if (approximateTime >= CommonNativeAdapterUtils.SECONDS_PER_DAY)
			this.approximateTime = CommonNativeAdapterUtils.SECONDS_PER_DAY - 1;
		else
			this.approximateTime = approximateTime;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return Returns the arguments.
	 */
	public ArgCommonNativeData[] getArguments() {
		// Returns a new array in insertion order on each call.
		return (ArgCommonNativeData[]) arguments.toArray(new ArgCommonNativeData[arguments.size()]);
	}

	/**
	 * @param arg The argument to add.
	 */
	public void addArgument(ArgCommonNativeData arg) {
		arguments.add(arg);
	}

	public CommonAdapterData[] getChildren() {
		return getArguments();
	}

	public void addChild(ICommonNativeData child) {
		// A child that is not an ArgCommonNativeData throws ClassCastException.
		addArgument((ArgCommonNativeData) child);
	}

	protected String[] getAttrNameValuePairs() {
		List list = new ArrayList();
		addAttrNameValuePairs(list);
		// 1 is the floor value, so it is left out. 3725 is written as "1:02:05" and 90 as "1:30".
		if (approximateTime != 1) {
			addPair(list, "approximateTime", CommonNativeAdapterUtils.toTimeString(approximateTime)); //$NON-NLS-1$
		}
		addPair(list, "description", description); //$NON-NLS-1$
		return (String[]) list.toArray(new String[list.size()]);
	}

	protected abstract void addAttrNameValuePairs(List list);

	/**
	 * A null value drops both the name and the value, so the list stays in pairs.
	 */
	protected void addPair(List list, String name, String value) {
		if (value != null) {
			list.add(name);
			list.add(value);
		}
	}
}
