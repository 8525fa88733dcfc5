/*
 * A downloaded result held in a local file; notifyMoved updates its location.
 */
package com.ibm.cic.common.downloads;

import java.io.File;

public interface IDownloadedFile extends IDownloaded {
	public File getFile();
	public void notifyMoved(File location);
}
