/*
 * Converts a parsed p2 filter into CIC selection XML, keeping only the osgi.os, osgi.arch and
 * osgi.ws terms. visit is called per node. It records the children of not operators and adds
 * interesting terms and qualifying and/or operators. A stack of open operators, kept in parallel
 * with their XML elements, decides where each added item nests. If another selector id is given,
 * the result is ANDed with a selectedBy on that selector. Call getResults after the walk; it
 * returns null if nothing interesting was found.
 */
package com.ibm.cic.dev.p2.internal.model.xform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.p2.model.IFilterNode;

/**
 * A filter node visitor that transforms a P2 filter into a CIC selectedBy
 * expression
 */
public class FilterVisitor implements IFilterNode.IFilterNodeVisitor {
	private static final String OSGI_WS = "osgi.ws"; //$NON-NLS-1$
	private static final String OSGI_ARCH = "osgi.arch"; //$NON-NLS-1$
	private static final String OSGI_OS = "osgi.os"; //$NON-NLS-1$
	/**
	 * Prefix stripped to form the CIC selector id, e.g. "osgi.ws" becomes "ws".
	 */
	private static final String OSGI = "osgi."; //$NON-NLS-1$
	/**
	 * Expression points at the current insertion point, which is the innermost added operator
	 * enclosing the node being added, not the root.
	 */
	private IXMLTextModelItem Expression;
	/**
	 * Selector id ANDed at the root of the result. It is null with the no-argument constructor.
	 */
	private String fOther;
	/**
	 * The insertion point used when no operator is open: the root "and" when fOther is set, else
	 * the selectedByExpression.
	 */
	private IXMLTextModelItem fTop;
	/**
	 * Filter operators whose XML is still open for nesting. fOpenXML holds their elements at the
	 * same indexes, so both lists are pushed and popped together.
	 */
	private final List fOpen = new ArrayList();
	private final List fOpenXML = new ArrayList();
	/**
	 * Direct children of each not operator visited so far. The not itself produces no XML; each
	 * recorded child is wrapped in a "not" when added.
	 */
	private final Set fNegated = new HashSet();

	public FilterVisitor() {

	}

	public FilterVisitor(String otherSelector) {
		fOther = otherSelector;
	}

	/**
	 * Before any interesting term is added, or with none in the filter, Expression is null and so
	 * is the result.
	 */
	public IXMLTextModelItem getResults() {
		// if there is something in Expression, we have all the ops set up,
		// now make sure we are at the root
		if (Expression != null) {
			while (Expression.getParent() != null) {
				Expression = Expression.getParent();
			}
		}
		return Expression;
	}

	/**
	 * Relies on the walk visiting an operator before its children, so the operator's XML exists
	 * before its terms nest under it.
	 */
	public boolean visit(IFilterNode node) {
		if (node.getType() == IFilterNode.TYPE_EXPRESSION) {
			IFilterNode.IFilterExpression exp = (IFilterNode.IFilterExpression) node;
			if (isInteresting(exp))
				add(exp);

			return false;
		} else if (node.getType() == IFilterNode.TYPE_OPERATOR) {
			IFilterNode.IFilterOperator op = (IFilterNode.IFilterOperator) node;
			switch (op.getOperator()) {
			case 7: // not
				IFilterNode[] negated = op.getChildren();
				for (int i = 0; i < negated.length; i++)
					fNegated.add(negated[i]);
				break;
			// An and/or gets its own element only with two or more counted children. Interesting
			// terms count, and any operator child counts. E.g. (&(osgi.os=linux)(osgi.ws=gtk))
			// counts 2, but (&(osgi.os=linux)(x=y)) counts 1, so the os term attaches to the
			// enclosing point instead.
			case 5: // or
			case 6: // and
				// to be interesting they need at least two interesting children
				IFilterNode[] children = op.getChildren();
				int count = 0;
				for (int i = 0; i < children.length; i++) {
					if (children[i] instanceof IFilterNode.IFilterExpression) {
						if (isInteresting((IFilterNode.IFilterExpression) children[i]))
							count++;
					} else
					// a filter operator, lets assume its interesting....
					count++;
				}
				if (count >= 2)
					add(op);

			}

			return true;
		}

		return false;
	}

	/**
	 * The first added item creates the root. The new or/and then becomes the insertion point and
	 * is pushed onto the open stack.
	 */
	protected void add(IFilterNode.IFilterOperator op) {
		moveTo(op);
		if (Expression == null) {
			Expression = CicXMLCore.getDefault().createItem(
					"selectedByExpression"); //$NON-NLS-1$
			if (fOther != null) {
				IXMLTextModelItem rootAnd = CicXMLCore.getDefault().createItem(
						"and"); //$NON-NLS-1$
				Expression.addChild(rootAnd);
				IXMLTextModelItem selBy = CicXMLCore.getDefault()
						.createItem("selectedBy"); //$NON-NLS-1$
				selBy.setAttributeValue("id", fOther); //$NON-NLS-1$
				rootAnd.addChild(selBy);
				Expression = rootAnd;
			}
			fTop = Expression;
		}
		IXMLTextModelItem opXML = null;

		switch (op.getOperator()) {
		case 5:
			opXML = CicXMLCore.getDefault().createItem("or"); //$NON-NLS-1$
			break;
		case 6:
			opXML = CicXMLCore.getDefault().createItem("and"); //$NON-NLS-1$
			break;
		}

		if (opXML != null) {
			// Later nodes nest under this operator until a node outside it is added.
			if (fNegated.contains(op)) {
				IXMLTextModelItem notItem = CicXMLCore.getDefault().createItem(
						"not"); //$NON-NLS-1$
				Expression.addChild(notItem);
				notItem.addChild(opXML);
			} else
				Expression.addChild(opXML);
			Expression = opXML;
			fOpen.add(op);
			fOpenXML.add(opXML);
		}
	}

	/**
	 * Pops open operators whose subtree doesn't contain the node. The node then nests under its
	 * innermost open ancestor, or under fTop when none is left.
	 */
	private void moveTo(IFilterNode node) {
		while (!fOpen.isEmpty() && !contains((IFilterNode) fOpen.get(fOpen.size() - 1), node)) {
			fOpen.remove(fOpen.size() - 1);
			fOpenXML.remove(fOpenXML.size() - 1);
		}
		if (!fOpenXML.isEmpty())
			Expression = (IXMLTextModelItem) fOpenXML.get(fOpenXML.size() - 1);
		else if (fTop != null)
			Expression = fTop;
	}

	/**
	 * Matches by identity and searches the whole subtree recursively.
	 */
	private static boolean contains(IFilterNode tree, IFilterNode node) {
		if (tree == node)
			return true;
		if (tree instanceof IFilterNode.IFilterOperator) {
			IFilterNode[] children = ((IFilterNode.IFilterOperator) tree).getChildren();
			for (int i = 0; i < children.length; i++)
				if (contains(children[i], node))
					return true;
		}
		return false;
	}

	protected void add(IFilterNode.IFilterExpression exp) {
		moveTo(exp);

		boolean _not = false;

		// Negation comes from either a direct not parent or from fNegated, which add(op) uses.
		if (exp.getParent() != null && exp.getParent() instanceof IFilterNode.IFilterOperator) {
			IFilterNode.IFilterOperator op = (IFilterNode.IFilterOperator) exp.getParent();
			// 7: not
			if (op.getOperator() == 7) {
				_not = true;
			}
		}

		// As in add(op), the first term with fOther set creates the selectedByExpression/and root.
		if (Expression == null && fOther != null) {
			Expression = CicXMLCore.getDefault().createItem(
					"selectedByExpression"); //$NON-NLS-1$
			// AND
			IXMLTextModelItem rootAnd = CicXMLCore.getDefault().createItem(
					"and"); //$NON-NLS-1$
			Expression.addChild(rootAnd);
			IXMLTextModelItem otherSelBy = CicXMLCore.getDefault()
					.createItem("selectedBy"); //$NON-NLS-1$
			otherSelBy.setAttributeValue("id", fOther); //$NON-NLS-1$
			rootAnd.addChild(otherSelBy);
			Expression = rootAnd;
			fTop = rootAnd;
		}

		IXMLTextModelItem selBy = CicXMLCore.getDefault().createItem(
				"selectedBy"); //$NON-NLS-1$

		// Without fOther, a negated first term is wrapped in a new selectedByExpression. A
		// non-negated first term becomes the result itself, as a bare selectedBy.
		if (_not) {
			IXMLTextModelItem notItem = CicXMLCore.getDefault().createItem(
					"not"); //$NON-NLS-1$
			if (Expression == null) {
				Expression = CicXMLCore.getDefault().createItem(
						"selectedByExpression"); //$NON-NLS-1$
			}
			Expression.addChild(notItem);
			notItem.addChild(selBy);
		} else if (Expression != null) {
			Expression.addChild(selBy);
		} else
			Expression = selBy;

		// E.g. "osgi.arch=x86" gives id "arch" and value "x86".
		selBy.setAttributeValue("id", getCicSelectorName(exp.getName())); //$NON-NLS-1$
		selBy.setAttributeValue("value", exp.getValue()); //$NON-NLS-1$

	}

	/**
	 * Only the exact names osgi.os, osgi.arch and osgi.ws count; other "osgi." names and all other
	 * names do not.
	 */
	protected boolean isInteresting(IFilterNode.IFilterExpression exp) {
		String name = exp.getName();
		if (name.startsWith(OSGI)) {
			return OSGI_OS.equals(name) || OSGI_ARCH.equals(name) || OSGI_WS.equals(name);
		}
		return false;
	}

	/**
	 * Returns null for a name without the "osgi." prefix. Terms reach it only after isInteresting.
	 */
	protected String getCicSelectorName(String osgiFilterName) {
		if (osgiFilterName.startsWith(OSGI))
			return osgiFilterName.substring(OSGI.length());
		return null;
	}
}
