package com.ibm.cic.author.ros.extension.internal.jobs;

import com.ibm.cic.author.ros.extension.internal.utils.StatusSet;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Provides a mechanism to group multiple IRunnableWithProgress together.
 * For any IRunnableWithProgress of type IStatusCollectingRunnable, this will 
 * also maintain a status and aggregate it with the others
 */
public class AggregateRunnableWithProgress implements IStatusCollectingRunnable{
	private ArrayList fWork; 
	private String fName;
	protected StatusSet fStatus; 
	private IStatusFeedbackHandler fHandler; 
	
	/**
	 * @param name the title of the entire job
	 * @param handler in charge of interactions and status updates on any failures. This can be null
	 */
	public AggregateRunnableWithProgress(String name, IStatusFeedbackHandler handler){
		fWork = new ArrayList(); 
		fName = name;
		fStatus = new StatusSet(2);
		fHandler = handler; 
	}
	
	/**
	 * Each runnable gets one progress unit; sub.done() in the finally block ensures the unit is
	 * consumed even when a runnable throws.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		try{
			monitor.beginTask(fName, fWork.size());
			for (Iterator iter = fWork.iterator(); iter.hasNext();) {
				IProgressMonitor sub = new SubProgressMonitor(monitor, 1);
				try {
					IRunnableWithProgress runner = (IRunnableWithProgress) iter.next();
					runner.run(sub);

					if (runner instanceof IStatusCollectingRunnable) {
						IStatusCollectingRunnable sr = (IStatusCollectingRunnable) runner;
						IStatus[] stats = sr.getStatus();

						// Statuses accumulate across steps until the handler accepts them, so a
						// handler sees every unreported problem from earlier steps too.
						fStatus.addAll(stats);
						if (fHandler != null && fStatus.isOK() == false) {
							// On true, the reported statuses are cleared so they are not shown
							// again; on false, the remaining runnables are skipped.
							if (fHandler.onStatusUpdate(fStatus, sr.getStepLabel()) == true)
								fStatus.clear(); 
							else
								return;
						}
					}
				} finally {
					sub.done();
				}
			}
		}catch (Exception ex){
			// Wraps any other exception, including runtime ones, so callers only see
			// InvocationTargetException.
			if (ex instanceof InvocationTargetException)
				throw (InvocationTargetException)ex; 
			throw new InvocationTargetException(ex); 
		}finally{
			monitor.done(); 
		}
	}

	public String getStepLabel(){
		return fName; 
	}
	
	public IStatus[] getStatus() {
		return fStatus.toStatusArray(); 
	}
	
	public void addRunnable(IRunnableWithProgress runnable){
		fWork.add(runnable); 
	}
}
