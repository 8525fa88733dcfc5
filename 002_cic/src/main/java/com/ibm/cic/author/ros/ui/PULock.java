/*
 * Takes a shared file lock on a file named .pulock in the Eclipse instance location, keeping it
 * only when acquisition succeeds, so releaseLock undoes only a lock that acquireLock actually
 * obtained.
 */
package com.ibm.cic.author.ros.ui;

import com.ibm.cic.common.core.utils.SharedFileLock;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

public class PULock {

	private SharedFileLock lock;
	private static final String PU_LOCK = ".pulock";

	public IStatus acquireLock() {
		if (Platform.getInstanceLocation() == null) {
			return StatusUtil.getError(Messages.PULock_InstanceLocationNotFound);
		}
		File lockFile = new File(new File(Platform.getInstanceLocation().getURL().getFile()), PU_LOCK);
		lock = new SharedFileLock(lockFile);
		IStatus status = lock.acquire();
		if (!status.isOK()) {
			// Dropping the failed lock makes a later releaseLock do nothing.
			lock = null;
		}
		return status;

	}

	public void releaseLock() {
		if (lock != null)
			lock.release();
		lock = null;
	}

}
