package com.ibm.cic.common.downloads;

import org.eclipse.core.runtime.IStatus;

/**
 * Represents a downloaded object and the operational status of the downloading process
 */

public interface IDownloaded {

	/**
	 * Status of the download operation that produced this object.
	 */
	public IStatus getStatus();
	public IContentInfo getDownloadContentInfo();

	
}
