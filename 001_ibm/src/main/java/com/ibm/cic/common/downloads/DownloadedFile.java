package com.ibm.cic.common.downloads;

import java.io.File;

import org.eclipse.core.runtime.IStatus;

/**
 * Represents a file that has been downloaded and the operational status of the downloading process
 */
public class DownloadedFile extends Downloaded implements IDownloadedFile {

	private File file;

	/**
	 * @param status
	 * @param file
	 */
	public DownloadedFile(IStatus status, File file, IContentInfo downloadContentInfo) {
		super(status, downloadContentInfo);
		
		this.file = file;
	}
	public File getFile() {
		return file;
	}
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DownloadedFile ");
		// toString assumes file is non-null and throws NullPointerException otherwise;
		// toUserString below returns null instead.
		sb.append(file.toString());
		sb.append(", ");
		sb.append(super.toString());
		return sb.toString();
	}
	public String toUserString()
	{
		return file!=null ? file.toString() : null;
	}
	/**
	 * Replaces the file reference after the file was relocated; no filesystem operation happens
	 * here.
	 */
	public void notifyMoved(File location) {
		file=location;
	}
}
