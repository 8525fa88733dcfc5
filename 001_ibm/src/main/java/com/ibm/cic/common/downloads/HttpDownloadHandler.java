/*
 * Fetches and probes HTTP resources through HttpURLConnection. Each public entry point first calls
 * getAuthenticationContext, which reads the http proxy preference, sets JVM-wide proxy properties
 * and the default Authenticator, and records the proxy in proxyInfo so the next call can drop its
 * entry. RequestRetry then drives the NoRetry methods, which report SUCCEEDED or EXCEPTION to that
 * context. Opened streams are wrapped in ProgressInputStream and then HttpInputStream, whose close
 * drains the error stream and disconnects. Resuming uses a HEAD probe followed by a Range request.
 */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.definitions.CommonDef;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.IProgressMonitor;

public class HttpDownloadHandler extends DownloadHandler implements DownloadHandler.ICanOpenStreamAtRange, com.ibm.cic.common.downloads.ICanOpenStreamAtRange, RequestRetry.IRequestWithoutRetry, CommonDef {

	/**
	 * HTTP 416; only checked when a range was requested, and turned into a flagged
	 * DownloadStatusException.
	 */
	private static final int HTTP_REQ_RANGE_NOT_SATISFIABLE = 416; 
	private static final ProxySupport proxySupport = new ProxySupport(true,true,true);
	public ProxySupport getProxySupport() {
		return proxySupport;
	}
	
	/**
	 * Routes requests through a plain HTTP proxy. init swaps the previous proxy's entry in the
	 * shared authenticator for the current one, onState marks the proxy successful on SUCCEEDED,
	 * and isCancelled defers to the authenticator.
	 */
	public static class JavaNetHttpAuthenticationContext extends AuthenticationContext
	{
		private ProxyInfo proxyInfo;
		
		public JavaNetHttpAuthenticationContext init (ProxyInfo previousProxyInfo, ProxyInfo curProxyInfo)
		{
			proxyInfo = curProxyInfo;
			// These are system properties, so they apply to every java.net connection in the JVM,
			// not only this handler.
			JavaProxyUtilities.setHttpProxySystemProperties (true, curProxyInfo.getHost(), Integer.toString (curProxyInfo.getPort()));
			Authenticator.setDefault(JavaProxyAuthenticator.INSTANCE);
			JavaProxyAuthenticator.INSTANCE.removeProxyInfo(previousProxyInfo);
			JavaProxyAuthenticator.INSTANCE.addProxyInfo(curProxyInfo);
			return this;
		}
		
		public void onState(RequestStatus state, Throwable exception) 
		{
			super.onState(state, exception);
			if(state.equals(RequestStatus.SUCCEEDED)) JavaProxyAuthenticator.INSTANCE.setSuccess(proxyInfo);
		}

		public boolean isCancelled() {
			return JavaProxyAuthenticator.INSTANCE.isCancelled(proxyInfo);
		}		
		
		
	}
	
	/**
	 * Clears the HTTP proxy system properties and removes the previous proxy's credentials entry.
	 */
	public static class NoJavaNetHttpProxy extends AuthenticationContext
	{
		public NoJavaNetHttpProxy init (ProxyInfo previousProxyInfo)
		{
			JavaProxyUtilities.clearHttpProxySystemProperties();
			JavaProxyAuthenticator.INSTANCE.removeProxyInfo(previousProxyInfo);
			return this;
		}
	}
	
	/**
	 * The proxy used by the previous request, starting as NO_PROXY; it is passed to init as the
	 * one to remove before being replaced.
	 */
	private ProxyInfo proxyInfo = ProxyInfo.NO_PROXY;
	
	private AuthenticationContext getAuthenticationContext()
	{
		ProxyInfo pi = PreferencesHolder.INSTANCE.getProxyInfo("http");
		AuthenticationContext ac;
		
		// A proxy preference with an empty host is treated the same as no proxy.
		if (pi.isNoProxy() || pi.getHost().length()==0)
		{
			// servers asking for credentials (HTTP 401) are answered by the same authenticator
			Authenticator.setDefault(JavaProxyAuthenticator.INSTANCE);
			ac = AuthenticationContext.NoSocksProxy.INSTANCE.init (proxyInfo); 
		}
		else
		{
			// SOCKS proxies get a SOCKS context; other proxies get the system-property based HTTP
			// context.
			if(pi.useSocks())
			{
				ac = new AuthenticationContext.SocksAuthenticationContext().init(proxyInfo, pi);
			}
			else
			{
				ac = new JavaNetHttpAuthenticationContext().init(proxyInfo, pi);
			}
		}
		// Updated only after init, so init has seen the previous proxy.
		proxyInfo = pi;
		return ac;
	}
	

	

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.downloads.IDownloadHandler#download(java.lang.String, java.lang.String, com.ibm.cic.common.downloads.TransferPerformance)
	 */
	public IContentInfo download(String urlString, String destination, ITransferMonitor transferPerformance, long[] outBytesRead) throws MalformedURLException, IOException, FileNotFoundException, InterruptedException, URISyntaxException {
		// Downloading, including any resume, goes through this handler's openStreamAtRange.
		return downloadUsingOpenStreamAtRange (this, urlString, destination, transferPerformance,  outBytesRead);
	}


	
	/**
	 * Keeps the connection so callers can read its response code and Last-Modified, and so close
	 * can disconnect it.
	 */
	static class HttpInputStream extends FilterInputStream {
	
		// internal
		private HttpURLConnection connection;
		
		protected HttpInputStream(HttpURLConnection httpConnection, InputStream in) {
			super(in);
			this.connection=httpConnection;
		}

		public HttpURLConnection getConnection () { return connection; }
		
		/**
		 * Closes the stream and the underlying HTTP connection, if such connection
		 * is pointed to by httpConnection.
		 */
		public void close() throws IOException {

			dlTraceHappy.println ("SUCCESS: closed stream {0}", connection.getURL().toString());
				
			try {
				// Reading the error stream to its end and closing it releases the error response
				// body; failures are only traced so that the close and disconnect still run.
				InputStream es = null;
				if (connection != null) {
					es = connection.getErrorStream();
				}
				if (es != null) {
					dlTrace.println ("Got errorStream(), responseCode = " + Integer.toString(connection.getResponseCode()));
					try { while (es.read() != -1); } catch (Throwable t) { 
						pluginTrace.catching(t); }
					try { 
						es.close(); 
					} catch (Throwable t) { 
						pluginTrace.catching(t);
					}
				}
				if (in!=null)
					super.close();
			} finally {
				// Disconnect runs in finally, even if closing the wrapped stream throws.
				if (connection != null) {
					connection.disconnect();
				}
			}
		}			
		
		
		/* (non-Javadoc)
		 * @see java.io.InputStream#read()
		 */
		public int read() throws IOException {
			// Special provision to correctly handle sockets that can be interrupted
			try {
				// An InterruptedIOException gets exactly one retry of the same read; a second one
				// propagates to the caller.
				return super.read();
			} catch (InterruptedIOException e) {
				return super.read();
			}				
		}
		
		/* (non-Javadoc)
		 * @see java.io.InputStream#read(byte[], int, int)
		 */
		public int read(byte[] b, int off, int len) throws IOException {
			// Special provision to correctly handle sockets that can be interrupted
			try {
				return super.read(b, off, len);
			} catch (InterruptedIOException e) {
				return super.read(b, off, len);
			}				
		}
		
		/* (non-Javadoc)
		 * @see java.io.InputStream#read(byte[])
		 */
		public int read(byte[] b) throws IOException {
			// Special provision to correctly handle sockets that can be interrupted
			try {
				return super.read(b);
			} catch (InterruptedIOException e) {
				return super.read(b);
			}				
		}					
	}

	/**
	 * Protected, so subclasses can override how the URL is built.
	 */
	protected URL createURL(String urlString) throws MalformedURLException
	{
		return new URL (urlString);
	}
	/**
	 * 
	 * @param startRange: if -1 then no range
	 * @param transferPerformance
	 * @param outContentInfo
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws URISyntaxException
	 */
	public InputStream openStreamAtRange(String urlString, long startRange, ITransferMonitor transferPerformance, IContentInfo[] outContentInfo) throws MalformedURLException, IOException, InterruptedException, URISyntaxException {
		// The context is rebuilt on each call, so the current proxy preference applies to every
		// request.
		AuthenticationContext ac = getAuthenticationContext();
		return RequestRetry.openStreamAtRangeWithRetry(ac, this,urlString,startRange,transferPerformance,outContentInfo);
	}
	/**
	 * 
	 * @param ac
	 * @param startRange : If -1 then no range
	 * @param transferPerformance
	 * @param outContentInfo
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public InputStream openStreamAtRangeNoRetry(AuthenticationContext ac, String urlString, long startRange, ITransferMonitor transferPerformance, IContentInfo[] outContentInfo) throws MalformedURLException, IOException, InterruptedException {
	
		
		pluginTrace.entering(urlString);
		traceHeartBeat.heartbeat();
		// outContentInfo may be null or exactly one element.
		if (outContentInfo != null && outContentInfo.length != 1)
		{
			throw new IllegalArgumentException();
		}
		
		InputStream in = null;
		HttpURLConnection connection = null;
		URL url = null;
		try
		{
			url = createURL(urlString);	
			
	
			
			connection = (HttpURLConnection) url.openConnection();
			// Reporting SUCCEEDED here lets a proxy context mark its proxy as working once a
			// connection is obtained.
			ac.onState(RequestStatus.SUCCEEDED, null);
			
			// With a start offset, a HEAD request reads the remote length first; if it equals the
			// start (for example 1000 and 1000), nothing is left and null is returned.
			if (startRange != -1)
			{
				connection.setRequestMethod ("HEAD"); //$NON-NLS-1$
				int remoteLength = connection.getContentLength();
				if (remoteLength == startRange) {
					pluginTrace.exiting("no download necessary"); //$NON-NLS-1$
					return null; // nothing more to be read
				}
							
				// Reading the length has already connected the HEAD request, so a fresh connection
				// is opened for the ranged GET.
				connection.disconnect();				
				connection = (HttpURLConnection) url.openConnection();
				ac.onState(RequestStatus.SUCCEEDED, null);	

				// For startRange 400 this sends "Range: bytes=400-", asking for everything from
				// byte 400 to the end.
				connection.setRequestProperty ("Range", new StringBuffer("bytes=").append(startRange).append("-").toString());
			}
						
			// classes using the http handler should deal with
			// ranges not satisfiable.
			try
			{
				in = connection.getInputStream();
				ac.onState(RequestStatus.SUCCEEDED, null);
			} 
			catch (IOException ioe)
			{
				ac.onState(RequestStatus.EXCEPTION, ioe);
				if (startRange != -1 && connection.getResponseCode() == HTTP_REQ_RANGE_NOT_SATISFIABLE)
				{
					dlTrace.println("Range request 'bytes={0}-' for {1}: HTTP range request not satisfied 416", //$NON-NLS-1$
							Long.toString(startRange), urlString);
					dlTrace.println("..Rethrowing related io exception "); //$NON-NLS-1$
					DownloadStatusException dse = new DownloadStatusException(new StringBuffer("Range request not satisfiable: bytes=").append(startRange).append("-").toString(), ioe); //$NON-NLS-1$ //$NON-NLS-2$
					dse.setRangeNotSatisfiable(true);
					throw dse;							
				}
				// HttpURLConnection signals a 404 with FileNotFoundException, which gets only a
				// short trace line instead of a full catching trace.
				if (!(ioe instanceof FileNotFoundException))
				{
					pluginTrace.catching(ioe);
				} 
				else
				{
					dlTrace.println("..throwing {0}: {1} ",ioe.getClass().toString(),ioe.getMessage());	//$NON-NLS-1$
				}
				throw ioe;
			}
				
			int remoteLength = connection.getContentLength();
			// -1 means the server gave no length; after a 500 ms pause the length is asked for
			// once more.
			if (remoteLength == -1)
			{
				dlTrace.println ("Length NOT available: HttpConnection.getContentLength()"); //$NON-NLS-1$
				dlTrace.println ("..sleep(500) and retry");
				Thread.sleep (500);
				remoteLength = connection.getContentLength();
				if (remoteLength == -1)
					dlTrace.println ("..remains unavailable");
				else 
					dlTrace.println ("Length AVAILABLE: HttpConnection.getContentLength()"); //$NON-NLS-1$
			}
		
			long remainingLength = -1;
			if (remoteLength == -1)
			{
				dlTrace.println("Length NOT available"); //$NON-NLS-1$
			} 
			else
			{
				// Remaining bytes are the reported length less the start offset; without a range
				// both are equal.
				if (startRange != -1)
					remainingLength = remoteLength - startRange;
				else
					remainingLength = remoteLength;
			}
		
			in = new ProgressInputStream(this, in, remoteLength, remainingLength, transferPerformance, true);
			in = new HttpInputStream(connection, in);
			// Callers get the size when known, otherwise EMPTY_CONTENT_INFO, so the slot is always
			// filled.
			if (outContentInfo != null)
			{
				if (remoteLength != -1)
				{
					SimpleContentInfo ci = new SimpleContentInfo();
					ci.setSize(remoteLength);
					outContentInfo[0] = ci;				
				}
				else 
					outContentInfo[0] = ContentInfo.EMPTY_CONTENT_INFO;
			}
			
			dlTraceHappy.println ("SUCCESS: opened stream {0}", url.toString());
			pluginTrace.exiting();
			return in;
		} 
		catch (IOException e)
		{
			// FileNotFoundException is rethrown without an EXCEPTION report here; other
			// IOExceptions are reported and traced first.
			if (!(e instanceof FileNotFoundException))
			{
				ac.onState(RequestStatus.EXCEPTION, e);
				pluginTrace.catching(e);
			}
			dlTrace.println ("openStreamAtRange() Catching exception: {0} : {1}. enable plugin tracing for more details", urlString, 
				new StringBuffer(e.getClass().toString()).append(':').append(e.getMessage()).toString());
			pluginTrace.println("... rethrowing");
			throw e;
		} 
		catch (InterruptedException e)
		{
			ac.onState(RequestStatus.EXCEPTION, e);
			dlTrace.println ("openStreamAtRange() Catching exception: {0} : {1}. enable plugin tracing for more details", urlString, 
				new StringBuffer(e.getClass().toString()).append(':').append(e.getMessage()).toString());
					
			pluginTrace.println("... rethrowing");
			throw e;
		} 
		finally
		{
			// The heartbeat runs on every exit path, normal or exceptional.
			traceHeartBeat.heartbeat();
		}
		
	}
			

	/**
	 * The request form, through the start form above: only the range's start is sent, so the
	 * stream runs to the end of the resource. The served range is the whole resource unless the
	 * server answers 206 (partial content).
	 */
	public IDownloadStream openStreamAtRange(DownloadHandlerRequest.OpenStreamForRangeRequest request, ITransferMonitor transferPerformance, IContentInfo[] outContentInfo) throws IOException, InterruptedException, URISyntaxException {
		ByteRange range = request.getByteRange();
		// A start of 0 is mapped to -1, so neither a HEAD probe nor a Range header is sent for a
		// full read.
		InputStream in = openStreamAtRange(request.getUrlString(), range.getStart() == 0L ? -1L : range.getStart(), transferPerformance, outContentInfo);
		ByteRange served = ByteRange.RANGE_ALL_BYTES;
		// Null means the HEAD length equalled the start; an empty stream then stands for the empty
		// remaining range.
		if (in == null) {
			// nothing remains after the start
			in = new java.io.ByteArrayInputStream(new byte[0]);
			served = ByteRange.remainingRange(range.getStart());
		} else if (in instanceof HttpInputStream && ((HttpInputStream) in).getConnection().getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
			served = ByteRange.remainingRange(range.getStart());
		}
		return new com.ibm.cic.common.downloads.handlerImpl.DownloadStream(request.getUrlString(), range, served, in, false);
	}

	/**
	 * The size from the response to a request for the whole resource, and its Last-Modified
	 * header; the stream is closed unread.
	 */
	protected DownloadProperties implementQueryProperties(DownloadHandlerRequest.QueryContentInfoRequest request) throws IOException {
		// The query is carried out as a full-range open request whose parent is the query, using a
		// fresh TransferMonitor.
		DownloadHandlerRequest.OpenStreamForRangeRequest openRequest = DownloadHandlerRequest.FACTORY.createOpenStreamForRange(request.getDownloadContext(), request.getUrlString(), ByteRange.RANGE_ALL_BYTES);
		openRequest.setParentRequest(request);
		IContentInfo[] outContentInfo = new IContentInfo[1];
		InputStream in;
		try {
			in = openStreamAtRange(openRequest, new TransferMonitor(), outContentInfo).getInputStream();
		} catch (InterruptedException e) {
			// Interruption surfaces as a cancellation of the query request.
			throw DownloadCanceledException.create(request, e);
		} catch (URISyntaxException e) {
			throw new DownloadException(e);
		}
		try {
			// Last-Modified is read from the live connection; 0 is used when the stream is not an
			// HttpInputStream.
			long lastModified = in instanceof HttpInputStream ? ((HttpInputStream) in).getConnection().getLastModified() : 0L;
			return new DownloadProperties(outContentInfo[0], lastModified);
		} finally {
			// Closing the unread stream also disconnects the underlying connection.
			in.close();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.downloads.IDownloadHandler#openStream(java.lang.String, com.ibm.cic.common.downloads.TransferPerformance)
	 */
	public InputStream openStream(String urlString, ITransferMonitor transferPerformance, IContentInfo[] outContentInfo) throws MalformedURLException,	IOException, InterruptedException, URISyntaxException {

		// pass -1 and get no range
		return openStreamAtRange (urlString, -1, transferPerformance, outContentInfo);
	}
	
	
	/**
	 * Returns true only if response code is =200.
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws FileNotFoundException
	 * @throws UnknownHostException
	 */
	public boolean exists(String urlString,	IProgressMonitor monitor) throws MalformedURLException, IOException, FileNotFoundException, UnknownHostException, InterruptedException, URISyntaxException
	{		
		AuthenticationContext ac = getAuthenticationContext();
		return RequestRetry.existsWithRetry(ac, this, urlString, monitor);

	}

	public boolean existsNoRetry(AuthenticationContext ac, String urlString, IProgressMonitor monitor) throws MalformedURLException, IOException, UnknownHostException 
	{		
		pluginTrace.entering(urlString);
		traceHeartBeat.heartbeat();
		HttpURLConnection connection = null;
		URL url = null;
		try
		{
			int response = 0;
			url = createURL(urlString);
			connection = (HttpURLConnection)url.openConnection();
			// HEAD asks only for the status, so no body is transferred.
			connection.setRequestMethod( "HEAD" ); //$NON-NLS-1$
			response = connection.getResponseCode();
			ac.onState(RequestStatus.SUCCEEDED, null);
			boolean exists = true;
			// 404 gives false and 200 gives true; any other status throws an
			// HttpConnectionReplyException carrying the code and URL.
			if (response == HttpURLConnection.HTTP_NOT_FOUND) {
				exists = false;
			} else if (response != HttpURLConnection.HTTP_OK) {
				throw HttpConnectionReplyException.create(connection);
			}
			if (dlTraceHappy.enabled)
			{
				if (exists)
					dlTraceHappy.println("SUCCESS: stream {0} exists, response={1}",url.toString(), Integer.toString(response)); //$NON-NLS-1$
				else
					dlTraceHappy.println("SUCCESS: stream {0} does NOT exist, response={1}",url.toString(), Integer.toString(response)); //$NON-NLS-1$				
			}
			pluginTrace.exiting(Boolean.valueOf(exists));
			return exists;
		}
		catch (IOException e)
		{
			// Unlike the open path, every IOException here, FileNotFoundException included, is
			// reported to the context.
			ac.onState(RequestStatus.EXCEPTION, e);
			if (!(e instanceof FileNotFoundException))
			{
				pluginTrace.catching(e);
			}
			dlTrace.println ("openStreamAtRange() Catching exception: {0} : {1}. enable plugin tracing for more details", urlString, 
				new StringBuffer(e.getClass().toString()).append(':').append(e.getMessage()).toString());
			pluginTrace.println("... rethrowing");
			throw e;
		}
		finally
		{
			traceHeartBeat.heartbeat();
		}
	}	
	
	/**
	 * An IOException that carries the HTTP status code and the request URL, so callers can inspect
	 * the server's reply.
	 */
	public static class HttpConnectionReplyException extends IOException {
		private int statusCode;
		private String uri;
		HttpConnectionReplyException (String uri, int code, String msg) {
			super(msg);
			statusCode=code;
			this.uri=uri;
		}
		static HttpConnectionReplyException create (HttpURLConnection connection) throws IOException
		{
			String msg = connection.getResponseMessage();
			// Without a reason phrase the message falls back to the code, for example
			// "MSG_CODE=503".
			if (msg==null)
				msg=new StringBuffer("MSG_CODE=").append(Integer.toString(connection.getResponseCode())).toString(); //$NON-NLS-1$
			String uri = connection.getURL().toString();
			int code = connection.getResponseCode();
			return new HttpConnectionReplyException (uri,code,msg);
		}
		/**
		 * @return Returns the statusCode.
		 */
		public int getResponseCode() {
			return statusCode;
		}
		/**
		 * @return Returns the uri.
		 */
		public String getUri() {
			return uri;
		}

	
	}
}
