/*
 * Serves FTP downloads, range opens and existence checks through an Apache Commons Net FTPClient
 * taken from a pool of FTP connections. The public entry points resolve the host and build an
 * authentication context, then hand off to RequestRetry, which calls back into
 * openStreamAtRangeNoRetry or existsNoRetry for each attempt. A range open sends REST and RETR on
 * a pooled connection and wraps the data stream in hook, progress and connection layers. The outer
 * FtpClientConnectionStream owns the control connection until the stream is closed. An existence
 * check uses STAT, or NLST when STAT is not implemented, and returns the connection to the pool
 * afterwards.
 */
package com.ibm.cic.common.transports.commons.net;

import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.downloads.ByteRange;
import com.ibm.cic.common.downloads.ByteRangeMonitorInputStream;
import com.ibm.cic.common.downloads.ContentInfo;
import com.ibm.cic.common.downloads.DownloadCanceledException;
import com.ibm.cic.common.downloads.DownloadEvents;
import com.ibm.cic.common.downloads.DownloadHandler;
import com.ibm.cic.common.downloads.DownloadHandlerDefaultRetryLevel;
import com.ibm.cic.common.downloads.DownloadHandlerRequest;
import com.ibm.cic.common.downloads.DownloadProperties;
import com.ibm.cic.common.downloads.DownloadRetryLevel;
import com.ibm.cic.common.downloads.HostInfo;
import com.ibm.cic.common.downloads.ICanOpenStream;
import com.ibm.cic.common.downloads.ICanOpenStreamAtRange;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadListener;
import com.ibm.cic.common.downloads.IDownloadStream;
import com.ibm.cic.common.downloads.IHasIsCanceled;
import com.ibm.cic.common.downloads.ITransferMonitor;
import com.ibm.cic.common.downloads.PreferencesHolder;
import com.ibm.cic.common.downloads.ProgressInputStream;
import com.ibm.cic.common.downloads.ProxyInfo;
import com.ibm.cic.common.downloads.ProxySupport;
import com.ibm.cic.common.downloads.RequestStatus;
import com.ibm.cic.common.downloads.SimpleContentInfo;
import com.ibm.cic.common.downloads.SocketEvents;
import com.ibm.cic.common.downloads.handlerImpl.AuthenticationContext;
import com.ibm.cic.common.downloads.handlerImpl.DownloadHandlerUtil;
import com.ibm.cic.common.downloads.handlerImpl.DownloadHooks;
import com.ibm.cic.common.downloads.handlerImpl.DownloadStream;
import com.ibm.cic.common.downloads.handlerImpl.RequestRetry;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.eclipse.osgi.util.NLS;

/**
 * Implements IRequestWithoutRetry so that RequestRetry can run existsNoRetry and
 * openStreamAtRangeNoRetry once per attempt, with the authentication context created here.
 */
public class FtpCommonsNetDownloadHandler extends DownloadHandler implements ICanOpenStream, ICanOpenStreamAtRange, RequestRetry.IRequestWithoutRetry {

	/**
	 * One instance is shared by every handler and returned by getProxySupport.
	 */
	private static final ProxySupport proxySupport = new ProxySupport(true, false, true);

	private static final String FTP = "ftp"; //$NON-NLS-1$

	/**
	 * Every lend and every return in this class goes through this method, and the same pool is
	 * passed to FtpClientConnectionStream, so a connection goes back to the pool that lent it.
	 */
	protected FTPClientConnections getClientConnections() {
		return FTPClientConnections.INSTANCE;
	}

	public ProxySupport getProxySupport() {
		return proxySupport;
	}

	/**
	 * Links one HostInfo to the shared FTP authenticator. init must be called before any other
	 * method, because the others pass fHostInfo to the authenticator. release removes the host
	 * again.
	 */
	static class FtpAuthContext extends AuthenticationContext {

		private HostInfo fHostInfo;

		public FtpAuthContext init(HostInfo hostInfo) {
			fHostInfo = hostInfo;
			FtpCredentialsProvider.INSTANCE.getAuthenticator().addHostInfo(hostInfo);
			return this;
		}

		@Override
		public void release() {
			FtpCredentialsProvider.INSTANCE.getAuthenticator().removeHostInfo(fHostInfo);
		}

		@Override
		public void onState(RequestStatus state, Throwable exception) {
			super.onState(state, exception);
			// After the base handling, the outcome is also reported to the authenticator for this
			// host.
			FtpCredentialsProvider.INSTANCE.getAuthenticator().setResult(fHostInfo, state);
		}

		@Override
		public boolean checkThreadCanceled(boolean reset) {
			return FtpCredentialsProvider.INSTANCE.getAuthenticator().checkThreadCanceled(fHostInfo, reset);
		}

		public int getAskedCount() {
			return FtpCredentialsProvider.INSTANCE.getAuthenticator().getAskedCount();
		}
	}

	/**
	 * The FTP credentials context is added in every case. A SOCKS context is added only when the
	 * ftp proxy preference is enabled, has a non-empty host and uses SOCKS. Otherwise NoSocksProxy
	 * is initialised instead. The caller must release the returned context.
	 */
	private AuthenticationContext getAuthenticationContext(HostInfo hostInfo) {

		ProxyInfo proxyInfo = PreferencesHolder.INSTANCE.getProxyInfo(FTP);
		AuthenticationContext.CompositeAuthContext compositeContext = new AuthenticationContext.CompositeAuthContext();

		compositeContext.add(new FtpAuthContext().init(hostInfo));

		if (proxyInfo.isNoProxy() || (proxyInfo.getHost().length() == 0)) {
			AuthenticationContext.NoSocksProxy.INSTANCE.init();
		} else {
			if (proxyInfo.useSocks()) {
				compositeContext.add(new AuthenticationContext.SocksAuthenticationContext().init(proxyInfo));
			} else {
				AuthenticationContext.NoSocksProxy.INSTANCE.init();
			}

		}
		return compositeContext;
	}

	public DownloadRetryLevel retryLevel(Exception exception) {
		return DownloadHandlerDefaultRetryLevel.retryLevel(exception);
	}

	/**
	 * Both download variants go through the range helper, so every download ends up in
	 * openStreamAtRange.
	 */
	protected IContentInfo implementDownload(DownloadHandlerRequest.DownloadRequest request, ITransferMonitor transferPerformance, long[] outBytesRead) throws IOException {
		return DownloadHandlerUtil.downloadUsingOpenStreamAtRange(this, request, transferPerformance, outBytesRead);
	}

	protected IContentInfo implementDownload(DownloadHandlerRequest.DownloadSinkRequest request, ITransferMonitor transferPerformance, long[] outBytesRead) throws IOException {
		return DownloadHandlerUtil.downloadUsingOpenStreamAtRange(this, request, transferPerformance, outBytesRead);
	}

	/**
	 * Holds a pooled control connection for as long as its data stream is open. A close at EOF
	 * completes the transfer and pools the connection. A close before EOF disconnects it.
	 * ftpConnection is set to null whenever the connection is disconnected, so it is never also
	 * returned to the pool.
	 */
	static class FtpClientConnectionStream extends ByteRangeMonitorInputStream {

		private FTPClientConnections.IFTPClientConnection ftpConnection;

		private final FTPClientConnections ftpClientConnections;

		/**
		 * Kept so the idle window opened in the constructor can be closed on either close path,
		 * even after ftpConnection has been set to null.
		 */
		private final Socket socketNotUsed;

		protected FtpClientConnectionStream(FTPClientConnections ftpClientConnections, FTPClientConnections.IFTPClientConnection ftpConnection, String source, InputStream in,
				ByteRange requestedRange, ByteRange effectiveRange) {
			super(source, in, requestedRange, effectiveRange, -1);
			this.ftpClientConnections = ftpClientConnections;
			this.ftpConnection = ftpConnection;
			this.socketNotUsed = ftpConnection.getControlSocket();
			// control socket is idle while waiting for data stream
			SocketEvents.FIRE.beginNoResponseExpected(socketNotUsed);
		}

		@Override
		protected void doCloseAtEOF() throws IOException {
			FTPClient ftp = ftpConnection.getFTPClient();

			IOException closeException = null;
			try {
				super.doCloseAtEOF();
			} catch (IOException e) {
				// We don't rethrow exception yet since must call completePendingCommand
				dlTrace.getLog().debug("IOException during super.close of data stream for {0}: {1}", new Object[] { ftpConnection, e }); //$NON-NLS-1$
				closeException = e;
			}

			boolean completePendingCommand = false;
			IOException completePendingCommandException = null;
			try {
				// Commons Net reads the server's final reply for the transfer here and returns
				// true only when that reply is a positive completion. This must follow closing the
				// data stream.
				completePendingCommand = ftp.completePendingCommand();
			} catch (IOException e) {
				completePendingCommandException = e;
				dlTrace.getLog().debug("IOExcepton during completePendingCommand {0}:{1}", new Object[] { ftpConnection, e }); //$NON-NLS-1$
			}

			try {
				// When the transfer did not complete, the control connection is in an unknown
				// state, so it is dropped instead of pooled. If both steps failed, only the close
				// exception is thrown.
				if (!completePendingCommand) {
					// disconnect instead and rethrow exception
					FTPClientConnections.IFTPClientConnection c = ftpConnection;
					ftpConnection = null;
					c.disconnect();
				}
				if (closeException != null) {
					throw closeException;
				}
				if (completePendingCommandException != null) {
					throw completePendingCommandException;
				}
			}
			finally  {
				// Finished with control socket, return it to pool
				if (ftpConnection != null) {
					this.ftpClientConnections.returnConnection(ftpConnection);
				}
				SocketEvents.FIRE.endNoResponseExpected(socketNotUsed);
			}
		}

		/**
		 * The server may still be sending data, so the control connection cannot be reused. It is
		 * disconnected, and the idle window is ended even if the disconnect throws.
		 */
		protected void doCloseBeforeEOF() throws IOException {
			try {
				FTPClientConnections.IFTPClientConnection c = ftpConnection;
				ftpConnection = null;
				c.disconnect();
			}
			finally {
				SocketEvents.FIRE.endNoResponseExpected(socketNotUsed);
			}
		}
	}

	/**
	 * Builds the host and authentication context, then lets RequestRetry drive the attempts. The
	 * context is released on success and on failure alike.
	 */
	public IDownloadStream openStreamAtRange(DownloadHandlerRequest.OpenStreamForRangeRequest request, ITransferMonitor transferPerformance, IContentInfo[] outContentInfo) throws IOException {
		HostInfo hostInfo = getHostInfo(request);
		AuthenticationContext authContext = getAuthenticationContext(hostInfo);

		try {
			return RequestRetry.openStreamAtRangeWithRetry(authContext, this, request, transferPerformance, outContentInfo);
		} catch (IOException e) {
			handleCancelOfRequest(request, authContext, e);
			throw e;

		} finally {
			authContext.release();
		}
	}

	/**
	 * checkThreadCanceled(true) also resets the cancel flag. If the thread was canceled, for
	 * example by a canceled credential prompt, the failure becomes a DownloadCanceledException
	 * unless it already is one. Otherwise the state is recorded as EXCEPTION, and the caller
	 * rethrows the original exception.
	 */
	private void handleCancelOfRequest(DownloadHandlerRequest request, AuthenticationContext authContext, IOException e) throws DownloadCanceledException {
		if (authContext.checkThreadCanceled(true)) {
			authContext.onState(RequestStatus.ASK_CREDENTIAL_CANCELED, null);
			if (!(e instanceof DownloadCanceledException)) {
				throw DownloadCanceledException.createAuthenticationCanceled(request, e);
			}
		} else {
			authContext.onState(RequestStatus.EXCEPTION, e);
		}
	}

	public IDownloadStream openStreamAtRangeNoRetry(AuthenticationContext authContext, DownloadHandlerRequest.OpenStreamForRangeRequest request, ITransferMonitor transferPerformance,
			IContentInfo[] outContentInfo) throws IOException {
		String urlString = request.getUrlString();
		ByteRange requestedRange = request.getByteRange();
		DownloadHandlerUtil.pluginTrace.entering(new Object[] { urlString, requestedRange });
		traceHeartBeat.heartbeat();
		// Both locals double as ownership flags. If either is still non-null in the finally block,
		// it was not handed to the returned stream and is cleaned up there.
		InputStream inputStream = null;
		FTPClientConnections.IFTPClientConnection ftpConnection = null;

		IDownloadListener.Access access = new IDownloadListener.Access(request);
		IDownloadListener downloadListener = DownloadEvents.getFire(request.getDownloadContext());

		try {
			URI uri = createUri(urlString);
			updateAccess(access, urlString, uri);

			downloadListener.beforeSendRequest(access);

			ftpConnection = getClientConnections().getFtpConnection(uri);
			// Getting a connection implies the login worked, so success is reported before any
			// transfer starts.
			authContext.onState(RequestStatus.SUCCEEDED, null);

			FTPClient ftpClient = ftpConnection.getFTPClient();

			// ensures that the next retrieveFileStream call will begin at that offset
			if (requestedRange.getStart() > 0) {
				ftpClient.setRestartOffset(requestedRange.getStart());
			}

			ByteRange servedRange;
			// REST sets only a start, so a bounded request such as 100–199 is served from 100 to
			// EOF. servedRange tells DownloadStream what the server actually delivers.
			if (!requestedRange.isEndAtEof()) {
				servedRange = ByteRange.remainingRange(requestedRange.getStart());
			} else {
				// this is optimistic since we cannot know if we got the EOF
				// returned from the retrieveFileStream call
				servedRange = requestedRange;
			}

			String path = uri.getPath();
			try {
				inputStream = ftpClient.retrieveFileStream(path);
				authContext.onState(RequestStatus.SUCCEEDED, null);
			} catch (IOException ioException) {
				// rethrowExpectedException may throw first. If it does not, the failure is traced
				// and rethrown unchanged.
				DownloadHandlerUtil.rethrowExpectedException(ioException);
				DownloadHandlerUtil.pluginTrace.catching(ioException);
				throw ioException;
			}
			int replyCode = ftpClient.getReplyCode();
			downloadListener.receivedResponse(access, ftpClient.getReplyString());

			// A 550 reply leaves the connection healthy, so it is pooled and set to null. This
			// keeps the finally block from disconnecting it before the missing file is reported.
			if (replyCode == FTPReply.FILE_UNAVAILABLE) {
				getClientConnections().returnConnection(ftpConnection);
				ftpConnection = null;
				throw new FileNotFoundException(urlString);
			}

			// The connection is still held here, so the finally block disconnects it.
			if (inputStream == null) {
				throw new IOException(NLS.bind(Messages.FtpCommonsNetDownloadHandler_retrieveFileStream_returns_null, path, ftpConnection));
			}

			FTPClientUtil.checkNegativeReply(ftpClient);
			// No size is asked of the server, so the length stays -1. Progress runs with an
			// unknown total, and the caller receives EMPTY_CONTENT_INFO.
			long remoteLength = -1;

			// Wrap with hooked inputstream
			inputStream = DownloadHooks.openedStreamAtRange(inputStream, request, requestedRange, requestedRange, remoteLength);

			// Wrap with ProgressInputStream
			ProgressInputStream.EmitDownloadEvents emitEvents = new ProgressInputStream.EmitDownloadEvents(access, DownloadEvents.getFire(request
					.getDownloadContext()));
			inputStream = new ProgressInputStream(emitEvents, inputStream, remoteLength, -1, transferPerformance, true);
			FtpClientConnectionStream ftpConnectionStream = new FtpClientConnectionStream(getClientConnections(), ftpConnection, urlString, inputStream, requestedRange, requestedRange);

			// Ownership now lies with ftpConnectionStream. Without these nulls, the finally block
			// would close the live stream and disconnect its connection.
			inputStream = null;
			ftpConnection = null;

			// outContentInfo is optional. When it is given, only element 0 is filled.
			if (outContentInfo != null) {
				if (remoteLength != -1) {
					SimpleContentInfo contentInfo = new SimpleContentInfo();
					contentInfo.setSize(remoteLength);
					outContentInfo[0] = contentInfo;
				} else {
					outContentInfo[0] = ContentInfo.EMPTY_CONTENT_INFO;
				}
			}
			dlTraceHappy.println("SUCCESS: opened stream {0}", urlString); //$NON-NLS-1$
			DownloadHandlerUtil.pluginTrace.exiting();
			return new DownloadStream(urlString, requestedRange, servedRange, ftpConnectionStream, false);

		} catch (IOException e) {
			downloadListener.sendRequestException(access, e);
			DownloadHandlerUtil.rethrowExpectedException(e);
			DownloadHandlerUtil.pluginTrace.catching(e);
			dlTrace.println("openStreamAtRange() Catching exception: {0} : {1}. enable plugin tracing for more details", urlString, e.getClass().toString() + ':' //$NON-NLS-1$
					+ e.toString());
			// we only expect exceptions here for plugin or coding errors which the caller should handle
			// but we rethrow to keep these 'expected exceptions' out of this plugin
			DownloadHandlerUtil.pluginTrace.println("... rethrowing"); //$NON-NLS-1$
			throw e;
		} finally {
			// On any failure before the hand-off, the stream is closed and the connection is
			// disconnected rather than pooled, because its command state is unknown.
			if (inputStream != null) {
				FileUtil.close(inputStream);
			}
			if (ftpConnection != null) {
				ftpConnection.disconnect();
			}
			traceHeartBeat.heartbeat();
		}
	}

	public InputStream openStream(DownloadHandlerRequest.OpenStreamRequest request, ITransferMonitor transferPerformance, IContentInfo[] outContentInfo) throws IOException {
		// call back up the inheritance with shadowed signature
		return super.privateOpenStream(request, transferPerformance, outContentInfo);
	}

	/**
	 * A plain open is turned into a full-range open linked to its parent request, so it follows
	 * the same retry, authentication and connection handling.
	 */
	protected InputStream implementOpenStream(DownloadHandlerRequest.OpenStreamRequest request, ITransferMonitor transferPerformance, IContentInfo[] outContentInfo) throws IOException {
		DownloadHandlerRequest.OpenStreamForRangeRequest rangeRequest = DownloadHandlerRequest.FACTORY.createOpenStreamForRange(request.getDownloadContext(), request.getUrlString(),
				ByteRange.RANGE_ALL_BYTES);
		rangeRequest.setParentRequest(request);
		IDownloadStream dlStream = openStreamAtRange(rangeRequest, transferPerformance, outContentInfo);
		return dlStream.getInputStream();

	}

	private HostInfo getHostInfo(DownloadHandlerRequest request) throws MalformedURLException {
		URL url = new URL(request.getUrlString());
		String host = url.getHost();
		int port = url.getPort();
		if (port == -1) {
			port = url.getDefaultPort();
		}
		HostInfo hostInfo = new HostInfo(host, port);
		return hostInfo;
	}

	/**
	 * Mirrors openStreamAtRange, but also passes the request's cancel monitor to the retry loop.
	 */
	protected boolean implementExists(DownloadHandlerRequest.ExistsRequest request) throws IOException {
		HostInfo hostInfo = getHostInfo(request);
		AuthenticationContext authContext = getAuthenticationContext(hostInfo);

		IHasIsCanceled cancelMonitor = getCancelMonitor(request);

		try {
			return RequestRetry.existsWithRetry(authContext, this, request, cancelMonitor);
		} catch (IOException e) {
			handleCancelOfRequest(request, authContext, e);
			throw e;
		} finally {
			authContext.release();
		}

	}

	private void updateAccess(IDownloadListener.Access access, String urlString, URI uri) {
		String host = uri.getHost();
		String protocol = uri.getScheme();
		int port = uri.getPort();
		// URI.getPort returns -1 when the URL names no port, and that value is passed on
		// unchanged.
		access.setReceiver(IDownloadListener.IReceiverFactory.INSTANCE.createHostReceiver(urlString, protocol, host, port));

	}

	/**
	 * True for replies 500, 502 and 504, which mean the server does not support the command as
	 * sent.
	 */
	private boolean isNotImplemented(int replyCode) {
		switch (replyCode) {
		case FTPReply.UNRECOGNIZED_COMMAND:
		case FTPReply.COMMAND_NOT_IMPLEMENTED:
		case FTPReply.COMMAND_NOT_IMPLEMENTED_FOR_PARAMETER:
			return true;
		}
		return false;
	}

	public boolean existsNoRetry(AuthenticationContext authContext, DownloadHandlerRequest.ExistsRequest request, IHasIsCanceled cancelMonitor) throws IOException {
		String urlString = request.getUrlString();
		DownloadHandlerUtil.pluginTrace.entering(urlString);

		// Cancellation is checked before any network work, so a canceled request never takes a
		// connection.
		if (cancelMonitor.isCanceled()) {
			throw DownloadCanceledException.create(request, null);
		}
		traceHeartBeat.heartbeat();
		FTPClientConnections.IFTPClientConnection ftpConnection = null;

		IDownloadListener.Access access = new IDownloadListener.Access(request);
		IDownloadListener downloadListener = DownloadEvents.getFire(request.getDownloadContext());

		try {
			URI uri = createUri(urlString);
			updateAccess(access, urlString, uri);
			downloadListener.beforeSendRequest(access);

			ftpConnection = getClientConnections().getFtpConnection(uri);
			authContext.onState(RequestStatus.SUCCEEDED, null);

			FTPClient ftpClient = ftpConnection.getFTPClient();

			String path = uri.getPath();

			// exists uses the 'stat' command but switches to 'listNames' when stat is not implemented
			boolean exists = false;
			int reply = ftpClient.stat(path);
			downloadListener.receivedResponse(access, ftpClient.getReplyString());
			// Any non-null NLST result counts as existing, even an empty array. A second request
			// event is fired because a second command goes out.
			if (isNotImplemented(reply)) {
				downloadListener.beforeSendRequest(access);
				String[] listNames = ftpClient.listNames(path);
				exists = listNames != null;
				downloadListener.receivedResponse(access, ftpClient.getReplyString());
			} else {
				// Replies 550 and 450 mean absent. Any other reply must also have at least three
				// lines, so a one- or two-line STAT reply counts as not existing.
				exists = (reply != FTPReply.FILE_UNAVAILABLE) && (reply != FTPReply.FILE_ACTION_NOT_TAKEN);
				// an existing path is expected to produce more than two reply lines
				if (exists) {
					exists = ftpClient.getReplyStrings().length > 2;
				}
			}

			if (dlTraceHappy.enabled) {
				if (exists) {
					dlTraceHappy.println("SUCCESS: stream {0} exists, response={1}", urlString, Integer.toString(reply)); //$NON-NLS-1$
				} else {
					dlTraceHappy.println("SUCCESS: stream {0} does NOT exist, response={1}", urlString, Integer.toString(reply)); //$NON-NLS-1$
				}
			}
			DownloadHandlerUtil.pluginTrace.exiting(Boolean.valueOf(exists));
			return exists;
		} catch (IOException e) {
			downloadListener.sendRequestException(access, e);
			DownloadHandlerUtil.rethrowExpectedException(e);
			DownloadHandlerUtil.pluginTrace.catching(e);
			dlTrace.println("exists() Catching exception: {0} : {1}.", urlString, e.getClass().toString() + ':' //$NON-NLS-1$
					+ e.getMessage());
			// we only expect exceptions here for plugin or coding errors which the caller should handle
			// but we rethrow to keep these 'expected exceptions' out of this plugin
			DownloadHandlerUtil.pluginTrace.println("... rethrowing"); //$NON-NLS-1$
			throw e;
		} finally {
			// Unlike the open path, the connection goes back to the pool on both success and
			// failure.
			if (ftpConnection != null) {
				getClientConnections().returnConnection(ftpConnection);
			}
			traceHeartBeat.heartbeat();
		}
	}

	protected DownloadProperties queryProperties(DownloadHandlerRequest.QueryContentInfoRequest request) throws IOException {
		// call back up the inheritance with shadowed signature
		return super.implementQueryProperties(request);
	}

	/**
	 * Reports that this handler does not query properties.
	 */
	public boolean canQueryProperties() {
		return false;
	}

	/**
	 * Converting URISyntaxException into MalformedURLException lets callers handle a bad URL, such
	 * as one containing a space, as an ordinary IOException.
	 */
	private static URI createUri(String urlString) throws MalformedURLException {
		URI uri;
		try {
			uri = new URI(urlString);
		} catch (URISyntaxException e) {
			// On uri errors, throw a MalformedURLException since these are expected as situations to recover
			// from by callers.
			throw new MalformedURLException(e.getMessage());
		}
		return uri;
	}

}
