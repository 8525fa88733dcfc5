/*
 * Base data context for agent wizards; dispose unprepares and clears the subclass-supplied
 * selected jobs before the inherited dispose runs.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.AbstractJob;
import com.ibm.cic.common.core.console.manager.AConDataCtxt;

public abstract class AConDataAgentWizard
    extends AConDataCtxt
{
	public abstract JobListManager< ? extends AbstractJob> getSelectedJobs();

	@Override
	public void dispose()
	{
		ConDataCtxtUtils.unprepareAndClear(getSelectedJobs());
		super.dispose();
	}

}
