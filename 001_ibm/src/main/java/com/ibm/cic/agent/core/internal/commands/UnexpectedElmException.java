/*
 * Checked exception that only stores an element name, which getElement returns.
 */
package com.ibm.cic.agent.core.internal.commands;

public class UnexpectedElmException extends Exception {
	private String element;
	public UnexpectedElmException(String element) {
		this.element = element;
	}
	public String getElement() {
		return element;
	}
}
