/*
 * Base for page-adding actions that run performAction with reboot set to later, then restore the
 * earlier reboot-now setting before adding the page.
 */
package com.ibm.cic.agent.internal.console.actions;

import com.ibm.cic.common.core.console.actions.ConActionAddPage;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.utils.RebootRequest;

public abstract class ConActionSetRestoreReboot
    extends ConActionAddPage
{
	@Override
	public void run(IConManager a_conManager)
	{
		boolean originalRebootNow = RebootRequest.getRebootNow();
		// Forces reboot-later for the duration of performAction only.
		RebootRequest.setRebootLater();
		performAction();
		if (originalRebootNow)
		{
			RebootRequest.setRebootNow();
		}
		else
		{
			RebootRequest.setRebootLater();
		}
		super.run(a_conManager);
	}

	protected abstract void performAction();
}
