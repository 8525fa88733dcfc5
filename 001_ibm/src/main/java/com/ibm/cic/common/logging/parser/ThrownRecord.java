/*
 * Holds an entry's exception: the thrown text, set when a stack element opens, and its stack
 * records, whose list stays null until the first addStack.
 */
package com.ibm.cic.common.logging.parser;

import java.util.ArrayList;
import java.util.List;

public class ThrownRecord {

	private String thrown;

	private List stacks;

	public void setThrown(String thrown) {
		this.thrown = thrown;
	}

	public String getThrown() {
		return thrown;
	}

	public void addStack(StackRecord stack) {
		if (stacks == null)
			stacks = new ArrayList();
		stacks.add(stack);
	}

	public List getStacks() {
		return stacks;
	}

}
