/*
 * Connects the download handlers registered with TransferManager to ECF remote file system
 * browsing. newInstance looks up the handler for a scheme once and returns an anonymous browser
 * bound to it. Each browse request then builds a new DownloadHandlerBrowser from that handler, the
 * requested file ID and the listener. The browser accepts authentication contexts and proxies but
 * does nothing with them.
 */
package com.ibm.cic.common.internal.core.ecf.provider;

import com.ibm.cic.common.downloads.DownloadHandler;
import com.ibm.cic.common.downloads.TransferManager;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.ecf.core.identity.IDFactory;
import org.eclipse.ecf.core.identity.Namespace;
import org.eclipse.ecf.core.security.IConnectContext;
import org.eclipse.ecf.core.util.Proxy;
import org.eclipse.ecf.filetransfer.IRemoteFileSystemListener;
import org.eclipse.ecf.filetransfer.IRemoteFileSystemRequest;
import org.eclipse.ecf.filetransfer.RemoteFileSystemException;
import org.eclipse.ecf.filetransfer.identity.IFileID;
import org.eclipse.ecf.filetransfer.service.IRemoteFileSystemBrowser;
import org.eclipse.ecf.filetransfer.service.IRemoteFileSystemBrowserFactory;
import org.eclipse.ecf.provider.filetransfer.identity.FileTransferNamespace;

/**
 * Browser factory over the DownloadHandler registered for a scheme: each browse request is
 * answered by a DownloadHandlerBrowser.
 */
public abstract class AbstractBrowseFileTransferFactory implements IRemoteFileSystemBrowserFactory {

	/**
	 * Requires a handler registered under the scheme; Assert fails on creation when none is.
	 */
	protected IRemoteFileSystemBrowser newInstance(String scheme) {
		// The lookup happens when the browser is made, not on each request, so every request of
		// one browser uses the handler found at that moment.
		final DownloadHandler dh = TransferManager.INSTANCE.getHandler(scheme);
		Assert.isNotNull(dh);
		return new IRemoteFileSystemBrowser() {
			public Namespace getBrowseNamespace() {
				return IDFactory.getDefault().getNamespaceByName(FileTransferNamespace.PROTOCOL);
			}

			public IRemoteFileSystemRequest sendBrowseRequest(IFileID directoryOrFileID, IRemoteFileSystemListener listener) throws RemoteFileSystemException {
				return new DownloadHandlerBrowser(dh, directoryOrFileID, listener).sendBrowseRequest();
			}

			public void setConnectContextForAuthentication(IConnectContext connectContext) {
				//nothing to do
			}

			public void setProxy(Proxy proxy) {
				//nothing to do
			}

			public Object getAdapter(Class adapter) {
				if (adapter == null) {
					return null;
				}
				// A request for any type this browser already is returns the browser itself. Other
				// types go to the platform adapter manager, and the result is null when there is
				// no manager.
				if (adapter.isInstance(this)) {
					return this;
				}
				IAdapterManager adapterManager = Activator.getDefault().getAdapterManager();
				return adapterManager == null ? null : adapterManager.loadAdapter(this, adapter.getName());
			}
		};
	}
}
