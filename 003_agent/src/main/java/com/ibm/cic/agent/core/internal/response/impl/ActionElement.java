/*
 * Reads and writes the action attribute of a response element as an Action, and reads it as add
 * when the attribute is missing or Action.get finds no match.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.Action;
import com.ibm.cic.agent.core.internal.response.IActionElement;

/**
 * An element with an action attribute (add, set or remove); add when unset.
 */
public class ActionElement extends Element implements IActionElement {

	private static final String ACTION = "action"; //$NON-NLS-1$

	public ActionElement(String elmName) {
		super(elmName);
	}

	public Action getAction() {
		Action action = Action.get(getAttribute(ACTION, null));
		return action != null ? action : Action.ADD_LITERAL;
	}

	public void setAction(Action value) {
		setAttribute(ACTION, value.getLiteral());
	}

	/**
	 * This tells an explicit add apart from an unset attribute, since both read as add.
	 */
	public boolean isSetAction() {
		return isAttributeSet(ACTION);
	}

	public void unsetAction() {
		unsetAttribute(ACTION);
	}
}
