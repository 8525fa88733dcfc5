/*
 * Browser factory fixed to the https scheme, passing it to the inherited newInstance(String).
 */
package com.ibm.cic.common.internal.core.ecf.provider;

import org.eclipse.ecf.filetransfer.service.IRemoteFileSystemBrowser;

public class BrowseFileTransferFactoryHTTPS extends AbstractBrowseFileTransferFactory {

	public IRemoteFileSystemBrowser newInstance() {
		return newInstance("https"); //$NON-NLS-1$
	}

}
