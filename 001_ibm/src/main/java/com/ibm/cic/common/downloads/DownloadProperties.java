package com.ibm.cic.common.downloads;

/**
 * What a query learns of a remote resource without downloading it.
 */
public class DownloadProperties {

	private final IContentInfo contentInfo;

	public DownloadProperties(IContentInfo contentInfo) {
		this.contentInfo = contentInfo;
	}

	public IContentInfo getContentInfo() {
		return contentInfo;
	}
}
