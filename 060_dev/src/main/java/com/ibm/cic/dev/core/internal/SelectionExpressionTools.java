/*
 * Builds and compares selection expressions as XML model items. orSelections and andSelections
 * wrap their non-null inputs under a selectedByExpression root that holds an or or and element.
 * Simple selectors (selectedBy, selectedByBundle, selectedByTarget) are added as they are, while a
 * selectedByExpression input gives up its children, so nesting is flattened by one level. Inputs
 * with any other name are dropped. equivalent checks whether one expression holds a match for
 * every child of another.
 */
package com.ibm.cic.dev.core.internal;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

public class SelectionExpressionTools {

	public static IXMLTextModelItem orSelections(IXMLTextModelItem[] expressions) {
		IXMLTextModelItem rootExp = CicXMLCore.getDefault().createItem("selectedByExpression"); //$NON-NLS-1$
		IXMLTextModelItem rootOr = CicXMLCore.getDefault().createItem("or"); //$NON-NLS-1$
		rootExp.addChild(rootOr);
		for (int i = 0; i < expressions.length; i++) {
			if (expressions[i] != null)
				addExpression(rootOr, expressions[i]);
		}
		return rootExp;
	}

	public static IXMLTextModelItem selectedBy(String id) {
		IXMLTextModelItem ret = CicXMLCore.getDefault().createItem("selectedBy"); //$NON-NLS-1$
		ret.setAttributeValue("id", id); //$NON-NLS-1$
		return ret;
	}

	public static IXMLTextModelItem selectByTarget(String id) {
		IXMLTextModelItem ret = CicXMLCore.getDefault().createItem("selectedByTarget"); //$NON-NLS-1$
		ret.setAttributeValue("id", id); //$NON-NLS-1$
		return ret;
	}

	public static IXMLTextModelItem andSelections(IXMLTextModelItem[] expressions) {
		IXMLTextModelItem rootExp = CicXMLCore.getDefault().createItem("selectedByExpression"); //$NON-NLS-1$
		IXMLTextModelItem rootAnd = CicXMLCore.getDefault().createItem("and"); //$NON-NLS-1$
		rootExp.addChild(rootAnd);
		for (int i = 0; i < expressions.length; i++) {
			if (expressions[i] != null)
				addExpression(rootAnd, expressions[i]);
		}
		return rootExp;
	}

	private static void addExpression(IXMLTextModelItem operator, IXMLTextModelItem rootExpression) {
		IXMLTextModelItem[] selContent = getItemsToAdd(rootExpression);
		for (int i = 0; i < selContent.length; i++) {
				operator.addChild(selContent[i]);
		}
	}

	/**
	 * For example, a selectedByExpression whose single child is an and element contributes that
	 * and element to the new operator.
	 */
	private static IXMLTextModelItem[] getItemsToAdd(IXMLTextModelItem expression) {
		if ("selectedBy".equals(expression.getName()) || "selectedByBundle".equals(expression.getName())|| "selectedByTarget".equals(expression.getName())) { //$NON-NLS-1$ //$NON-NLS-2$
			return new IXMLTextModelItem[] {expression};
		} else if ("selectedByExpression".equals(expression.getName())) //$NON-NLS-1$
			return expression.getChildren();
		return new IXMLTextModelItem[0];
	}

	/**
	 * For items with the same name, each child of testExpr must be matched. Operator children
	 * (and, or, xor, not) need a same-named child of expression that matches recursively, and leaf
	 * children need a selectedBy match through findEquivalent. Extra children in expression are
	 * ignored, so this is a containment test rather than an equality test.
	 */
	public static boolean equivalent(IXMLTextModelItem expression, IXMLTextModelItem testExpr) {
		if (expression.getName().equals(testExpr.getName())) {
			IXMLTextModelItem[] srcChildren = expression.getChildren();
			IXMLTextModelItem[] testChildren = testExpr.getChildren();
			for (int i = 0; i < testChildren.length; i++) {
				if (isContainer(testChildren[i])) {
					IXMLTextModelItem[] srcMatches = expression.getChildrenByName(testChildren[i].getName());
					boolean found = false;
					for (int j = 0; j < srcMatches.length; j++) {
						if (equivalent(srcMatches[j], testChildren[i])) {
							found = true;
							break;
						}
					}
					if (!found)
						return false;
				} else {
					if (!findEquivalent(testChildren[i], srcChildren)) {
						return false;
					}
				}
			}
		} else {
			return true;
		}
		return true;
	}

	private static boolean isContainer(IXMLTextModelItem test) {
		if ("and".equals(test.getName()) || "or".equals(test.getName()) || "xor".equals(test.getName()) || "not".equals(test.getName())) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return true;
		else
			return false;
	}

	/**
	 * Only selectedBy leaves can match. The ids must be equal, and the values must either be equal
	 * or the candidate must have no value. For example, a candidate with id a and no value matches
	 * a test with id a and value x. Other leaf names, such as selectedByTarget, never match.
	 */
	private static boolean findEquivalent(IXMLTextModelItem test, IXMLTextModelItem[] in) {
		for (int i=0; i < in.length; i++) {
			if (test.getName().equals(in[i].getName())) {
				if (in[i].getName().equals("selectedBy")) { //$NON-NLS-1$
					String id = in[i].getAttributeValue("id"); //$NON-NLS-1$
					String tid = test.getAttributeValue("id"); //$NON-NLS-1$
					String val = in[i].getAttributeValue("value"); //$NON-NLS-1$
					String tval = test.getAttributeValue("value"); //$NON-NLS-1$
					if (id.equals(tid)) {
						if (val != null && val.equals(tval))
							return true;
						else if (val == null)
							return true;
					}
				}
			}
		}
		return false;
	}

}
