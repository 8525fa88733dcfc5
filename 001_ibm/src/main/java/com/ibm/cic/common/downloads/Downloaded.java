/*
 * Pairs a status with the content info of a download as an IDownloaded. A null content info is
 * replaced by ContentInfo.EMPTY_CONTENT_INFO, so getDownloadContentInfo and toString always get an
 * object. The status is stored exactly as given.
 */
package com.ibm.cic.common.downloads;

import org.eclipse.core.runtime.IStatus;

public class Downloaded implements IDownloaded {
    private IStatus status;
    private IContentInfo downloadContentInfo;

    public Downloaded(IStatus status, IContentInfo downloadContentInfo) {
        this.status = status;
        this.downloadContentInfo = downloadContentInfo != null ? downloadContentInfo : ContentInfo.EMPTY_CONTENT_INFO;
    }

    public IStatus getStatus() {
        return status;
    }

    public IContentInfo getDownloadContentInfo() {
        return downloadContentInfo;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("downloaded status="); //$NON-NLS-1$
        sb.append(status.toString());
        sb.append(", dl contentInfo="); //$NON-NLS-1$
        sb.append(downloadContentInfo.toString());
        return sb.toString();
    }
}
