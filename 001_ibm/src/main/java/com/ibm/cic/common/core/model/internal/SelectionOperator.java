package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.utils.XMLWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An operator of a selection expression (and, or, xor, not) with its operands. The image of the
 * operator is its element name in the metadata.
 */
class SelectionOperator {

	static final String AND = "and"; //$NON-NLS-1$
	static final String OR = "or"; //$NON-NLS-1$
	static final String XOR = "xor"; //$NON-NLS-1$
	static final String NOT = "not"; //$NON-NLS-1$

	private final String opImage;
	private final List operands = new ArrayList(2);

	SelectionOperator(String opImage) {
		this.opImage = opImage;
	}

	String getOpImage() {
		return opImage;
	}

	/**
	 * Adds an operand; a not takes only one.
	 */
	void addOperand(ISelectionExpression operand) {
		if (operand == null) {
			throw new IllegalArgumentException(NLS.bind(NLS.SelectionOperator_GivenOperandIsNull, opImage));
		}
		if (NOT.equals(opImage) && !operands.isEmpty()) {
			throw new IllegalArgumentException(NLS.bind(NLS.SelectionOperator_CannotHaveMoreThanOneOperand, opImage));
		}
		operands.add(operand);
	}

	/**
	 * A known operator with at least one operand, and exactly one for not.
	 */
	boolean validate() {
		if (NOT.equals(opImage)) {
			return operands.size() == 1;
		}
		return (AND.equals(opImage) || OR.equals(opImage) || XOR.equals(opImage)) && !operands.isEmpty();
	}

	/**
	 * and: OK when all operands are OK, else the first failing status; or: OK when one is;
	 * xor: OK when exactly one is; not: OK when its operand is not.
	 */
	IStatus execute(ISelectionExpression.EvaluationContext context) {
		if (NOT.equals(opImage)) {
			return isOK(operand(0), context) ? Status.CANCEL_STATUS : Status.OK_STATUS;
		}
		int ok = 0;
		for (int i = 0; i < operands.size(); i++) {
			IStatus status = operand(i).evaluate(context);
			if (status != null && status.isOK()) {
				ok++;
				if (OR.equals(opImage)) {
					return Status.OK_STATUS;
				}
			} else if (AND.equals(opImage)) {
				return status == null ? Status.CANCEL_STATUS : status;
			}
		}
		if (AND.equals(opImage) || (XOR.equals(opImage) && ok == 1)) {
			return Status.OK_STATUS;
		}
		return Status.CANCEL_STATUS;
	}

	private static boolean isOK(ISelectionExpression expr, ISelectionExpression.EvaluationContext context) {
		IStatus status = expr.evaluate(context);
		return status != null && status.isOK();
	}

	private ISelectionExpression operand(int i) {
		return (ISelectionExpression) operands.get(i);
	}

	void write(XMLWriter writer) {
		writer.start(opImage);
		for (Iterator it = operands.iterator(); it.hasNext();) {
			((SelectionExpression) it.next()).write(writer);
		}
		writer.end();
	}

	boolean isReferencing(String selIdStr, String selValStr) {
		for (Iterator it = operands.iterator(); it.hasNext();) {
			if (((SelectionExpression) it.next()).isReferencing(selIdStr, selValStr)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the operands that reference the selector. Returns true when this operator must go
	 * too: it has no operand left, its not operand was removed, or one operand is left, which is
	 * then handed to the orphanage to take the operator's place.
	 */
	boolean remove(String selIdStr, String selValStr, SelectionExpression.Orphanage orphanage) {
		for (Iterator it = operands.iterator(); it.hasNext();) {
			SelectionExpression operand = (SelectionExpression) it.next();
			ISelectionExpression replacement = operand.remove(selIdStr, selValStr);
			if (replacement == null) {
				it.remove();
			} else if (replacement != operand) {
				operands.set(operands.indexOf(operand), replacement);
			}
		}
		if (operands.isEmpty()) {
			return true;
		}
		if (operands.size() == 1 && !NOT.equals(opImage)) {
			orphanage.push((SelectionExpression) operands.get(0));
			return true;
		}
		return false;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(opImage).append('(');
		for (int i = 0; i < operands.size(); i++) {
			if (i > 0) {
				sb.append(", "); //$NON-NLS-1$
			}
			sb.append(operands.get(i));
		}
		return sb.append(')').toString();
	}
}
