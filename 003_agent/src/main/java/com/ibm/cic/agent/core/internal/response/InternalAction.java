package com.ibm.cic.agent.core.internal.response;

/**
 * Base of the enumerated action of a response element: an int value, a name
 * and the literal written in the file.
 */
public abstract class InternalAction {

	private final int value;
	private final String name;
	private final String literal;

	protected InternalAction(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	public int value() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String getLiteral() {
		return literal;
	}

	public String toString() {
		return literal;
	}
}
