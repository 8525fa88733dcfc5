/*
 * Response element that carries an optional Action (add, set or remove). isSetAction separates an
 * explicit action from none, and unsetAction clears it.
 */
package com.ibm.cic.agent.core.internal.response;

public interface IActionElement extends IElement{
	Action getAction();
	
	void setAction(Action value);
	
	boolean isSetAction();
	
	void unsetAction();

}
