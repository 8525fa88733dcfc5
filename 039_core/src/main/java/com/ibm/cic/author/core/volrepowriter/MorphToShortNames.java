/*
 * Renames every regular file in a repository's artifact roots to sequential short names and writes
 * a table of contents per directory that maps each short name back to its original name. The
 * repository-level method collects the roots through IRevealFileLocations and opens one download
 * session shared by all directories. It then calls the per-directory method for each directory in
 * turn, and that method renames in sorted order before writing the TOC through TableOfContents.
 */
package com.ibm.cic.author.core.volrepowriter;

import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.author.core.internal.volrepowriter.VWMessages;
import com.ibm.cic.common.core.internal.repository.TableOfContents;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRevealFileLocations;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.PathUtil;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.downloads.ContentInfo;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadSession;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MorphToShortNames {

	private static String pluginId = CicAuthorCorePlugin.getPluginId();

	
	/**
	 * Stops at the first directory whose renaming throws IOException and returns an ERROR status
	 * naming that directory; directories already handled stay renamed. Cancellation is checked
	 * only between directories, not within one.
	 */
	public static IStatus makeShortNames(IRepository repo, IProgressMonitor monitor) {
		IRevealFileLocations reveal = repo.getAdapter(IRevealFileLocations.class);
		File[] dirs = reveal.revealUsedArtifactRoots();
		monitor.beginTask("", dirs.length); //$NON-NLS-1$
		IDownloadSession session = IDownloadSession.FACTORY.createDownloadSession();
		try {
			for (File dir : dirs) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				try {
					makeShortNames(session, dir, monitor);
				} catch (IOException e) {
					String msg = VWMessages.bind(VWMessages.VolumeWriter_makeShortNames_failed, dir.toString()); 
					IStatus status = new Status(IStatus.ERROR, pluginId, IVolumeWriterStatusCodes.SC_VOLUMEWRITER_MAKE_SHORTNAMES_FAILED, msg, e); 
					return status;
				}
			}
		} finally {
			// Runs on success, cancellation and error alike, so the session is closed and the
			// monitor finished on every path.
			session.close();
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	public static void makeShortNames(IDownloadSession session, File dir, IProgressMonitor monitor) throws IOException {
		
		// An old toc.xml is removed first so that it is not itself renamed into a short-name entry
		// and listed in the new table.
		File tocFile = new File(dir, "toc.xml") ; //$NON-NLS-1$
		FileUtil.rm(tocFile);
		
		File[] files = dir.listFiles() ;
		// Sorting fixes the numbering, and count advances only for regular files. With entries a,
		// sub (a directory) and b, the files a and b get counts 1 and 2.
		Arrays.sort(files);
		int count = 0 ; 
		TableOfContents.Toc toc = new TableOfContents.Toc(files.length) ; 
		// One slot per directory entry, plus one for writing the table of contents at the end.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, files.length+1) ; 
		for (File file : files) { 
			if(file.isFile()) {
				String fileName = file.getName() ; 
				String numPart = PathUtil.formatZeroPaddedCount(6, count+1) ;
				count++ ;
				String shortName = "file"+numPart ; //$NON-NLS-1$
				File fileAlias = new File(dir, shortName) ;
				FileUtil.mv(file, fileAlias, false, spm.next()) ;
				IContentInfo contentInfo = null ;
				toc.addEntry(new TableOfContents.TocEntry(shortName, fileName, contentInfo));
			} else { 
				// Consuming the slot keeps the remaining progress slots aligned with the entries.
				spm.next() ; //Just consume and ignore
			}
			
		}
		
		TableOfContents.addTocEntries(session, new CicFileLocation(dir.toString()), ContentInfo.EMPTY_CONTENT_INFO, toc.getEntries(), null, spm.next());
	}

}
