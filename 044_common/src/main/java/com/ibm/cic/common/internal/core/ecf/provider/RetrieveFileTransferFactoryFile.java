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
	 * Requires a handler registered under "file"; Assert fails on creation when none is
	 * registered rather than at download.
	 */
	public IRetrieveFileTransfer newInstance() {
		DownloadHandler dh = TransferManager.INSTANCE.getHandler("file"); //$NON-NLS-1$
		Assert.isNotNull(dh);
		return new DownloadHandlerRetrieveFileTransfer(dh);

	}
}
