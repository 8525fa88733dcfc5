package com.ibm.cic.common.core.artifactrepo.base;

import org.eclipse.core.runtime.IStatus;

/**
 * Helpers for the records of artifact operations.
 */
public class ArtifactOperationUtil {

	/**
	 * @return true when the record's total status is neither an error nor a cancel
	 */
	public static boolean isSuccessRecord(IArtifactOperation.IArtifactOperationRecord record) {
		return !record.getTotalStatus().matches(IStatus.ERROR | IStatus.CANCEL);
	}
}
