package com.ibm.cic.common.internal.core.ecf.provider;

import com.ibm.cic.common.downloads.DownloadHandler;
import com.ibm.cic.common.downloads.TransferManager;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ecf.filetransfer.service.IRetrieveFileTransfer;
import org.eclipse.ecf.filetransfer.service.IRetrieveFileTransferFactory;

public class RetrieveFileTransferFactoryFile implements IRetrieveFileTransferFactory {

	public RetrieveFileTransferFactoryFile() {
		//nothing to do.
	}

	/**
	 * Looks up the handler registered under "ftp", not a file handler; Assert fails on creation
	 * when none exists.
	 */
	public IRetrieveFileTransfer newInstance() {
		DownloadHandler dh = TransferManager.INSTANCE.getHandler("ftp"); //$NON-NLS-1$
		Assert.isNotNull(dh);
		return new DownloadHandlerRetrieveFileTransfer(dh);

	}
}
