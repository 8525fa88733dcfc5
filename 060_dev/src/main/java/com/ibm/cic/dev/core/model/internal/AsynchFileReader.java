/*
 * Parses metadata files into SourceFile objects in parallel. It queues one work item per file on
 * the shared CICDevCoreWork and blocks the caller until every file has reported back. Files come
 * either from an IFileCollector queried inside read or from an IFile array. Each item reports to a
 * WorkMutex, which stores the results, puts failures in fErrors, drops the file from the pending
 * list and wakes the waiting thread.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.Messages;
import com.ibm.cic.dev.core.concurrent.CICDevCoreWork;
import com.ibm.cic.dev.core.concurrent.WorkItem;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.simplified.api.IFileCollector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class AsynchFileReader {
	private IFileCollector fCollector;
	private IFile[] fFiles;
	private ICICProject fProject;
	private HashMap fErrors;
	/**
	 * Create reader that uses a collector to find files
	 * @param project
	 * @param collector
	 */
	public AsynchFileReader(ICICProject project, IFileCollector collector){
		fCollector = collector;
		fProject = project;
		fErrors = new HashMap();
	}
	
	public AsynchFileReader(ICICProject project, IFile[] files){
		fProject = project;
		fFiles = files;
		fErrors = new HashMap();
	}
	
	/**
	 * Which of fF and fIf is set depends on the constructor used; that same object is handed back
	 * to the listener, so it matches the entry in the pending list.
	 */
	private class FileWorkItem extends WorkItem {

		private File fF;
		private IFile fIf;
		private ISourceCollector fListener;
		
		FileWorkItem(File f, ISourceCollector listener){
			fF = f;
			fListener = listener;
		}
		
		FileWorkItem(IFile f, ISourceCollector listener){
			fIf = f;
			fListener = listener;
		}
		
		public void doWork() {
			try{
				SourceFile sf = null;
				if(fIf != null){
					sf = new SourceFile(fProject, fIf);					
				}else{
					sf = new SourceFile(fProject, fF);
				}
				sf.read(false);
			
				if(fF != null){
					fListener.onParsed(fF, sf);
				}else{
					fListener.onParsed(fIf, sf);
				}
			
			}catch(Exception e){
				// Any exception, checked or not, is wrapped as a CoreException and reported, so a
				// failing file still leaves the pending list and does not stall waitFor.
				CoreException ce = null;
				if(e instanceof CoreException){
					ce = (CoreException)e;
				}else{
					ce = new CoreException(CICDevCore.getDefault().createErrorStatus(
							e.getMessage(), e));
				}
				
				if(fF != null)
					fListener.onError(fF, ce);
				else
					fListener.onError(fIf, ce);
			}
		}
	}
	
	public interface ISourceCollector {		
		public void onParsed(Object input, SourceFile file);		
		public void onError(Object input, CoreException ex);
	}
	
	private class WorkMutex implements ISourceCollector {
		private ArrayList fWork;
		private ArrayList fResults;
		private IProgressMonitor fMonitor;
		
		WorkMutex(int size, IProgressMonitor monitor){
			fWork = new ArrayList(size);
			fResults = new ArrayList(size);
			fMonitor = monitor;
		}
		
		/**
		 * Called before the work item is queued, so a fast worker cannot try to remove the file
		 * before it is listed.
		 */
		void addWork(Object file){
			synchronized(fWork){
				fWork.add(file);
			}
		}
		
		public void onError(Object input, CoreException ex) {
			synchronized(fErrors){
				fErrors.put(input, ex);
			}
			
			// Removal goes by equals and takes the first match; notify then wakes the thread in
			// waitFor so it checks whether anything is left.
			fMonitor.worked(1);
			synchronized(fWork){
				fWork.remove(input);
				fWork.notify();
			}
			
		}

		public void onParsed(Object input, SourceFile file) {
			
			synchronized(fResults){
				fResults.add(file);
			}
			fMonitor.subTask(Messages.bind(Messages.AsynchFileReader_readMsg, file.getDisplayString()));
			fMonitor.worked(1);
			synchronized(fWork){
				fWork.remove(input);
				fWork.notify();
			}			
		}
		
		public void dispose(){
			fWork.clear();
			fResults.clear();
		}
		
		public SourceFile[] getResults(){
			SourceFile[] ret = new SourceFile[fResults.size()];
			ret = (SourceFile[])fResults.toArray(ret);
			return ret;			
		}
		
		/**
		 * Returns once the pending list is empty; cancellation is checked only after a wakeup, so
		 * it takes effect when the next file reports.
		 */
		public void waitFor(){
			synchronized(fWork){
				while(!fMonitor.isCanceled()){
					if(fWork.size() == 0)
						return;
					try{
						fWork.wait();
					}catch(InterruptedException ie){
						CICDevCore.getDefault().logException(ie);
					}
				}
			}
		}
		
	}

	
	/**
	 * Parses the files on worker threads and waits until all are done or the
	 * monitor is canceled
	 * @param monitor
	 */
	public SourceFile[] read(IProgressMonitor monitor){
		File[] files = null;
		if(monitor == null)
			monitor = new NullProgressMonitor();
		WorkMutex mutex = null;
		
		try{
			// Three ticks: one for collecting files and two for parsing, which a sub-monitor
			// splits into one tick per file.
			monitor.beginTask(Messages.AsynchFileReader_readingMetadataTaskName, 3);

            if(fCollector != null){
                SubProgressMonitor collect = new SubProgressMonitor(monitor, 1);
                files = fCollector.getMetadataFiles(collect);
                collect.done();
                SubProgressMonitor readMon = new SubProgressMonitor(monitor, 2);
                readMon.beginTask(Messages.AsynchFileReader_parsing, files.length);
                mutex = new WorkMutex(files.length, readMon);
                for(int i =0; i < files.length; i++){
                    mutex.addWork(files[i]);
                    FileWorkItem work = new FileWorkItem(files[i], mutex);
                    CICDevCoreWork.getInstance().addWork(work);
                }
            }else if(fFiles != null){
            	monitor.beginTask(Messages.AsynchFileReader_readingMetadataTaskName, fFiles.length);
            	mutex = new WorkMutex(fFiles.length, monitor);
            	for(int i=0; i < fFiles.length; i++){
            		mutex.addWork(fFiles[i]);
            		FileWorkItem work = new FileWorkItem(fFiles[i], mutex);
                    CICDevCoreWork.getInstance().addWork(work);
            	}
            }
            // Returns null, not an empty array, when the reader has neither a collector nor a file
            // array.
            if (mutex == null)
                return null;
            mutex.waitFor();
            // Results come in completion order, and after cancellation they hold only the files
            // finished so far; they are copied to an array before the finally block clears the
            // lists.
            return mutex.getResults();
		}finally{
			if(mutex != null)
				mutex.dispose();
            monitor.done();
		}

	}
	
	/**
	 * Items might have failed
	 * @return
	 */
	public Object[] getFailed(){
		// Keys are the File or IFile inputs that failed; fErrors is never cleared, so errors build
		// up across repeated reads.
		Object[] ret = new Object[fErrors.keySet().size()];
		ret = fErrors.keySet().toArray(ret);
		return ret;
	}
	
	public CoreException getError(Object failed){
		return (CoreException)fErrors.get(failed);
	}
	
}
