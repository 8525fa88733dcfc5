/*
 * A selector node that owns child nodes, such as the operands of an and or an or.
 */
package com.ibm.cic.dev.core.selector;

public interface ISelectorNodeContainer extends ISelectorNode{
	public void addChild(ISelectorNode expression);
	public ISelectorNode[] getChildren();
	public void clearChildren();
	public void removeChild(ISelectorNode child);
	public boolean hasChildren();
}
