/*
 * Builds statuses tagged with the fast validation plugin's id. rememberStatusIfFailed collects
 * non-OK results into a list, and cumulativeStatus reduces that list to one status, wrapping
 * several in a multi-status named after the validator.
 */
package com.ibm.cic.common.model.validation.fast.internal.util;

import com.ibm.cic.common.core.model.validation.IValidator;
import com.ibm.cic.common.core.model.validation.ValidationUtil;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.model.validation.fast.FastValidationPlugin;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class StatusUtil {

    /**
     * The rule number is passed on to ValidationUtil along with the plugin id.
     */
    public static IStatus newFailedStatus(String msg, int rule) {
        return ValidationUtil.newFailedStatus(msg, FastValidationPlugin.getPluginId(), rule);
    }
    
    public static IStatus newFailedStatus(String msg, Throwable reason) {
        return ValidationUtil.newFailedStatus(msg, FastValidationPlugin.getPluginId(), reason);
    }
    
    public static IStatus newWarningStatus(String msg, int rule) {
        return ValidationUtil.newWarningStatus(msg, FastValidationPlugin.getPluginId(), rule);
    }
    
    /**
     * Uses code 0 and no exception, with the validator's display name as the message, so validator
     * must not be null.
     */
    public static MultiStatus createMultiStatus(IValidator validator) {
        return new MultiStatus(FastValidationPlugin.getPluginId(), 0, validator.getDisplayName(), null);
    }
    
    public static MultiStatus createMultiStatus(IValidator validator, IStatus[] children) {
        return new MultiStatus(FastValidationPlugin.getPluginId(), 0, children, validator.getDisplayName(), null);
    }
    
    /**
     * Return an appropriate status to contain the results of the validation:
     * if 0 errors, return an OK status
     * if 1 errors, return that error
     * otherwise, return them combined in a multi-status
     */
    public static IStatus cumulativeStatus(IValidator validator, List statusList) {
        if (statusList.size() > 1) {
            // The list may hold only IStatus elements, or toArray fails with an
            // ArrayStoreException.
            IStatus statusArray[] = (IStatus[]) statusList.toArray(new IStatus[statusList.size()]);
            return createMultiStatus(validator, statusArray);
        }
        
        // A single status is returned unwrapped, so one warning stays a plain warning.
        if (statusList.size()==1) {
            return (IStatus) statusList.get(0);
        }
        
        return Status.OK_STATUS;
    }
    
    /**
     * OK statuses are dropped, so an all-OK run leaves the list empty and cumulativeStatus returns
     * OK_STATUS.
     */
    public static void rememberStatusIfFailed(List statusList, IStatus status) {
        if (!status.isOK())
            statusList.add(status);
    }
}
