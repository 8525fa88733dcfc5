package com.ibm.cic.common.logging;

import com.ibm.cic.common.core.utils.ICicStatus;

import org.eclipse.core.runtime.IStatus;

/**
 * Gets the message uid that a status carries.
 */
public class UidUtil {

	/** @return the uid of a {@link ICicStatus}, or null for a status without one */
	public static String getUid(IStatus status) {
		if (status instanceof ICicStatus) {
			String uid = ((ICicStatus) status).getUid();
			if (uid != null && uid.length() > 0)
				return uid;
		}
		return null;
	}
}
