/*
 * A MultiStatus for collecting validation results, built with status code -1 and a fixed message.
 */
package com.ibm.cic.common.core.model.internal.validation;

import com.ibm.cic.common.core.utils.MultiStatus;

public class ValidationMultiStatus extends MultiStatus {

	public static final int STATUS_CODE_NONE = -1;
	
	public ValidationMultiStatus()
	{
		super(STATUS_CODE_NONE, "ValidationMultiStatus"); //$NON-NLS-1$
	}
}
