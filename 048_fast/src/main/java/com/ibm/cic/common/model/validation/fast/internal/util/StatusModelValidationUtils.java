/*
 * Builds validation statuses tagged with this plugin's id and a rule number, and folds lists of
 * them into one result. Callers collect only non-OK statuses with rememberStatusIfFailed, then
 * cumulativeStatus reduces that list.
 */
package com.ibm.cic.common.model.validation.fast.internal.util;

import com.ibm.cic.common.core.model.validation.IValidator;
import com.ibm.cic.common.core.model.validation.ValidationUtil;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.model.validation.fast.FastValidationPlugin;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class StatusModelValidationUtils {

	public static IStatus newFailedStatus(String message, int rule) {
		return ValidationUtil.newFailedStatus(message, FastValidationPlugin.getPluginId(), rule);
	}
	
	/**
	 * Unlike the other helpers this is an instance method, so it needs an instance to be called.
	 */
	public ICicStatus warning(int rule, String message, Object ... objects) {
		return Statuses.WARNING.get(rule, null, ValidationUtil.warning(message, rule), objects);
	}
	
	public static IStatus cumulativeStatus(IValidator group, List modelList) {
		// Two or more statuses become a multi-status named after the validator; a single status is
		// returned unchanged, and an empty list yields OK.
		if (modelList.size() > 1) {
			IStatus[] utils= (IStatus[]) modelList.toArray(new IStatus[modelList.size()]);
			return Statuses.ST.createMultiStatus(utils, group.getDisplayName(), new Object[] {});
		} else if (modelList.size() == 1) {
			return (IStatus) modelList.get(0);
		} else {
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * The list should hold only IStatus values, because cumulativeStatus later casts each element
	 * to IStatus.
	 */
	public static void rememberStatusIfFailed(List statuses, IStatus iStatus) {
		if (iStatus.isOK()) { // OK
			// NOP
		} else {
			statuses.add(iStatus);
		}
	}
	
}
