package com.ibm.cic.p2.model;

/**
 * A node of a parsed LDAP filter: an expression (type 1) or an operator (type 2) whose children
 * are its operands.
 */
public interface IFilterNode {

	public static final byte TYPE_EXPRESSION = 1;
	public static final byte TYPE_OPERATOR = 2;

	public byte getType();

	public IFilterNode getParent();

	/**
	 * Visits this node and, while the visitor returns true, its children.
	 */
	public void acceptVisitor(IFilterNodeVisitor visitor);

	public interface IFilterNodeVisitor {
		/**
		 * @return true to visit the children of the node
		 */
		public boolean visit(IFilterNode node);
	}

	/**
	 * An attribute comparison; the comparator is 10 for '=', 11 for '~', 12 for '>', 13 for '<'.
	 */
	public interface IFilterExpression extends IFilterNode {
		public String getName();

		public String getValue();

		public byte getComparator();
	}

	/**
	 * An operator: 5 or, 6 and, 7 not.
	 */
	public interface IFilterOperator extends IFilterNode {
		public byte getOperator();

		public IFilterNode[] getChildren();
	}
}
