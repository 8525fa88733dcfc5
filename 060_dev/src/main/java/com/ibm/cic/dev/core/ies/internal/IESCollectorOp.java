package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.p2.internal.OpUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * This is the main API for running the assembly.
 */
public class IESCollectorOp {

	private CollectorParameters	fParams;

	/**
	 * Creates a new instance to guide an operation.
	 * @param params the collector parameters
	 */
	public IESCollectorOp(CollectorParameters params) {
		fParams = params;
	}

	public IStatus execute(IProgressMonitor monitor) {
		monitor = OpUtils.checkMonitor(monitor);
		MultiStatus ms = OpUtils.newMultiStatus();

		try {

			// The report is built first; its constructor writes the file and a failure here aborts
			// the run before any executor work starts.
			IESBuildReport report = new IESBuildReport(fParams);

			IESBuildExecutor executor = new IESBuildExecutor(fParams);
			executor.addListener(report);

			return executor.execute(monitor);

		}
		catch (Exception ex) {
			ex.printStackTrace();
			// A CoreException adds its status; other exceptions add an error status.
			if (ex instanceof CoreException) {
				OpUtils.addToStatus(ms, ((CoreException) ex).getStatus());
			} else {
				OpUtils.addToStatus(ms, new Status(IStatus.ERROR, ms.getPlugin(), ex.toString(), ex));
			}
		}

		return ms;
	}

}
