/*
 * Opens a file and holds a lock on its first 8192 bytes for as long as it stays open. The lock is
 * shared when the file is read-only and exclusive otherwise. The stream accessors wrap the same
 * descriptor, so reads and writes go through the locked handle.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile with acquired advisory lock.
 */
public class AdvisoryLockedFile extends RandomAccessFile {

	private String location;

	public AdvisoryLockedFile(File file, boolean forReadingOnly) throws IOException {
		super(file, forReadingOnly ? "r" : "rw"); //$NON-NLS-1$ //$NON-NLS-2$
		// A shared lock is needed in "r" mode because a read-only channel cannot take an exclusive
		// one; lock() blocks until the region is free.
		getChannel().lock(0, 8192, forReadingOnly);
		location = file.getPath();
	}

	public String getLocation() {
		return location;
	}

	/**
	 * Returns null for an empty file. Closing the stream is a no-op, so the descriptor and lock
	 * stay with this object.
	 */
	public FileInputStream getInputStream() throws IOException {
		return getChannel().size() == 0 ? //
				null : new FileInputStream(getFD()) {
					public void close() {
						// don't release the lock
					}
				};
	}

	public FileOutputStream getOutputStream() throws IOException {
		return new FileOutputStream(getFD()) {
			public void close() {
				// don't release the lock
			}
		};
	}
}
