package com.ibm.cic.dev.core.selector;

import com.ibm.cic.dev.core.gen.IValueProviderSource;

public interface ISelectorNode extends IValueProviderSource{
	/**
	 * Type or'ing of two other types
	 */
	public final byte OR = 0x01;
	
	/**
	 * Type and'ing of two other types
	 */
	public final byte AND = 0x02;
	
	/**
	 * Type expression
	 */
	public final byte EXPRESSION = 0x03; 
	
	/**
	 * Type <selectBy>
	 */
	public final byte SELECTBY = 0x04;
	/**
	 * Type <selectByBundle>
	 */
	public final byte SELECTBYBUNDLE = 0x05;
	/**
	 * NOT and XOR continue the type codes after SELECTBYBUNDLE; keep every code distinct so
	 * getType identifies one kind of node.
	 */
	public final byte NOT = 0x06; //not
	public final byte XOR = 0x07; 
	
	
	/**
	 * Get the type of this node
	 * @return type
	 */
	public byte getType();
	
	/**
	 * Get the parent of this node
	 * @return parent container
	 */
	public ISelectorNodeContainer getParent();
	/**
	 * Containers set this on addChild and reset it to null on removeChild.
	 */
	public void setParent(ISelectorNodeContainer node);
}
