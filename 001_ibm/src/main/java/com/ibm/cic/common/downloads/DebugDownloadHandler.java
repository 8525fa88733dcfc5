/*
 * Wraps another DownloadHandler given to init and forwards each download, exists and openStream
 * call to it, after first throwing any exception queued with setThrowable. A queued exception is
 * thrown once, by whichever of those calls comes next, and is then cleared. getProxySupport
 * forwards without checking the queue. init must be called before any forwarding method, because
 * dh starts null.
 */
package com.ibm.cic.common.downloads;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.IProgressMonitor;

public class DebugDownloadHandler extends DownloadHandler {

	private DownloadHandler dh;
	private Throwable toThrow;
	
	/**
	 * Package-private, so only code in this package sets the wrapped handler.
	 */
	void init(DownloadHandler dh) {
		this.dh = dh;
	}
	
	/**
	 * Assumes throwable t is a checked exception of one of the kinds thrown
	 * by DownloadHandler methods 
	 * @param t
	 */
	public void setThrowable(Throwable t) {
		this.toThrow = t; 
	}
	
	/**
	 * toThrow is cleared before throwing, so one queued exception fails exactly one call and later
	 * calls reach the wrapped handler again. The casts only satisfy the throws clause; the object
	 * thrown is the one queued, unchanged.
	 */
	private void checkToThrow() throws 
		MalformedURLException, 
		FileNotFoundException, 
		UnknownHostException, 
		DownloadException, 
		IOException, 
		InterruptedException, 
		URISyntaxException
		 {
		if (toThrow != null) {
			Throwable e = toThrow;
			toThrow = null;
			if (e instanceof MalformedURLException) {
				MalformedURLException se = (MalformedURLException)e;
				throw se;
			} else if (e instanceof FileNotFoundException) {
				FileNotFoundException se = (FileNotFoundException)e;
				throw se;
			} else if (e instanceof UnknownHostException) {
				UnknownHostException se = (UnknownHostException)e;
				throw se;
			} else if (e instanceof DownloadException) {
				DownloadException se = (DownloadException)e;
				throw se;
			} else if (e instanceof IOException) {
				IOException se = (IOException)e;
				throw se;
			} else if (e instanceof InterruptedException) {
				InterruptedException se = (InterruptedException)e;
				throw se;
			} else if (e instanceof URISyntaxException) {
				URISyntaxException se = (URISyntaxException)e;
				throw se;
			}
		}		
	}
	
	/**
	 * The queued exception fires before the wrapped handler is touched, so that call writes no
	 * file and leaves outBytesRead unchanged.
	 */
	public IContentInfo download(String url, String destinationFileName, ITransferMonitor transferPerformance,
			long[] outBytesRead)
			throws MalformedURLException, FileNotFoundException, UnknownHostException, DownloadException, IOException, InterruptedException, URISyntaxException {
		checkToThrow();
		return dh.download(url, destinationFileName, transferPerformance, outBytesRead);
	}

	public boolean exists(String url, IProgressMonitor monitor) throws MalformedURLException, DownloadException, IOException, UnknownHostException, InterruptedException, URISyntaxException {
		checkToThrow();
		return dh.exists(url, monitor);
	}

	public ProxySupport getProxySupport() {
		return dh.getProxySupport();
	}

	public InputStream openStream(String url, ITransferMonitor transferPerformance, IContentInfo[] outContentInfo) throws MalformedURLException, DownloadException, IOException, FileNotFoundException, UnknownHostException, InterruptedException, URISyntaxException {
		checkToThrow();
		return dh.openStream(url, transferPerformance, outContentInfo);
	}
	public InputStream openStream(String url) throws MalformedURLException, DownloadException, IOException, FileNotFoundException, UnknownHostException, InterruptedException, URISyntaxException {
		checkToThrow();
		return dh.openStream(url);
	}

}
