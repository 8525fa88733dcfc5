package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;

/**
 * A status that also carries a message uid, an explanation and a user action.
 */
public interface ICicStatus extends IStatus {

	public static final ICicStatus OK_STATUS = new CicStatus(IStatus.OK, AbstractStatuses.COMMON_PLUGIN_ID, 0, null, null, null, "ok", null); //$NON-NLS-1$

	public static final ICicStatus CANCEL_STATUS = new CicStatus(IStatus.CANCEL, AbstractStatuses.COMMON_PLUGIN_ID, 1, null, null, null, "", null); //$NON-NLS-1$

	public String getUid();

	public String getExplanation();

	public String getUserAction();

	/** True when the severity is ERROR or CANCEL. */
	public boolean isErrorOrCancel();
}
