/*
 * Creates ECF retrieve transfers for FTP that delegate to the DownloadHandler registered under
 * "ftp". The Assert fails when an instance is created, not when a download starts, if no such
 * handler is registered.
 */
package com.ibm.cic.common.internal.core.ecf.provider;

import com.ibm.cic.common.downloads.DownloadHandler;
import com.ibm.cic.common.downloads.TransferManager;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ecf.filetransfer.service.IRetrieveFileTransfer;
import org.eclipse.ecf.filetransfer.service.IRetrieveFileTransferFactory;

public class RetrieveFileTransferFactoryFTP implements IRetrieveFileTransferFactory {

	public RetrieveFileTransferFactoryFTP() {
		//nothing to do.
	}

	public IRetrieveFileTransfer newInstance() {
		DownloadHandler dh = TransferManager.INSTANCE.getHandler("ftp"); //$NON-NLS-1$
		Assert.isNotNull(dh);
		return new DownloadHandlerRetrieveFileTransfer(dh);

	}
}
