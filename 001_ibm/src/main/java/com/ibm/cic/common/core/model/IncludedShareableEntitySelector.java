package com.ibm.cic.common.core.model;

/**
 * A selector of an included shareable entity: the selector id is selected in the included entity
 * when the expression, evaluated in the including entity, holds.
 */
public class IncludedShareableEntitySelector implements ISelectionExpressionContainer {

	private IIdentity selectorId;
	private ISelectionExpression expression;

	public IncludedShareableEntitySelector(IIdentity selectorId) {
		this.selectorId = selectorId;
	}

	public IIdentity getSelectorId() {
		return selectorId;
	}

	public ISelectionExpression getExpression() {
		return expression;
	}

	public void setExpression(ISelectionExpression expression) {
		this.expression = expression;
	}

	public boolean equals(Object other) {
		return other instanceof IncludedShareableEntitySelector
				&& selectorId.equals(((IncludedShareableEntitySelector) other).selectorId);
	}

	public int hashCode() {
		return selectorId.hashCode();
	}
}
