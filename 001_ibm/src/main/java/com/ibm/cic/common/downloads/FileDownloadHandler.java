/*
 * Reads local files named by file URLs: download copies one to a destination path, openStream
 * opens it as a progress-reporting stream, and exists checks it on disk. download obtains its
 * source from openStream and copies in 8096-byte chunks, checking for cancellation before and
 * after each suspend wait. On completion it returns a content info sized from the written file.
 */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.UserOptions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.eclipse.core.runtime.IProgressMonitor;

public class FileDownloadHandler extends DownloadHandler 
{
	public IContentInfo download(String urlString, String destinationString, ITransferMonitor transferPerformance, long[] outBytesRead) throws MalformedURLException, FileNotFoundException, IOException 
	{
		// outBytesRead is a one-element out parameter; its running count stays visible to the
		// caller even when a cancel makes the method return null.
		if (outBytesRead==null || outBytesRead.length != 1)
			throw new IllegalArgumentException();

		outBytesRead[0] = 0;
		File destinationFile = new File(destinationString);
		if (!destinationFile.exists()) {
			destinationFile.getParentFile().mkdirs();
		}
		byte cbuf[] = new byte[8096];
		InputStream input = null;
		FileOutputStream destination = null;
		// Puts the shared SuspendResume into its normal state before the loop, because checkWait
		// below may block on it.
		SuspendResume.INSTANCE.setNormalState();
		try {
			input = openStream(urlString, transferPerformance,null);
			destination = new FileOutputStream(destinationFile);
			for (;;) {
				// Cancellation is tested on both sides of checkWait since the wait can be long;
				// returning null leaves a partial destination, and finally still closes both
				// streams.
				if (transferPerformance.isCanceled()) {
					return null;
				}
				SuspendResume.INSTANCE.checkWait();
				if (transferPerformance.isCanceled()) {
					return null;
				}
				int c=input.read(cbuf);
				if (c==-1) { /* copy complete */
					// With sync-on-close the bytes are forced to disk before the file length is
					// read.
					if (UserOptions.getDownloadSyncOnClose()) {
						destination.flush();
						destination.getFD().sync();
					}
					destination.close();
					// Nulling the field keeps finally from closing the stream a second time.
					destination = null;
					SimpleContentInfo ci = new SimpleContentInfo();
					ci.setSize(destinationFile.length());
					return ci;
				}
				outBytesRead[0] += c;
				destination.write(cbuf, 0, c);
			}
		} finally {
			FileUtil.close(input);
			FileUtil.close(destination);
		}
	}

	public InputStream openStream(String urlString, ITransferMonitor transferPerformance, IContentInfo[] outContentInfo) throws MalformedURLException,	FileNotFoundException {
		/*
		 * Note: this method does *NOT* support restart
		 */
		if (outContentInfo!=null && outContentInfo.length != 1) {
			// outContentInfo may be null or exactly one element; any other length is rejected.
			throw new IllegalArgumentException();
		}

		String fileString = FileURLUtil.toFileString(urlString);
		File sourceFile = new File(fileString);
		InputStream source = new BufferedInputStream(new FileInputStream(sourceFile));
		long len = sourceFile.length();
		// The file length is passed as both total and remaining, so the file is always read from
		// its start.
		InputStream input = new ProgressInputStream(this, source, len, len, transferPerformance, true);
		if (outContentInfo != null) {
			SimpleContentInfo ci = new SimpleContentInfo();
			ci.setSize(sourceFile.length());
			outContentInfo[0] = ci;			
		}
		return input;
	}

	/**
	 * TRIVIAL implementation.   Returns whether a local file exists or not.
	 * @throws MalformedURLException
	 * @throws IOException
	 * @return boolean
	 */
	public boolean exists(String urlString, IProgressMonitor monitor) throws MalformedURLException, IOException 
	{
		String fileString = FileURLUtil.toFileString(urlString);
		File sourceFile = new File(fileString);
		return sourceFile.exists();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.downloads.DownloadHandler#getProxySupport()
	 */
	public ProxySupport getProxySupport() {
		return null;
	}
	
}
