/*
 * Creates ECF retrieve transfers for HTTP that delegate to the DownloadHandler registered under
 * "http". The Assert fails when an instance is created, not when a download starts, if no such
 * handler is registered.
 */
package com.ibm.cic.common.internal.core.ecf.provider;

import com.ibm.cic.common.downloads.DownloadHandler;
import com.ibm.cic.common.downloads.TransferManager;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ecf.filetransfer.service.IRetrieveFileTransfer;
import org.eclipse.ecf.filetransfer.service.IRetrieveFileTransferFactory;

public class RetrieveFileTransferFactoryHTTP implements IRetrieveFileTransferFactory {

	public RetrieveFileTransferFactoryHTTP() {
		//nothing to do.
	}

	public IRetrieveFileTransfer newInstance() {
		DownloadHandler dh = TransferManager.INSTANCE.getHandler("http"); //$NON-NLS-1$
		Assert.isNotNull(dh);
		return new DownloadHandlerRetrieveFileTransfer(dh);

	}
}
