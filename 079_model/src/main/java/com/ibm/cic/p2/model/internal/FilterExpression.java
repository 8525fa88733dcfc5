/*
 * A leaf of a parsed filter tree holding one attribute comparison, with name, value and comparator
 * set once at construction.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.p2.model.IFilterNode;

public class FilterExpression extends FilterNode implements IFilterNode.IFilterExpression {

	private final String fName;
	private final String fValue;
	private final byte fComp;

	public FilterExpression(String name, String value, byte comp) {
		fName = name;
		fValue = value;
		fComp = comp;
	}

	/**
	 * Visitors check this type to tell a comparison from an operator.
	 */
	public byte getType() {
		return TYPE_EXPRESSION;
	}

	public String getName() {
		return fName;
	}

	public String getValue() {
		return fValue;
	}

	public byte getComparator() {
		return fComp;
	}
}
