/*
 * Builds a new arguments object holding only the records of a run that still need work, so they
 * can be run again.
 */
package com.ibm.cic.common.core.artifactrepo.base;

import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;

public class MultiArtifactOperationUtil {
	public static IMultiArtifactOperationArguments returnOutstanding(IArtifactOperationMultiple op, IMultiArtifactOperationArguments args, boolean resetStatus) {
        IMultiArtifactOperationArguments outstandingGets = op.createArguments();
		// A canceled run yields empty arguments that are themselves marked canceled.
		if (args.isCanceled()) {
			outstandingGets.setCanceled();
			return outstandingGets;
		}
        for (Iterator iter = args.getRecords().iterator(); iter.hasNext();) {
            IArtifactOperation.IArtifactOperationRecord dlRecord = (IArtifactOperation.IArtifactOperationRecord) iter.next();
            IStatus status = dlRecord.getLastStatus();
            // Kept: records still requested, failed or canceled; with resetStatus each kept record
            // gets STATUS_OK_REQUESTED recorded again. Dropped: other OK, WARNING and INFO. Any
            // other severity throws AssertionError.
            switch (status.getSeverity()) {
                case IStatus.OK:
                    if (status == IArtifactOperation.STATUS_OK_REQUESTED) {
						if (resetStatus) {
							dlRecord.getHistory().setHistoryStatus(null, IArtifactOperation.STATUS_OK_REQUESTED);
						}

                        //still requested, not yet executed
                        break;
                    } else {
                        //completed, nothing outstanding
                        continue;
                    }
                case IStatus.ERROR:
                case IStatus.CANCEL:
                    if (resetStatus) {
						dlRecord.getHistory().setHistoryStatus(null, IArtifactOperation.STATUS_OK_REQUESTED);
					}
                    break;
                case IStatus.WARNING:
                case IStatus.INFO:
                    continue;
                default:
                    throw new AssertionError();
            }
            // Added through addRecord, so the duplicate rule of the new arguments applies.
            outstandingGets.addRecord(dlRecord);
        }
		return outstandingGets;
	}

}
