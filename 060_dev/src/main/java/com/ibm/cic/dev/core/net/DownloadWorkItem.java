/*
 * Downloads one URL into a local file as a queued work item and reports the outcome to a listener.
 * The constructors fix the target file, URL, session and monitor, and setIfExists must be called
 * before doWork runs to take effect. doWork copies the stream into the file and then calls
 * onComplete or onError, while cancel sets the item's flag and cancels the monitor that doWork
 * passes to the transfer calls.
 */
package com.ibm.cic.dev.core.net;

import com.ibm.cic.common.core.downloads.TransferUtils;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.downloads.IDownloadSession;
import com.ibm.cic.common.downloads.ProgressInputStream;
import com.ibm.cic.common.xml.core.FileUtility;
import com.ibm.cic.dev.core.concurrent.WorkItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class DownloadWorkItem extends WorkItem {
	
	private IDownloadListener listener;
	private File file;
	private URL url;
	private IProgressMonitor fMonitor;
	private IDownloadSession fSession;
	private boolean fOnlyIfExists;
	
	public DownloadWorkItem(IDownloadSession session, URL downloadUrl, IFile targetResource, IDownloadListener downloadListener, IProgressMonitor mon){
		listener = downloadListener;
		// The workspace file is resolved to its filesystem location once, when the item is built,
		// so the resource needs a non-null location.
		file = targetResource.getLocation().toFile();
		url = downloadUrl;
		fSession = session;
		fMonitor = mon;
	}

	public DownloadWorkItem(IDownloadSession session, URL downloadUrl, File targetFile, IDownloadListener downloadListener, IProgressMonitor mon){
		listener = downloadListener;
		file = targetFile;
		url = downloadUrl;
		fSession = session;
		fMonitor = mon;
	}

	public void setIfExists(boolean val) {
		fOnlyIfExists = val;
	}

	@Override
	public void doWork() {
		if (isCancelled()){
			return;
		}
		if(fSession == null){
			fSession = IDownloadSession.FACTORY.createDownloadSession();
		}
		FileOutputStream out = null;
		InputStream in = null;
		try{
			// When the flag is set, a URL that does not exist counts as a completed download, and
			// no file is written.
			if (fOnlyIfExists && !TransferUtils.existsURL(url, fMonitor)) {
				listener.onComplete(url.toExternalForm());
				return;
			}
			in = TransferUtils.getStreamForURL(url, fMonitor);
			if (in != null){
				// len stays -1 unless the stream is a ProgressInputStream that reports how many
				// bytes it will transfer.
				int len = -1;
				if(in instanceof ProgressInputStream){
					len = (int)((ProgressInputStream)in).getBytesToTransfer();
				}
				
				out = new FileOutputStream(file);
				SubProgressMonitor sub = new SubProgressMonitor(fMonitor, 1);
				FileUtility.copyStream(in, out, len, sub, url.toString());				
				listener.onComplete(url.toExternalForm());
			}else{
				listener.onError(url.toExternalForm(), 420);
			}
		}catch(Exception e){
			listener.onError(url.toExternalForm(), e);
		}finally{			
			FileUtil.close(in);
			FileUtil.close(out);
		}
	}

	@Override
	public void cancel(){
		// Besides the item's own flag, this cancels the same monitor that is passed to existsURL,
		// to getStreamForURL and, through a sub-monitor, to the copy.
		super.cancel();
		if(fMonitor != null)
			fMonitor.setCanceled(true);
	}
}
