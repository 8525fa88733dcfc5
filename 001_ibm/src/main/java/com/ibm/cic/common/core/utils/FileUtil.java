/*
 * Static helpers for copying, moving and deleting files and directory trees, checking that folders
 * can be written, comparing paths, reading and writing text, and a few platform tasks such as
 * chmod and password input. The copy overloads lead into one block-wise channel copy that reports
 * percentages to an ITransferMonitor. CopyProgressMonitor adapts those percentages to an Eclipse
 * IProgressMonitor, so the IProgressMonitor overloads reach the same loop. Deletion comes in a
 * plain recursive form and in a progress-reporting form that first walks the tree to count the
 * work. The only mutable shared state is the lazily created standard-input reader used for
 * password prompts.
 */
package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.downloads.ITransferMonitor;
import com.ibm.cic.common.downloads.ResumeableDownload;
import com.ibm.cic.common.downloads.TransferMonitor;
import com.ibm.cic.common.logging.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.Console;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.SyncFailedException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class FileUtil {

    private static final Logger log = Logger.getLogger(FileUtil.class);

    /**
     * Default block size of 64 KiB, used by the copy overloads that take no explicit block size.
     */
    public static final int CHANNEL_BLOCK_SIZE = 65536;

  

    /**
     * Compares canonical paths, so links and ".." are resolved first. The separator appended to
     * the parent keeps /a/bc from counting as inside /a/b. Example: for parent /a/b, child
     * /a/b/c/d gives c/d, while child /a/bc, or the parent itself, gives the full canonical path.
     * If canonicalisation throws, the child's path is returned as given.
     */
    public static String getRelativePath(File parent, File child) {
        try {
            String parentPath = parent.getCanonicalPath();
            String childPath = child.getCanonicalPath();
            if (!childPath.startsWith(parentPath + File.separatorChar)) {
                return childPath;
            }
            return childPath.substring(parentPath.length() + 1);
		} catch (IOException e) {
			return child.getPath();
		}
    }

    /**
     * Copies the whole file in a single transferFrom call starting at destination position 0. The
     * destination file is created or truncated.
     */
    public static void copyFile(File file, File destination)
            throws IOException, FileNotFoundException {

        FileInputStream fin = new FileInputStream(file);

        FileChannel from = null;
        FileChannel to = null;
        try {
            from = fin.getChannel();
            to = new FileOutputStream(destination).getChannel();
            to.transferFrom(from, 0, from.size());
        } finally {
            if (from != null) {
                from.close();
            }
            if (to != null) {
                to.close();
            }
        }
    }

 

    /**
     * Used by copyStream when the caller passes no progress object; isCanceled returns false, so
     * the copy runs to the end of the input.
     */
    static class NullTransferProgress implements ResumeableDownload.ITransferProgress {

		public void beginTransfer(long bytesToTransfer) {
		}

		public void endTransfer() {
		}

		public void updateTransfer(int percentDone, long bytesTransferred,
				long bytesToTransfer, long bytesPerSecondTotal,
				long bytesPerLastSecond) {
		}

		public boolean isCanceled() {
			return false;
		}

    }

    /**
     * Copies through channels in fixed-size blocks, checks each block's byte count and reports
     * progress after each block. Example: 150000 bytes with blockSize 65536 gives 2 blocks and a
     * remainder of 18928. The loop writes at 0 and 65536, then the tail at 131072, reporting 43,
     * 87 and 100 percent. A blockSize of zero makes the division throw ArithmeticException before
     * startTransfer is called.
     */
    public static void copyFile(File file, File destination, long blockSize, boolean syncOnClose, ITransferMonitor transferPerformance)
            throws IOException, FileNotFoundException {
        // A plain TransferMonitor stands in when none is given, so the calls below need no null
        // checks.
        if (transferPerformance == null) {
        	transferPerformance = new TransferMonitor();
        }
        FileInputStream fin = new FileInputStream(file);

        FileChannel from = null;
        FileChannel to = null;
        // The size is read once up front; it drives the block count, the final partial block and
        // every percentage.
        long bytes = file.length();
        long blocks = bytes / blockSize;
        long remainder = bytes % blockSize;
        long written = 0;

        // The file size is passed both as the total and as the amount still to transfer.
        transferPerformance.startTransfer(bytes, bytes);
        try {
            IOException exception = null;

            if (exception != null) {
                throw exception;
            }

            from = fin.getChannel();
            to = new FileOutputStream(destination).getChannel();
            long ret = -2;

            for (long i = 0; i < blocks; i++) {
                // transferFrom writes at the given destination position but reads from the source
                // channel's current position, which advances by the bytes read, so source and
                // destination stay in step block by block.
                ret = to.transferFrom(from, i * blockSize, blockSize);
                // A short block aborts the copy with an IOException; the finally block still calls
                // done and closes both channels.
                if (ret != blockSize) {
                    throw new IOException("Failed to copy block " + file.toString() + " to " + destination.toString() + ": Could only copy " +
                            Long.toString(ret) + " bytes. Blocksize=" + Long.toString(blockSize));
                }
                written += ret;
                // written * 100 is computed in long before the division, so large files do not
                // overflow. bytes is nonzero here because a full block was just copied.
                int percentDone = (int) (written * 100 / bytes);
                transferPerformance.update(percentDone, written, bytes, -1, -1);
				// Cancellation is checked after each block. Returning leaves the destination
				// holding only the blocks copied so far and skips the sync, while the finally
				// block still runs.
				if (transferPerformance.isCanceled()) {
					return;
				}
            }

            if (remainder > 0) {
                ret = to.transferFrom(from, blocks * blockSize, remainder);
                written += ret;
                if (ret != remainder) {
                    throw new IOException("Failed to copy last block " + file.toString() + " to " + destination.toString() + ": Could only copy " +
                            Long.toString(ret) + " bytes. Expected=" + Long.toString(remainder));
                }
                int percentDone = (int) (written * 100 / bytes);
                transferPerformance.update(percentDone, written, bytes, -1, -1);
				if (transferPerformance.isCanceled()) {
					return;
				}
            }
            // force(true) writes both the content and the file metadata to the storage device
            // before the channels close.
            if (syncOnClose) {
                // sync to disk if requested
                to.force(true);
            }
        } finally {
        	// Once the try block is entered, done runs on success, on cancel and on exception.
        	transferPerformance.done();
            if (from != null) {
                from.close();
            }
            if (to != null) {
                to.close();
            }
        }
    }

    /**
     * Turns the percentages from the block copy into work units on an Eclipse monitor with 100
     * units in total, passing on only the increase since the last update. The constructor passes
     * the monitor, or its NullProgressMonitor substitute, to the inherited setMonitorCanceled.
     */
    public static class CopyProgressMonitor extends TransferMonitor {
		private IProgressMonitor monitor;
		/**
		 * Last percentage already reported as work; starts at 0 for each new instance.
		 */
		private int pct = 0;
		
		public CopyProgressMonitor(IProgressMonitor monitor) {
			this.monitor = monitor == null? new NullProgressMonitor() : monitor;
			setMonitorCanceled(this.monitor);
		}
		
		@Override
		public void startTransfer(long bytesTotal, long bytesToTransfer) {
			// 100 units match the 0 to 100 percentages that update receives.
			monitor.beginTask("", 100);
		}

		@Override
		public void done() {
			monitor.done();
		}

		@Override
		public void update(int percentDone, long bytesTransferred,
				long bytesToTransferTotal, long bytesPerSecondTotal,
				long bytesPerLastSecond) {
			// Only forward progress becomes work, so a repeated or lower percentage adds nothing.
			// Example: updates of 43, 87 and 100 give worked(43), worked(44) and worked(13), which
			// is 100 in total.
			if (percentDone > pct) {
				int work = percentDone - pct;
				monitor.worked(work);
				pct = percentDone;
			}
		}

		@Override
		public boolean needsUpdates() {
			return true;
		}	
    }
    

 
 
    
    public static void copyFile(File file, File destination, long blockSize, boolean syncOnClose, IProgressMonitor monitor)
    throws FileNotFoundException, IOException
    {
    	// A null monitor is allowed; the adapter substitutes a NullProgressMonitor.
    	CopyProgressMonitor cpm = new CopyProgressMonitor(monitor);
    	
    	copyFile(file, destination, blockSize, syncOnClose, cpm);
    }

    /**
     * Shortest form: 64 KiB blocks and no sync to disk, delegating through the overloads below.
     */
    public static void copyFile(File file, File destination, IProgressMonitor monitor) throws IOException,
            FileNotFoundException {
        copyFile(file, destination, false, monitor);
    }

    public static void copyFile(File file, File destination, boolean syncOnClose, IProgressMonitor monitor)
    	throws IOException, FileNotFoundException {
    	copyFile(file, destination, CHANNEL_BLOCK_SIZE, syncOnClose, monitor);
    }
    
    public static void copyFile(File file, File destination, boolean syncOnClose, ITransferMonitor transferPerformance)
            throws IOException, FileNotFoundException {
        copyFile(file, destination, CHANNEL_BLOCK_SIZE, syncOnClose, transferPerformance);
    }
    
    /**
     * Copies the stream to the destination file and closes the stream afterwards.
     * @throws IOException 
     */
    public static void copyStream(InputStream stream, File destFile, IProgressMonitor monitor) throws IOException {
    	if (monitor == null) {
    		monitor = new NullProgressMonitor();
    	}
    	InputStream source = null;
    	BufferedOutputStream dest = null;
    	try {
    		File destFolder = destFile.getParentFile();
    		// If mkdirs cannot create the folders, opening the FileOutputStream below throws
    		// FileNotFoundException.
    		if (!destFolder.isDirectory()) {
    			destFolder.mkdirs();
    		}
    		source = stream;
    		dest = new BufferedOutputStream(
    				new FileOutputStream(destFile));
    		byte[] buffer = new byte[8096];
    		while (true) {
    			int bytesRead = source.read(buffer);
    			if (bytesRead == -1)
    				break;
    			dest.write(buffer, 0, bytesRead);
    		}
    	} finally {
    		// The caller's stream is closed here as well, with errors ignored. Closing dest
    		// flushes its buffered bytes and can throw.
    		close(source);
    		if (dest != null) {
    			dest.close();
    		}
    	}	 
    }
    

    /**
     * Copies until the end of input or until progress reports cancellation, and returns the bytes
     * copied. A canceled copy therefore returns a count below the input's length and leaves a
     * partial file.
     */
    public static long copyStream(long size, InputStream stream,
    		File destFile, 
			boolean syncOnClose,
			ResumeableDownload.ITransferProgress progress) throws IOException {

    	long copied = 0;
		if (progress == null) {
			progress = new NullTransferProgress();
		}

		InputStream source = null;
    	BufferedOutputStream dest = null;
    	try {
    		File destFolder = destFile.getParentFile();
    		if (!destFolder.isDirectory()) {
    			destFolder.mkdirs();
    		}
    		source = stream;
			FileOutputStream fos = new FileOutputStream(destFile);

			dest = new BufferedOutputStream(fos);
    		byte[] buffer = new byte[8096];
			// Cancellation is polled before each read, so it takes effect before the next buffer
			// is read.
			while (!progress.isCanceled()) {
    			int bytesRead = source.read(buffer);
    			if (bytesRead == -1) {
					// The flush pushes the buffered bytes into the FileOutputStream before the
					// descriptor is synced, so the sync covers everything read. A canceled copy
					// leaves through the loop condition and skips the sync.
					if (syncOnClose) {
						dest.flush();
						// sync to disk if requested
						fos.getFD().sync();
					}
					break;
    			}
    			copied += bytesRead;
    			dest.write(buffer, 0, bytesRead);
    		}
			// The count is fixed before finally closes the streams; an exception from dest.close
			// replaces the return.
			return copied;
    	} finally {
    		close(source);
    		if (dest != null) {
    			dest.close();
    		}
    	}
    }
    
    /**
     * Creates the parent folders of destFile when they are missing. A file with no parent, such as
     * a bare name or a root, is left alone.
     */
    public static void ensureDestinationDirectory(File destFile) {
		File destFolder = destFile.getParentFile();
		if (destFolder == null) {
			// root 
		} else if (!destFolder.isDirectory()) {
			destFolder.mkdirs();
		}
    }

    public static void ensureDirectory(File directory) {
    	if (!directory.isDirectory()) {
    		directory.mkdirs();
    	}
    }
    
    public static void ensureDestinationDirectory(File destFile, IProgressMonitor monitor)
    {
        ensureDestinationDirectory(destFile);
    }

  
    
    /**
     * Checks only the parent folder of destFile, not destFile itself.
     */
    public static IStatus checkDestinationDirectory(File destFile) {
    	File parent = destFile.getParentFile();
    	return checkDirectoryExistsAndWritable(parent);
    }

    /**
     * Runs three checks in order: existence, being a directory, and an actual write test. The
     * first two give the same "does not exist" message, so a plain file in place of the folder
     * reads as missing. Returns Status.OK_STATUS when all three pass.
     */
    public static IStatus checkDirectoryExistsAndWritable(File dir) {
    	if (!dir.exists()) {
            String msg = NLS.bind(Messages.FileUtil_destination_directory_does_not_exist, dir.toString());
            IStatus statusError = com.ibm.cic.common.core.internal.artifactrepo.StatusUtil.getError(IStatusCodes.ERROR_STATUS_CANT_WRITE_DESTINATION, msg, null);
            return statusError;
        }
        if (!dir.isDirectory()) {
            String msg = NLS.bind(Messages.FileUtil_destination_directory_does_not_exist, dir.toString());
            IStatus statusError = com.ibm.cic.common.core.internal.artifactrepo.StatusUtil.getError(IStatusCodes.ERROR_STATUS_CANT_WRITE_DESTINATION, msg, null);
            return statusError;
        }
        try {
            // Creating and deleting a temp file tests writability directly rather than relying on
            // permission bits. An IOException from the creation becomes the error's cause.
            File dummy = File.createTempFile("testCanWrite", null, dir); //$NON-NLS-1$
            dummy.delete();
        } catch (IOException e) {
            String msg = NLS.bind(Messages.FileUtil_destination_directory_cant_write, dir.toString());
            IStatus statusError = com.ibm.cic.common.core.internal.artifactrepo.StatusUtil.getError(IStatusCodes.ERROR_STATUS_CANT_WRITE_DESTINATION, msg, e);
            return statusError;
        }
        return Status.OK_STATUS;

    }

    /**
     * Creates the directory and its parents where missing; the status says whether it exists and
     * is writable afterwards.
     */
    public static IStatus makeDirectories(File dir) {
    	dir.mkdirs();
    	return checkDirectoryExistsAndWritable(dir);
    }

    public static IStatus checkDestination(File destFile) {
        // Folders are created first, so a missing folder is reported only when it could not be
        // created.
        ensureDestinationDirectory(destFile);
        return checkDestinationDirectory(destFile);
    }

    /**
     * Moves a file, falling back to copy and delete when renaming fails.
     */
    public static void mv(File file, File destination, boolean overwrite, IProgressMonitor monitor) 
    	throws FileNotFoundException, IOException
    {
    	// With overwrite set, the target is deleted first so that renameTo can take its name.
    	// Without overwrite, a failed rename onto an existing target throws.
    	if (overwrite && destination.exists()) {
    		destination.delete();
    	}
    	boolean moved = file.renameTo(destination);
    	if (!moved) {
    		if (!overwrite && destination.exists()) {
    			String msg = NLS.bind(Messages.FileUtil_renameTo_failed, file.toString(), destination.toString());
    			log.debug(msg);
    			throw new IOException(msg);
    		}
    		// Any other failed rename, such as one across file systems, falls back to a synced
    		// copy followed by removal of the source. The data is therefore on disk before the
    		// source goes. rm only logs a failure, so a source that cannot be deleted remains
    		// while the method returns normally.
    		copyFile(file, destination, true, monitor);
    		rm(file);
    	}
    }
    
    public static void deleteEmptyDirs(File dir) throws IOException {
    	Util.deleteEmptyDirs(dir);
    }
    
    public static boolean isEmptyDir(File dir) {
    	// list() is called only after isDirectory succeeds; a missing path or a plain file gives
    	// false.
    	if( dir.isDirectory() &&  dir.list().length == 0 )
    	{
    		return true;
    	}
    	return false;
    }
    
    
    
    public static boolean delete(File path) {
		// Returns true when path is null or missing, and false only when File.delete fails. After
		// a successful delete it polls the parent listing every 100 ms, at most 50 times, until
		// the name is gone. It returns true whether or not the name disappeared.
		boolean return_value = true;
		if(path != null && path.exists()) {
			File parent = path.getParentFile();
			return_value = path.delete();
			if(return_value) {
				for(int i = 0; i < 50; i++) {
					boolean deleted = true;
					// wait up to 5 seconds for the file to disappear from the directory listing
					String[] fn = parent.list();
					for(int j = 0; j < fn.length; j++) {
						if (path.getName().equals(fn[j])) {
							deleted = false;
						}
					}
					if (!deleted) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						//if deleted then we will exit the loop 
						break;
					}
				}
			}
		}
		
		return return_value;
    }
    
    public static void renameTo(File file, File destination, boolean overwrite) throws IOException  {
    	// Unlike mv, there is no copy fallback: any failed rename is logged at debug level and
    	// thrown as an IOException. The result of deleting an existing target is not checked, so a
    	// failed delete surfaces as a failed rename.
    	if (overwrite && destination.exists()) {
    		destination.delete();
    	}
    	boolean ok = file.renameTo(destination);
    	if (!ok) {
    		String msg = NLS.bind(Messages.FileUtil_renameTo_failed, file.toString(), destination.toString());
    		log.debug(msg);
    		throw new IOException(msg);
    	}
    	
    }
    /**
     * Substitute of cp -r
     * @param src
     * @param dest
     * @param monitor
     */
    public static void copyDir(File src, File dest, IProgressMonitor monitor) throws IOException {
    	// An empty or unlistable source returns before dest is created. dest is made with mkdir,
    	// so its parent must already exist. Subfolders are copied recursively, and files are
    	// copied in 64 KiB blocks with a sync to disk.
    	String[] files = src.list();
    	if( files == null || files.length <= 0 )
    	{
    		return;
    	}
    	dest.mkdir();
	    for (int i=0; i<files.length; i++) {
	        File from = new File(src, files[i]);
	        File to = new File(dest, files[i]);
	        if (from.isDirectory()) {
	        	copyDir(from, to, monitor);
	        } else {
	        	copyFile(from, to, true, monitor);
	        }
	      }
    }
   /**
    * Substitute of the "rm -rf" command
    * @param f
    * @return true if the file, or the directory including its root, was removed
    */
    public static boolean rm_r(File f, boolean removeRoot) {
    	// A missing path counts as removed. A single file is deleted directly, and a failure is
    	// logged and returns false.
    	if (!f.exists() ) {
    		return true;
    	}
    	if (f.isFile()) {
    		if (f.delete()) {
    			return true;
    		}
    		log.warning(Messages.FileUtil_failed_to_delete, f);
    		return false;
    	}
    	File[] subfiles = f.listFiles();
    	boolean deletedChildren = true;
    	// The non-short-circuit & keeps deleting the remaining children after one fails while
    	// still remembering the failure.
    	for (int ix=0; ix<subfiles.length; ix++) {
    		 deletedChildren = rm_r(subfiles[ix], true) & deletedChildren;
    	}
		// With removeRoot false, the result is false even when every child was deleted.
		if (removeRoot) {
			if (f.delete()) {
				return true;
			}
			// The folder's own failure is logged only when all its children went, so a failure
			// already logged for a child is not repeated for each folder above it.
			if (deletedChildren) {
				log.warning(Messages.FileUtil_failed_to_delete, f);
			}
		}
		return false;
    }

	/**
	 * Pairs a folder with the number of direct entries it had when scanned. The progress form of
	 * rm_r reports that count as work when the folder is removed.
	 */
	private static class DirFileCount {
		private File dir;
		private int count;
		public DirFileCount(File dir, int count) {
			this.dir = dir;
			this.count = count;
		}
		
		public File getDir() {
			return dir;
		}
		
		public int getCount() {
			return count;
		}
	}
    
    /**
     * Walks the tree depth first and adds each folder after all its subfolders, so the deepest
     * folders come first in the list. Files count 1 and each listed folder adds 1. With removeRoot
     * false, the root is neither listed nor counted. Example: root d holding file a and folder s,
     * where s holds files b and c, with removeRoot true. s gives 2+1=3, and d gives 1+3+1=5. The
     * list holds s (count 2) then d (count 2).
     */
    private static int collectDirsForRemoval(Collection dirFileCounts, File f, boolean removeRoot) {
    	if (!f.exists() ) {
    		return 0;
    	}
    	if (f.isFile()) {
    		return 1;
    	}
    	File[] subfiles = f.listFiles();
    	
    	int ix = 0;
    	int count = 0;
    	while(ix < subfiles.length) {
    		File subfile = subfiles[ix];
    		count += collectDirsForRemoval(dirFileCounts, subfile, true);
    		ix++;
    	}
    	
		if (removeRoot) {
			dirFileCounts.add(new DirFileCount(f,subfiles.length));
			count += 1;
		}
		
		return count;
    }
    
    
    /**
     * This is a version of rm-r that reports progress.  It will do a deep scan to report the remaining work.  
     * @param f The file or directory to delete
     * @param removeRoot if you should delete the root dir as well
     * @param monitor the progress monitor
     * @return true if everything that was to be deleted was removed
     */
	public static boolean rm_r(File f, boolean removeRoot, IProgressMonitor monitor) {
		// monitor is used without a null check, so callers must pass one. The task starts with the
		// counted total. Each listed folder, deepest first, is then removed whole through the
		// plain rm_r, and its direct entry count is reported.
		LinkedList list = new LinkedList();
		int count = collectDirsForRemoval(list, f, removeRoot);
    	monitor.beginTask("", count);//$NON-NLS-1$
    	boolean deletedChildren = true;
    	try {
    		for(Iterator iter = list.iterator(); iter.hasNext();) {
    			DirFileCount dirFileCount = (DirFileCount) iter.next();
    			File dir = dirFileCount.getDir();
    			deletedChildren = rm_r(dir, true) & deletedChildren;
    			monitor.worked(dirFileCount.getCount());
    		}
    		// A plain-file root is never listed, so it is deleted here. With removeRoot false, the
    		// subfolders were listed but the files directly in the root were not, so whatever
    		// remains in the root is deleted here.
    		if (f.isFile()) {
    			deletedChildren = rm_r(f, true) & deletedChildren;
    		} else if (!removeRoot && f.isDirectory()) {
    			File[] rest = f.listFiles();
    			for (int ix = 0; rest != null && ix < rest.length; ix++) {
    				deletedChildren = rm_r(rest[ix], true) & deletedChildren;
    			}
    		}
    		return deletedChildren;
    	} finally {
    		// done runs even when a deletion throws.
    		monitor.done();
    	}
	}
    
    /**
     * Removes folders that hold only empty folders, bottom up; a file anywhere keeps its folder
     * and every folder above it. Returns whether dir is gone, or true when it never existed. With
     * removeRoot false it returns true when dir is left empty, and a plain file gives false.
     * Warnings are logged only by the top-level call, for direct subfolders that stayed and for
     * the root.
     */
    public static boolean removeEmptyDirs(File dir, boolean removeRoot) {
    	return removeEmptyDirs(dir, removeRoot, true);
    }
    
    private static boolean removeEmptyDirs(File dir, boolean removeRoot, boolean reportFailures) {
    	if (!dir.exists() ) {
    		return true;
    	}
    	
    	if (dir.isDirectory()) {
        	File[] subfiles = dir.listFiles();
        	boolean hasRemainingChild = false;
        	for (int ix=0; ix<subfiles.length; ix++) {
        		if (subfiles[ix].isDirectory()) {
	        		boolean removedSubDir = removeEmptyDirs(subfiles[ix], true, false);
	        		if (reportFailures && !removedSubDir) {
	        			log.warning(Messages.FileUtil_failed_to_delete, subfiles[ix]);
	        		}
	        		hasRemainingChild = !removedSubDir || hasRemainingChild;
        		} else {
        			hasRemainingChild = true;
        		}
        	}
			if (removeRoot && !hasRemainingChild){
				// From here on, hasRemainingChild also means that the root's own delete failed.
				hasRemainingChild = !dir.delete();
			}
			if(reportFailures && removeRoot && hasRemainingChild)
			{
				log.warning(Messages.FileUtil_failed_to_delete, dir);
			}
			return !hasRemainingChild;
    	}
    	return false;
	}


	
    /**
     * Deletes a single file only; a folder is refused with a warning. Failures are logged, never
     * thrown.
     */
    public static void rm(File f) {
    	if (!f.exists() ) {
    		return;
    	}
    	if (!f.isFile()) {
    		log.warning(Messages.FileUtil_failed_to_delete_directory, f);
    	} else if (!f.delete()) {
    		log.warning(Messages.FileUtil_failed_to_delete, f);
    	}
    }
    
    
    
	/**
	 * Catches every Throwable from close, errors included, so cleanup in a finally block does not
	 * replace an exception already in flight. The InputStream and OutputStream overloads below
	 * behave the same way.
	 */
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Throwable e) {
				// silently fail
			}
		}
	}

	public static void close(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (Throwable e) {
				// silently fail
			}
		}
	}

	public static void close(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (Throwable e) {
				// silently fail
			}
		}
	}
    
	/**
	 * Decodes each chunk with the platform's default charset. The loop stops at end of stream, and
	 * also when a read returns 0.
	 */
	public static String readStream(InputStream in) throws IOException {
		StringBuffer result = new StringBuffer(1024);
		readStream(in, result);
		return result.toString();
	}
	
	public static void readStream(InputStream in, StringBuffer sb) throws IOException {
		byte[] buffer = new byte[8192];
		int nbytes;
		while ((nbytes = in.read(buffer)) > 0) {
			sb.append(new String(buffer, 0, nbytes));
		}
	}
	
	public static void writeFile(File file, String contents) throws IOException {
		writeFile(file, contents, false);
	}

	/**
	 * Writes the contents in UTF-8, after those the file has when append is true.
	 */
	public static void writeFile(File file, String contents, boolean append) throws IOException {
		// The file is created or truncated unless append is set. Closing the writer flushes it and
		// closes fos, and the outer finally still closes fos if creating the writer throws.
		FileOutputStream fos = new FileOutputStream(file, append);
		try {
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");
			try {
				osw.write(contents, 0, contents.length());
			} finally {
				osw .close();
			}
		} finally {
			fos.close();
		}
	}
    
    /**
     * Only absolute paths are canonicalised. A relative path, or one whose canonicalisation
     * throws, comes back unchanged from getPath.
     */
    public static String getCanonicalPath(File file) {
		try {
			if (file.isAbsolute()) {
				return file.getCanonicalPath();
			}
		} catch (IOException e) {
		}
		return file.getPath();
    }
    
    public static String getCanonicalPath(String path) {
		return getCanonicalPath(new File(path));
    }
    
    /**
     * Determine whether two paths are related.  Two paths are related if they are 
     * the same or one is a parent of the other.  For example, /tmp/foo and /tmp are related paths. 
     */
    public static boolean directoriesAreRelated(File dir1, File dir2) {
    	// Uses the same appended-separator test as getRelativePath, so /tmpx and /tmp are not
    	// related.
    	String path1 = processPathForComparison(dir1);
    	String path2 = processPathForComparison(dir2);
    	
		if (path1.equals(path2)) {
    		return true;
    	}
    	if (path2.startsWith(path1 + File.separatorChar) || path1.startsWith(path2 + File.separatorChar)) {
    		return true;
    	}
    	return false;
    }

	/**
	 * Lowercases on Windows, where file names are case-insensitive, and drops one trailing
	 * separator, so C:\Dir\ and c:\dir compare equal.
	 */
	private static String processPathForComparison(File path) {
		String path1 = getCanonicalPath(path);
		if (com.ibm.cic.common.core.model.internal.Util.IS_WIN32) {
    		path1 = path1.toLowerCase();
    	}
		if (path1.endsWith(File.separator)) {
			path1 = path1.substring(0, path1.length() - File.separator.length());
		}
		return path1;
	}
    
    /**
     * Determine whether two paths are related.  Two paths are related if they are 
     * the same or one is a parent of the other.  For example, /tmp/foo and /tmp are related paths. 
     */
    public static boolean directoriesAreRelated(String path1, String path2) {
    	return directoriesAreRelated(new File(path1), new File(path2));
    }
    
    public static boolean filesAreSame(String path1, String path2) {
    	return filesAreSame(new File(path1), new File(path2));
    }
    
    public static boolean filesAreSame(File file1, File file2) {
		// Compares path text only, so two routes to the same file match only when canonicalisation
		// resolves them, which is done for absolute paths only.
		String path1 = processPathForComparison(file1);
		String path2 = processPathForComparison(file2);
		return path1.equals(path2);
    }

	/**
	 * Used to update a file using the technique of write to a temporary file, rename the original file, rename 
	 * the temporary file to the original, then delete the original.
	 */
	public abstract static class SafeUpdate {
		private final File file;

		public SafeUpdate(File file) {
			this.file = file;
		}

		/**
		 * Subclasses write the complete new content; write() closes the stream afterwards.
		 */
		public abstract void write(FileOutputStream out) throws IOException;

		/**
		 * The new content is fully written and closed in a temp file first, so a failed write
		 * removes only the temp file and leaves the original untouched. An existing file is then
		 * moved aside to a second temp name and the new file is renamed in. Only after that is the
		 * old copy deleted. If that rename fails, the old file is renamed back before the
		 * exception is rethrown.
		 */
		public void write() throws IOException {
			File tmp = getTemp();
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(tmp);
				write(stream);
				stream.close();
			} catch (IOException e) {
				FileUtil.close(stream);
				tmp.delete();
				throw e;
			}
			if (!file.exists()) {
				FileUtil.renameTo(tmp, file, false);
			} else {
				File orig = getTemp();
				FileUtil.renameTo(file, orig, false);
				try {
					FileUtil.renameTo(tmp, file, false);
					orig.delete();
				} catch (IOException e) {
					orig.renameTo(file);
					throw e;
				}
			}
		}

		/**
		 * Returns the first free name file.0, file.1 and so on beside the file. It creates
		 * nothing, so the second call in write finds a different name only because the first temp
		 * file already exists. Example: for config.xml with no leftovers, tmp is config.xml.0 and
		 * orig is config.xml.1.
		 */
		private File getTemp() {
			String path = file.getPath() + '.';
			for (int i = 0;; i++) {
				File result = new File(path + i);
				if (!result.exists()) {
					return result;
				}
			}
		}
	}


	/**
	 * Forces the data written through fd to the disk.
	 */
	public static void fdSync(FileDescriptor fd) throws SyncFailedException {
		fd.sync();
	}

	public static boolean canRead(File file) {
		return file.canRead();
	}

	public static boolean canWrite(File file) {
		return file.canWrite();
	}

	public static boolean canWrite(String path) {
		return canWrite(new File(path));
	}

	/**
	 * Whether a file can be created in the directory: tried by creating and deleting one, since
	 * the permission bits do not tell on every platform.
	 */
	public static boolean isDirectoryWriteable(File dir) {
		if (!dir.isDirectory())
			return false;
		try {
			File probe = File.createTempFile("wrt", null, dir); //$NON-NLS-1$
			// The result is whether the probe file could also be deleted.
			return probe.delete();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The same as directoryIsWriteable(String), in the form the authoring application calls.
	 */
	public static boolean isDirectoryWriteable(String dir) {
		return directoryIsWriteable(dir);
	}

	/**
	 * Whether the directory can be written, or created when it does not exist yet: then the
	 * nearest existing folder above it is tried.
	 */
	public static boolean directoryIsWriteable(String dir) {
		// The path is made absolute so a relative name still has parents to climb. Example: for
		// /a/b/c where only /a exists, the loop stops at /a and tests that folder.
		File file = new File(dir).getAbsoluteFile();
		while (file != null && !file.exists())
			file = file.getParentFile();
		return file != null && isDirectoryWriteable(file);
	}

	public static File getCanonicalFile(File file) {
		return new File(getCanonicalPath(file));
	}

	public static File createTempFile(String prefix, String suffix) throws IOException {
		return createTempFile(prefix, suffix, null);
	}

	/**
	 * A new empty file in dir (the temporary folder when null).
	 */
	public static File createTempFile(String prefix, String suffix, File dir) throws IOException {
		return File.createTempFile(prefix, suffix, dir);
	}

	/**
	 * A new empty folder in dir (the temporary folder when null).
	 */
	public static File createTempDir(String prefix, String suffix, File dir) throws IOException {
		// Reserves a unique name by creating a temp file, then replaces it with a folder of the
		// same name.
		File file = File.createTempFile(prefix, suffix, dir);
		if (!file.delete() || !file.mkdir())
			throw new IOException("Cannot create the folder " + file); //$NON-NLS-1$
		return file;
	}

	/**
	 * The space the files below file take on a disk of 4 KB blocks.
	 */
	public static long getFileSizeOnDisk4kBlocks(File file) {
		// Each file is rounded up to whole 4096-byte blocks: 1 byte gives 4096, 4096 gives 4096
		// and 4097 gives 8192. An empty file gives 0, and folders add nothing themselves.
		if (file.isDirectory()) {
			long size = 0;
			File[] children = file.listFiles();
			for (int i = 0; children != null && i < children.length; i++)
				size += getFileSizeOnDisk4kBlocks(children[i]);
			return size;
		}
		return (file.length() + 4095) / 4096 * 4096;
	}

	public static Properties readProperties(File file) throws IOException {
		Properties props = new Properties();
		// Properties.load on a byte stream decodes ISO 8859-1 with escapes; the stream is closed
		// even when loading fails.
		InputStream in = new FileInputStream(file);
		try {
			props.load(in);
		} finally {
			close(in);
		}
		return props;
	}

	/**
	 * Runs chmod with the permission (such as "u+rx") on the paths, recursively when asked;
	 * returns whether it succeeded. Windows has no such permissions: nothing is done there.
	 */
	public static boolean chmod(String permission, boolean recursive, String[] paths) {
		// A backslash separator is taken to mean Windows and is reported as success.
		if (File.separatorChar == '\\')
			return true;
		List command = new ArrayList();
		command.add("chmod"); //$NON-NLS-1$
		if (recursive)
			command.add("-R"); //$NON-NLS-1$
		command.add(permission);
		command.addAll(Arrays.asList(paths));
		try {
			// Error output is merged into standard output and drained before waitFor, so the child
			// cannot block on a full pipe. Exit code 0 means success. An interrupt restores the
			// thread's interrupt flag and returns false.
			Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
			readStream(p.getInputStream());
			return p.waitFor() == 0;
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * Created on first use and kept, so input buffered ahead by one prompt is still there for the
	 * next prompt.
	 */
	private static BufferedReader stdIn;

	/**
	 * Shows the prompt and reads a password: from the console without echo when there is one,
	 * else a line of standard input. Returns null when the input has ended.
	 */
	public static String readPasswordFromStdIn(String prompt) {
		Console console = System.console();
		if (console != null) {
			// The prompt is passed as a %s argument, so any % signs in it are not read as format
			// codes.
			char[] pwd = console.readPassword("%s ", new Object[] { prompt }); //$NON-NLS-1$
			return pwd == null ? null : new String(pwd);
		}
		System.out.print(prompt + ' ');
		System.out.flush();
		try {
			if (stdIn == null)
				stdIn = new BufferedReader(new InputStreamReader(System.in));
			return stdIn.readLine();
		} catch (IOException e) {
			return null;
		}
	}
}
