/*
 * Stand-in for the outside supplier lookup library (not served; see SupplierSession): the
 * transport through which a supplier session reads its files and reports the copies it caches.
 */
package com.ibm.build.suppliers;

import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISupplierUtilEx {

	/**
	 * @return a stream on the file or URL, or null when it cannot be read
	 */
	public InputStream getRemoteStream(String location);

	/**
	 * Called before a remote file is copied to a local replica; the copy reports on the monitor.
	 */
	public IProgressMonitor startCopyNotify(String sourceLocation, String replicaLocation);

	public void completeCopyNotify(boolean success);
}
