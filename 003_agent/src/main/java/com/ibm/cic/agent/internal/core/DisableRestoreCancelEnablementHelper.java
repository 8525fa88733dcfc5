/*
 * When disable is true, cancellation is turned off through an Agent.IDisableCancel at
 * construction, and the returned state is kept so restoreCancelEnablement can hand it back. With a
 * null handler or disable false, restore does nothing.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Agent;

public class DisableRestoreCancelEnablementHelper {
	
	private Agent.IDisableCancel disableCancel;
	private Object previousState;

	public DisableRestoreCancelEnablementHelper(Agent.IDisableCancel disableCancel, boolean disable) {
		if (disableCancel == null)
			return;
		if (disable) {
			this.disableCancel = disableCancel;
			this.previousState = disableCancel.disableCancel();
		}
	}
	
	public void restoreCancelEnablement() {
		if (disableCancel != null)
			disableCancel.restoreCancel(previousState);
	}
}
