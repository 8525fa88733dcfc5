/*
 * An operator node whose operands are added as children through addChild; its operator code is
 * fixed at construction.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.p2.model.IFilterNode;

public class FilterOperator extends FilterNode implements IFilterNode.IFilterOperator {

	private final byte fOperator;

	public FilterOperator(byte operator) {
		fOperator = operator;
	}

	public byte getType() {
		return TYPE_OPERATOR;
	}

	public byte getOperator() {
		return fOperator;
	}
}
