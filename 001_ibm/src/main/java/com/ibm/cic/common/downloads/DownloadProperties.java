package com.ibm.cic.common.downloads;

/**
 * What a query learns of a remote resource without downloading it.
 */
public class DownloadProperties {

	private final IContentInfo contentInfo;
	private final long lastModified;

	public DownloadProperties(IContentInfo contentInfo) {
		this(contentInfo, 0L);
	}

	/** lastModified in milliseconds since the epoch, 0 when not known. */
	public DownloadProperties(IContentInfo contentInfo, long lastModified) {
		this.contentInfo = contentInfo;
		this.lastModified = lastModified;
	}

	public long getLastModified() {
		return lastModified;
	}

	public IContentInfo getContentInfo() {
		return contentInfo;
	}
}
