package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.p2.model.IFilterNode;

import java.util.HashMap;

/**
 * This class is used to retrieve the "and" "or" and atom expressions out of a
 * P2 filter.
 */
public class FilterVisitor implements IFilterNode.IFilterNodeVisitor {
	/**
	 * Only these three "osgi." keys are accepted by isInteresting; any other name is dropped from
	 * the generated expression.
	 */
	private static final String OSGI_WS = "osgi.ws"; //$NON-NLS-1$
	private static final String OSGI_ARCH = "osgi.arch"; //$NON-NLS-1$
	private static final String OSGI_OS = "osgi.os"; //$NON-NLS-1$
	private static final String OSGI = "osgi."; //$NON-NLS-1$
	private IXMLTextModelItem ExpressionRoot;
	private IXMLTextModelItem RootAnd;
	private String fOther;
	private HashMap fNodeToItem;

	/**
	 * Constructs a filter visitor without another selector.
	 */
	public FilterVisitor() {
		// fNodeToItem maps each filter node that has been emitted to the XML item its children
		// attach under.
		fNodeToItem = new HashMap();
	}

	/**
	 * Construct a visitor whose results are combined with the given selector.
	 * @param otherSelector
	 */
	public FilterVisitor(String otherSelector) {
		fNodeToItem = new HashMap();
		fOther = otherSelector;
	}

	/**
	 * Gets the result of evaluating the filter nodes.
	 * @return the result of this filter.
	 */
	public IXMLTextModelItem getResults() {
		return ExpressionRoot;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.p2.model.IFilterNode.IFilterNodeVisitor#visit(com.ibm.cic.p2.model.IFilterNode)
	 */
	public boolean visit(IFilterNode node) {
		boolean retVal = false;
		// Nodes of type 1 are handled as expressions and nodes of type 2 as operators; any other
		// type is ignored and returns false.
		if (node.getType() == IFilterNode.TYPE_EXPRESSION) {
			IFilterNode.IFilterExpression exp = (IFilterNode.IFilterExpression) node;
			if (isInteresting(exp)) {
				add(exp);
			}
		} else if (node.getType() == IFilterNode.TYPE_OPERATOR) {
			IFilterNode.IFilterOperator op = (IFilterNode.IFilterOperator) node;
			switch (op.getOperator()) {
				// add(IFilterOperator) turns 5 into "or" and 6 into "and". Any other operator
				// emits nothing here, but its children are still handled.
				case 5:
				case 6:
					IFilterNode[] children = op.getChildren();
					int count = 0;
					// A non-expression child always counts. An expression child counts only if it
					// is interesting.
					for (int i = 0; i < children.length; i++) {
						if (children[i] instanceof IFilterNode.IFilterExpression) {
							if (isInteresting((IFilterNode.IFilterExpression) children[i]))
								count++;
						}
						else
							count++;
					}
					// An and/or with fewer than two counted children gets no XML item. Its
					// children then find no mapped parent and fall back to RootAnd or
					// ExpressionRoot.
					if (count >= 2)
						add(op);
					break;
				default:
			}
			// Only operators return true; expressions return false.
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Adds an operator representing an and or an or to the filter
	 * @param op
	 */
	protected void add(IFilterNode.IFilterOperator op) {
		// The root is created lazily on the first emitted node. With another selector, everything
		// goes under an "and" whose first child is a selectedBy for that selector.
		if (ExpressionRoot == null) {
			ExpressionRoot = CicXMLCore.getDefault().createItem("selectedByExpression"); //$NON-NLS-1$
			if (fOther != null) {
				RootAnd = CicXMLCore.getDefault().createItem("and"); //$NON-NLS-1$
				ExpressionRoot.addChild(RootAnd);
				IXMLTextModelItem selectedBy = CicXMLCore.getDefault().createItem("selectedBy"); //$NON-NLS-1$
				selectedBy.setAttributeValue("id", fOther); //$NON-NLS-1$
				RootAnd.addChild(selectedBy);
			}
		}

		IXMLTextModelItem opXML = null;
		switch (op.getOperator()) {
			case 5:
				opXML = CicXMLCore.getDefault().createItem("or"); //$NON-NLS-1$
				break;
			case 6:
				opXML = CicXMLCore.getDefault().createItem("and"); //$NON-NLS-1$
				break;
			default:
		}
		if (opXML != null) {
			fNodeToItem.put(op, opXML);
			IFilterNode parent = op.getParent();
			IXMLTextModelItem notItem = null;
			// A negated operator is wrapped in a "not" item, which goes where the "not" operator's
			// parent is.
			if (parent instanceof IFilterNode.IFilterOperator && ((IFilterNode.IFilterOperator) parent).getOperator() == 7) {
				notItem = CicXMLCore.getDefault().createItem("not"); //$NON-NLS-1$
				notItem.addChild(opXML);
				parent = parent.getParent();
			}
			// The parent is found only if it was emitted earlier. Otherwise the item attaches to
			// RootAnd, or else to ExpressionRoot.
			IXMLTextModelItem parentXML = (IXMLTextModelItem) fNodeToItem.get(parent);
			if (parentXML == null) {
				if (RootAnd != null)
					parentXML = RootAnd;
				else if (ExpressionRoot != null) {
					parentXML = ExpressionRoot;
				}
			}
			parentXML.addChild(notItem != null ? notItem : opXML);
		}
	}

	/**
	 * Adds an atom to the filter.
	 * @param exp
	 */
	protected void add(IFilterNode.IFilterExpression exp) {
		boolean _not = false;
		if (exp.getParent() != null && exp.getParent() instanceof IFilterNode.IFilterOperator) {
			IFilterNode.IFilterOperator op = (IFilterNode.IFilterOperator) exp.getParent();
			// operator 7 negates the expression
			if (op.getOperator() == 7)
				_not = true;
		}
		// Without another selector the root stays null here, so a lone plain atom can become the
		// root itself.
		if (ExpressionRoot == null && fOther != null) {
			ExpressionRoot = CicXMLCore.getDefault().createItem("selectedByExpression"); //$NON-NLS-1$
			RootAnd = CicXMLCore.getDefault().createItem("and"); //$NON-NLS-1$
			ExpressionRoot.addChild(RootAnd);
			IXMLTextModelItem otherSelBy = CicXMLCore.getDefault().createItem("selectedBy"); //$NON-NLS-1$
			otherSelBy.setAttributeValue("id", fOther); //$NON-NLS-1$
			RootAnd.addChild(otherSelBy);
		}

		IXMLTextModelItem selBy = CicXMLCore.getDefault().createItem("selectedBy"); //$NON-NLS-1$
		// A negated atom is attached under the mapped item of its "not" operator's parent, if any;
		// otherwise directly to ExpressionRoot, bypassing RootAnd. It maps to its "not" item.
		if (_not) {
			IXMLTextModelItem notItem = CicXMLCore.getDefault().createItem("not"); //$NON-NLS-1$
			IXMLTextModelItem notParent = (IXMLTextModelItem) fNodeToItem.get(exp.getParent().getParent());
			if (notParent != null) {
				notParent.addChild(notItem);
			} else {
				if (ExpressionRoot == null) {
					ExpressionRoot = CicXMLCore.getDefault().createItem("selectedByExpression"); //$NON-NLS-1$
				}
				ExpressionRoot.addChild(notItem);
			}
			fNodeToItem.put(exp, notItem);
			notItem.addChild(selBy);
		} else {
			IFilterNode parentNode = exp.getParent();
			IXMLTextModelItem xmlParent = (IXMLTextModelItem) fNodeToItem.get(parentNode);
			if (xmlParent == null) {
				if (RootAnd != null)
					xmlParent = RootAnd;
				else if (ExpressionRoot != null)
					xmlParent = ExpressionRoot;
			}
			// The top level has only one item, so make it the root and no wrapper
			if (xmlParent == null)
				ExpressionRoot = selBy;
			else
				xmlParent.addChild(selBy);
		}
		// The id is the filter name without its "osgi." prefix, for example "osgi.arch" gives
		// "arch". The attributes are set after the item has been placed.
		selBy.setAttributeValue("id", getCicSelectorName(exp.getName())); //$NON-NLS-1$
		selBy.setAttributeValue("value", exp.getValue()); //$NON-NLS-1$
	}

	/**
	 * Returns true only for osgi.os, osgi.arch and osgi.ws.
	 */
	protected boolean isInteresting(IFilterNode.IFilterExpression exp) {
		String name = exp.getName();
		if (name.startsWith(OSGI)) {
			if (OSGI_OS.equals(name) || OSGI_ARCH.equals(name) || OSGI_WS.equals(name)) {
				return true;
			} else {
				// Unsupported or unknown
				return false;
			}
		}
		//No other selectors are currently supported.
		return false;
	}

	/**
	 * For example "osgi.ws" gives "ws". Names without the prefix give null.
	 */
	protected String getCicSelectorName(String osgiFilterName) {
		if (osgiFilterName.startsWith(OSGI)) {
			return osgiFilterName.substring(OSGI.length());
		}
		return null;
	}

}
