/*
 * Checked exception that only stores an attribute name, which getAttribute returns.
 */
package com.ibm.cic.agent.core.internal.commands;

public class MissingRequiredAttrException extends Exception {
	private String attribute;
	public MissingRequiredAttrException(String attribute) {
		this.attribute = attribute;
	}
	public String getAttribute() {
		return attribute;
	}
}
