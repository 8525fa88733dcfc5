package com.ibm.cic.author.ros.ui.parts;

/**
 * Tells the result of an operation for an element of a summary tree.
 */
public interface IResultProvider {

	/**
	 * @return 1 when the operation failed for element, 2 when it succeeded, 0 when it did not process it
	 */
	public byte getResult(Object element);
}
