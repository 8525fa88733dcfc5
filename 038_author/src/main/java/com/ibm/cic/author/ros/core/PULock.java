package com.ibm.cic.author.ros.core;

import com.ibm.cic.common.core.utils.SharedFileLock;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Holds at most one shared lock on a ".pulock" file in the Eclipse instance location.
 */
public class PULock {

	private static final String PU_LOCK = ".pulock";  //$NON-NLS-1$

	private SharedFileLock lock;
	
	/**
	 * @return the status of acquiring the lock; on failure no lock is held
	 */
	public IStatus acquireLock() {
		// Without an instance location there is nowhere to place the lock file, so an error is
		// returned and nothing is acquired.
		if (Platform.getInstanceLocation() == null) {
			return Statuses.ERROR.get(Messages.PULock_InstanceLocationNotFound, new Object[0]);
		}
		File lockFile = new File(new File(Platform.getInstanceLocation().getURL().getFile()), PU_LOCK);
		lock = new SharedFileLock(lockFile); 
        IStatus status = lock.acquire();
        if (!status.isOK()) {
        	// Cleared on failure so releaseLock never releases a lock that was not acquired.
        	lock = null;
        }
        return status;
	}
	
	/**
	 * Release the lock if it is held.
	 */
	public void releaseLock() {
		if (lock != null) {
			lock.release();
		}
		// A second call finds the field null and does nothing.
		lock = null;
	}
}
