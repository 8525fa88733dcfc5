/*
 * Collects the non-OK statuses reported during metadata generation and tracks the highest severity
 * seen, storing a multi-status as its leaf statuses.
 */
package com.ibm.cic.dev.core.metadata.internal;

import com.ibm.cic.author.eclipse.reader.IStatusListener;
import com.ibm.cic.common.core.utils.MultiStatus;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;

public class GeneratorStatusListener implements IStatusListener {

	private ArrayList fStatus = new ArrayList();
	private int fMax=0;
	
	public void logStatus(IStatus status)
	{
		// OK statuses are dropped, so a listener that has seen nothing reports severity 0 and an
		// empty array.
		if (status.isOK())
			return;
		if (!status.isMultiStatus())
		{
			fStatus.add(status);
			fMax=Math.max(fMax,status.getSeverity());
		}
		else if (status instanceof MultiStatus)
		{
			// Only multi-statuses of this MultiStatus type are expanded, and other multi-statuses
			// are not recorded. The leaves, not the container, are stored and compared for
			// severity.
			MultiStatus multi = (MultiStatus)status;
			IStatus[] stats = multi.getLeaves();
			for(int i=0;i<stats.length;i++)
			{
				fStatus.add(stats[i]);
				fMax=Math.max(fMax,stats[i].getSeverity());
			}
		}
			
	}
	
	public int getMaxSeverity()
	{
		return fMax;
	}
	
	public IStatus[] getStatuses()
	{
		IStatus[] ret = new IStatus[fStatus.size()];
		ret = (IStatus[])fStatus.toArray(ret);
		return ret;
	}

}
