package com.ibm.cic.common.logging.parser;

/**
 * One stack line of an exception in a parsed log entry.
 */
public class StackRecord {

	private String stack;

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}
}
