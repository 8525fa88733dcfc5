/*
 * Keeps every added IStatus in a list in insertion order and answers queries over it; the shown
 * code never removes entries.
 */
package com.ibm.cic.dev.core.build;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;

public class SimpleStatusCollector implements IStatusCollector {

	private ArrayList fStatus;
	
	public SimpleStatusCollector() {
		fStatus = new ArrayList();
	}
	@Override
	public void addStatus(IStatus s) {
		fStatus.add(s);

	}

	@Override
	public IStatus[] getStatus() {
		// The array is sized to the list so toArray fills it in place.
		IStatus [] stats = new IStatus[fStatus.size()];
		
		return (IStatus[]) fStatus.toArray(stats);
	}
	@Override
	public boolean hasErrors() {
		IStatus next;
		for (Iterator iter = fStatus.iterator(); iter.hasNext();) {
			 next = (IStatus)iter.next();
			 // Only ERROR severity counts, so a collector holding just warnings or infos reports
			 // false.
			 if (next.getSeverity() == IStatus.ERROR)
				 return true;
		}
		
		return false;
	}

}
