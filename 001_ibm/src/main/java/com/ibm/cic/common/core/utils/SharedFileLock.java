package com.ibm.cic.common.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An exclusive lock on a file that other processes (and this one) see: while one holder has
 * it, acquire fails for every other.
 */
public class SharedFileLock {

	private final File file;
	private RandomAccessFile raf;
	private FileLock lock;

	public SharedFileLock(File file) {
		this.file = file;
	}

	/**
	 * Creates the file if needed and takes the lock without waiting.
	 * @return OK, or an error when the file cannot be written or another holder has the lock
	 */
	public synchronized IStatus acquire() {
		if (lock != null)
			return Status.OK_STATUS;
		try {
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null)
				dir.mkdirs();
			raf = new RandomAccessFile(file, "rw"); //$NON-NLS-1$
			FileChannel channel = raf.getChannel();
			try {
				lock = channel.tryLock();
			} catch (OverlappingFileLockException e) {
				lock = null;
			}
			if (lock == null) {
				close();
				return new Status(IStatus.ERROR, AbstractStatuses.COMMON_PLUGIN_ID, file.getPath());
			}
			return Status.OK_STATUS;
		} catch (IOException e) {
			close();
			return new Status(IStatus.ERROR, AbstractStatuses.COMMON_PLUGIN_ID, file.getPath(), e);
		}
	}

	public synchronized void release() {
		if (lock != null) {
			try {
				lock.release();
			} catch (IOException e) {
				// the channel closes below, which frees the lock as well
			}
			lock = null;
		}
		close();
	}

	private void close() {
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
				// nothing more to free
			}
			raf = null;
		}
	}
}
