/*
 * Browser factory fixed to the http scheme, passing it to the inherited newInstance(String).
 */
package com.ibm.cic.common.internal.core.ecf.provider;

import org.eclipse.ecf.filetransfer.service.IRemoteFileSystemBrowser;

public class BrowseFileTransferFactoryHTTP extends AbstractBrowseFileTransferFactory {

	public IRemoteFileSystemBrowser newInstance() {
		return newInstance("http"); //$NON-NLS-1$
	}

}
