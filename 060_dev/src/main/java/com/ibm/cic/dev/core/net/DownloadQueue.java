package com.ibm.cic.dev.core.net;

import com.ibm.cic.common.core.downloads.TransferUtils;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.downloads.IDownloadSession;
import com.ibm.cic.common.transports.httpclient.HttpClientLogging;
import com.ibm.cic.common.xml.core.FileUtility;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.concurrent.CICDevCoreWork;
import com.ibm.cic.dev.core.internal.Messages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Lazily created shared instance that queues downloads on CICDevCoreWork. Each new instance runs
 * the HTTP client logging init once.
 */
public class DownloadQueue{
	
	private static DownloadQueue fInst = null;
	
	private DownloadQueue(){
		HttpClientLogging.init();
	}
	
	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized DownloadQueue getInstance(){
		if (fInst == null){
			fInst = new DownloadQueue();
		}
		return fInst;
	}
	
	/**
	 * After release, the next getInstance builds a new instance and runs the logging init again.
	 * Callers holding the old reference keep using it.
	 */
	public synchronized void release(){
		fInst = null;
	}
	
	public void get(IDownloadSession session, String url, IFile writeTo, IDownloadListener listener, IProgressMonitor monitor) throws MalformedURLException{		
		if(monitor == null) monitor = new NullProgressMonitor();
		// The URL is parsed before queuing, so a malformed URL throws here and nothing is queued.
		// The result is reported only through the listener.
		DownloadWorkItem item = new DownloadWorkItem(session, new URL(url), writeTo, listener, monitor);				
		CICDevCoreWork.getInstance().addWork(item);		
	}
	
	public void get(IDownloadSession session, String url, File writeTo, IDownloadListener listener, IProgressMonitor monitor) throws MalformedURLException{		
		if(monitor == null) monitor = new NullProgressMonitor();
		DownloadWorkItem item = new DownloadWorkItem(session, new URL(url), writeTo, listener, monitor);				
		CICDevCoreWork.getInstance().addWork(item);		
	}
	/**
	 * Only download the url if it exists on the server. 
	 */
	public void getIfExists(IDownloadSession session, String url, File writeTo, IDownloadListener listener, IProgressMonitor monitor) throws MalformedURLException{
		if (monitor == null) monitor = new NullProgressMonitor();
		DownloadWorkItem item = new DownloadWorkItem(session, new URL(url), writeTo, listener, monitor);
		// The item checks existence first. A URL that does not exist is reported to the listener
		// as complete, not as an error.
		item.setIfExists(true);
		CICDevCoreWork.getInstance().addWork(item);
	}

	/**
	 * Synchronous get. Reads the contents of the url as UTF-8 text.
	 * @param url
	 * @return Returns the contents of the url
	 * @throws CoreException
	 */
	public String synchronousGet(String url) throws CoreException {
		String contents = null;
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		try {
			in = synchronousGetStream(url);
			bout = new ByteArrayOutputStream();
			FileUtility.copyStream(in, bout);
			// The bytes are decoded as UTF-8 whatever charset the server declares.
			contents = Encodings.UTF8.toString(bout);
		}
		catch (CoreException e) {
			// A CoreException passes through unchanged. Any other failure is wrapped in one whose
			// message names the URL.
			throw e;
		}
		catch (Exception e) {
			IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.DownloadQueue_download_error, url), e);
			throw new CoreException(err);
		}
		finally {
			FileUtil.close(in);
			FileUtil.close(bout);
		}
		return contents;
	}

	/**
	 * Synchronous get of a resource's stream. Will not throw those pesky FileNotFoundExceptions.
	 * Returns null if file does not exist.
	 * 
	 * @param url
	 * @return Returns the stream to the contents of hte url or null to indicate
	 * 	that the url does not exist
	 * @throws CoreException
	 */
	public InputStream synchronousGetStream(String url) throws CoreException {
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		try {
			IProgressMonitor monitor = new NullProgressMonitor();
			// The stream is returned open, and the caller must close it. The locals closed in
			// finally are never assigned, so the returned stream is not closed here.
			return TransferUtils.getStreamForURL(new URL(url), monitor);
		}
		catch (FileNotFoundException e) {
			return null;
		}
		catch (Exception e) {
			IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.DownloadQueue_download_error, url), e);
			throw new CoreException(err);
		}
		finally {
			FileUtil.close(in);
			FileUtil.close(bout);
		}
	}
	
	/**
	 * Synchronous get of a resource's stream. Will not throw those pesky FileNotFoundExceptions.
	 * Returns null if file does not exist.
	 * 
	 * @param url
	 * @return Returns the stream to the contents of hte url or null to indicate
	 * 	that the url does not exist
	 * @throws CoreException
	 */
	public InputStream synchronousGetStream(String url, IProgressMonitor monitor) throws CoreException {
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		try {
			return TransferUtils.getStreamForURL(new URL(url), monitor);
		}
		catch (FileNotFoundException e) {
			// A missing resource gives null rather than an exception. Other failures are wrapped
			// in a CoreException.
			return null;
		}
		catch (Exception e) {
			IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.DownloadQueue_download_error, url), e);
			throw new CoreException(err);
		}
		finally {
			FileUtil.close(in);
			FileUtil.close(bout);
		}
	}

	public IDownloadSession createSession() {
		return IDownloadSession.FACTORY.createDownloadSession();
	}

	public void addWork(DownloadWorkItem item) {
		CICDevCoreWork.getInstance().addWork(item);
	}
	
	public void cancelAll(){
		// Cancels every queued DownloadWorkItem, whichever session or caller queued it.
		CICDevCoreWork.getInstance().cancelAll(DownloadWorkItem.class);
	}
}
