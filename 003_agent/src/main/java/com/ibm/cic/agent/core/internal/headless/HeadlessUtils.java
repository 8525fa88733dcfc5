/*
 * Helpers for headless command-line runs. One copies selected child statuses into a multi-status
 * as warnings. The other picks a progress monitor from the command-line flags. The two methods
 * share no state and can be called in any order.
 */
package com.ibm.cic.agent.core.internal.headless;

import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.common.core.internal.WebUiSafeProgressMonitor;
import com.ibm.cic.common.core.repository.RepositoryStatus;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.MultiStatusUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class HeadlessUtils {
	/**
	 * Only the children of status are read, never status itself. Each child whose display status
	 * reports a known invalid location is added at WARNING level; the others are dropped, and a
	 * status with no children adds nothing.
	 */
	public static void addSpecificDisplayStatus(CicMultiStatus multiStatus,
			IStatus status) {
		for (IStatus pkgStatus : status.getChildren()) {
			RepositoryStatus.StatusAndErrorType statusAndType = RepositoryStatus
					.getDisplayStatusForCanAddExisting(pkgStatus.getMessage(),
							pkgStatus);
			if (statusAndType.isKnownInvalidLocation()) {
				multiStatus
						.add(MultiStatusUtil.recodeLevel(statusAndType,
										IStatus.WARNING));
			}
		}
	}

	public static IProgressMonitor createProgressMonitor(){
		IProgressMonitor monitor;
		// Flags are checked in priority order: verbose progress wins over -showProgress and
		// -consoleMode, and with none of them set, progress is discarded by a NullProgressMonitor.
		if (CmdLine.CL.containsCommand("-showVerboseProgress")){
			monitor=ConsoleProgressMonitor.createVerboseMonitor();
		}else if(CmdLine.CL.containsCommand("-showProgress")||CmdLine.CL.containsCommand("-consoleMode")){
			monitor=ConsoleProgressMonitor.createMonitor();
		}else{
			monitor= new NullProgressMonitor();
		}
		// Every branch's monitor is wrapped here, so callers always receive a
		// WebUiSafeProgressMonitor.
		return new WebUiSafeProgressMonitor(monitor);
	}
}
