/*
 * Looks up an existing repository at a file location through the shared default RepositoryGroup,
 * and logs an error on failure unless the caller asks to ignore errors.
 */
package com.ibm.cic.author.eclipse.reader.util;

import com.ibm.cic.author.eclipse.reader.internal.Messages;
import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.logging.ExceptionUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class RepositoryUtil {

	public static IStatus validateRepository(String location) {
		// no validation is performed
		return null;
	}

	public static IRepository getRepository(String location, boolean ignoreError) {
		// A null location returns null without calling the repository group, and the error is
		// logged only when ignoreError is false.
		if (location == null) {
			if (!ignoreError)
				LogUtil.log(IStatus.ERROR, Messages.RepositoryUtil_NoLocationSpecified);
			return null;
		}
		
		IRepository repo = null;
		Throwable cause = null;
		// Any Throwable from the lookup is caught and kept as the cause, so a thrown failure and a
		// repository that is not found both end in a null result.
		try {
			String tr = "Path="; //$NON-NLS-1$
			repo = RepositoryGroup.getDefault().addExistingRepository(tr+location, true);
		} catch (Throwable t) {
			ExceptionUtil.debugLog(t);
			cause = t;
		}
		if(repo == null && !ignoreError){
			LogUtil.log(IStatus.ERROR, NLS.bind(Messages.RepositoryUtil_FailToFindExistingRepository, location), cause);
		}
		return repo;
	}

}
