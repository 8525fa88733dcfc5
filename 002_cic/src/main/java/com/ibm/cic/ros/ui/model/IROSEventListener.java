/*
 * Declares a callback that receives an integer event type and untyped event data.
 */
package com.ibm.cic.ros.ui.model;

public interface IROSEventListener {

	public void onEvent(int eventType, Object data);
}
