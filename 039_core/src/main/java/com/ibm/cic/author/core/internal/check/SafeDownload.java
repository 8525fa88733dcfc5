/*
 * Downloads one repository file to a destination path and settles on content info that can be
 * relied on. When the locator supplies reference digests, a single download is tried and moved
 * into place if it succeeds. Otherwise, or after that attempt fails, the file is downloaded
 * repeatedly into temp files and digests are computed for each. The newest result is compared with
 * the older ones until two agree, and the agreeing file is then moved. Results are kept in fields
 * rather than returned: callers run safeDownloadToFile, then read getSafeDownloadedFile or
 * getSafeStatus, and call rmTempFiles to clean up.
 */
package com.ibm.cic.author.core.internal.check;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.artifactrepo.ValidationPolicy;
import com.ibm.cic.common.core.artifactrepo.impl.AbstractContentLocator;
import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoComputation;
import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoUtil;
import com.ibm.cic.common.core.repository.StatusCodes;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.core.utils.UserName;
import com.ibm.cic.common.downloads.DownloadedFile;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadIncomplete;
import com.ibm.cic.common.downloads.IDownloadSession;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.common.downloads.SimpleContentInfo;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Helper class to find reliable content info for a file on
 * a repository.
 */
public class SafeDownload {
	private static final String pluginId = "com.ibm.cic.author.core"; //$NON-NLS-1$
	private static final Logger log = Logger.getLogger(SafeDownload.class, CicAuthorCorePlugin.getDefault());
	
	/**
	 * Cap on entries in downloads; the retry loops stop once the map reaches this size.
	 */
	private final int maxDownloads = 3;
	private final IContentLocator locator;
	private final IPath destination;
	/**
	 * Maps each download's file to its IDownloadedFile. Insertion order matters:
	 * getLastDownloadedFile and checkEqualDownload treat the last key as the newest download.
	 */
	private final LinkedHashMap downloads;
	/**
	 * Set when a download or digest computation reports CANCEL; the retry loops return as soon as
	 * it is true.
	 */
	private boolean canceled;
	/**
	 * Set only after a successful move to the destination, so a non-null value with digests marks
	 * the download as done.
	 */
	private IContentInfo safeContentInfo;
	private ICicStatus safeStatus;
	

	public SafeDownload(IContentLocator locator, IPath destination) {
		this.locator = locator;
		this.destination = destination;
		this.downloads = new LinkedHashMap();
		this.canceled = false;
	}
	
	/**
	 * Seeds downloads with an earlier failed attempt, so a later download can be confirmed against
	 * it without needing two fresh downloads.
	 */
	public SafeDownload(IContentLocator locator, IPath destination, IDownloadedFile failedDownload) {
		this.locator = locator;
		this.destination = destination;
		this.downloads = new LinkedHashMap();
		this.canceled = false;
		addFailedDownload(destination.toFile(), failedDownload);
	}
	

	public IDownloadedFile getSafeDownloadedFile() {
		return new DownloadedFile(getSafeStatus(), getSafeFile(), getSafeContentInfo());
	}
	
	public ICicStatus getSafeStatus() {
		return safeStatus;
	}
	
	public IContentInfo getSafeContentInfo() {
		return safeContentInfo;
	}
	
	public boolean isCanceled() {
		return this.canceled;
	}

	public boolean isNotFound() {
		return StatusCodes.isContentNotFound(safeStatus);
	}
	
	public File getSafeFile() {
		// The destination counts as finished only when the recorded content info has at least one
		// digest; otherwise null signals that no safe file exists yet.
		if( safeContentInfo != null && safeContentInfo.getAvailableDigestsCount() > 0 ) {
			return destination.toFile();
		}
		return null;
	}
	

	/**
	 * Delete any temporary files used for downloads
	 */
	public void rmTempFiles() {
		for( Iterator iterator = downloads.keySet().iterator(); iterator.hasNext(); ) {
			File file = (File)iterator.next();
			FileUtil.rm(file);
		}
	}
	
	/**
	 * Never throws for download problems: IOException and CoreException are turned into
	 * safeStatus, and a cancel is kept as its own status instead of being wrapped in the failure
	 * multi-status.
	 */
	public void safeDownloadToFile(final IDownloadSession session, IProgressMonitor monitor) {
		SubMonitor sm = SubMonitor.convert(monitor, 1);
		try {
			// A second call after success is a no-op.
			if( getSafeFile() != null ) {
				return;
			}

			// Return if we already have downloaded and validated this file:
			if( checkEqualDownload(null, sm.newChild(1)) ) {
				return;
			}
			
			// Whether the locator has reference digests picks the path: with none, only agreement
			// between repeated downloads can vouch for the file.
			AbstractContentLocator.ReferenceContentInfo refContentInfo = AbstractContentLocator.getReferenceContentInfo(locator);
			if( refContentInfo.getContentInfo().getAvailableDigestsCount() == 0 ) {
				safeDownloadToFileNoContentInfo(session, sm.newChild(1));
				return;
			}
			safeDownloadToFileWithContentInfo(session, refContentInfo, sm.newChild(1));
		} catch (IOException e) {
			String msg = NLS.bind(Messages.SafeDownload_Failed, new Object[] {locator.getUserNames().getSystemName(), destination, e});
			safeStatus = Statuses.ERROR.get(e, msg);
			return;
		} catch (CoreException e) {
			if( e.getStatus().matches(IStatus.CANCEL) ) {
				safeStatus = StatusUtil.convertToCicStatus(e.getStatus());
				return;
			}
			CicMultiStatus ms = getFailedMultiStatus();
			ms.add(e.getStatus());
			safeStatus = ms;
			return;
		} finally {
			sm.done();
		}
	}

	
	/**
	 * Downloads nothing; it only checks whether entries already in downloads agree with each
	 * other.
	 */
	public void checkSafeDownloaded(IProgressMonitor monitor) {
		if( getSafeFile() != null ) {
			return;
		}
		checkEqualDownload(null, monitor);
	}
	
	/**
	 * Returns the newest entry by insertion order. With an empty map, files.get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public IDownloadedFile getLastDownloadedFile() {
		ArrayList files = new ArrayList(downloads.keySet());
		File file = (File)files.get(files.size()-1);
		return (IDownloadedFile)downloads.get(file);
	}
	
	private CicMultiStatus getFailedMultiStatus() {
		CicMultiStatus ms = Statuses.ERROR.getMultiStatus(Messages.SafeDownload_FailedMultiStatus, locator.getUserNames().getSystemName(), destination);
		return ms;
	}

	private File makeTempFile(IDownloadSession session) throws IOException, CoreException {
		// Temp names combine the prefix with the destination's last segment. They go in the
		// session's in-progress directory, created if missing, or in the default temp location
		// when the session has none.
		String simpleName = destination.lastSegment();
		// Prefix marking the temp files of safe downloads
		String prefix = "cicsafe"; //$NON-NLS-1$
		File file;
		TempUtil.UniqueTempDir utd = session.getDownloadInProgressDir();
		if( utd != null ) {
			File dir = utd.getUniqueTempDir();
			if( !dir.exists() ) {
				utd.create();
			}
			file = TempUtil.createTempFile(prefix, simpleName, utd.getUniqueTempDir());
		} else {
			file = TempUtil.createTempFile(prefix, simpleName);
		}
		return file;
	}

	private void safeDownloadToFileNoContentInfo(IDownloadSession session, IProgressMonitor monitor) throws IOException, CoreException {
		// Trace from an empty map: the first download gives one entry. The loop then adds a second
		// and compares it, and then a third compared with both earlier ones. After that the size
		// is 3 and the inconsistency status is set.
		SubMonitor sm = SubMonitor.convert(monitor, maxDownloads);
		File file = downloadNoContentInfo(session, sm.newChild(1));
		if( canceled ) {
			return;
		}
		
		// While there have been fewer than maxDownloads, see if we can find consistent downloads
		// Each loop body should make progress (downloads or is done). 
		while( downloads.size() < maxDownloads ) {
			// The remaining work is reset each pass so every iteration gets fresh download and
			// compare slices from the monitor.
			sm.setWorkRemaining(maxDownloads);
			file = downloadNoContentInfo(session, sm.newChild(1));
			if( canceled ) {
				return;
			}
			if( checkEqualDownload(file,sm.newChild(1)) ) {
				return;
			}
			// Only the temp file is deleted; its map entry and computed content info stay and are
			// still compared with later downloads.
			FileUtil.rm(file);
		}
		safeStatus = getNoConsistentDownloadsStatus();
	}

	/**
	 * Add the failed download, or the individual failed downloads it contains, to downloads 
	 */
	private void addFailedDownload(File file, IDownloadedFile dlFile) {
		// A not-found result is recorded whole, so two not-found results can later agree.
		final IStatus dlStatus = dlFile.getStatus();
		if( StatusCodes.isContentNotFound(dlStatus) ) {
			downloads.put(file, dlFile);
			return;
		}

		// When the status tree holds an ERROR with code 26 from this plugin, each attempt from the
		// incomplete download is recorded under its own file instead of the combined result.
		if( MultiStatusUtil.hasStatus(dlStatus, IStatus.ERROR, pluginId, 26) ) {
			Iterator iterator;
			Collection failedDownloads = dlFile.getIncompleteDownload().getFailedDownloads();
			for( iterator = failedDownloads.iterator(); iterator.hasNext(); ) {
				IDownloadedFile dlFailed = (IDownloadedFile)iterator.next();
				downloads.put(dlFailed.getFile(), dlFailed);
			}
			return;
		}
		downloads.put(file, dlFile);
	}
	
	private void moveToFinalDestination(IContentInfo matchingContentInfo, IDownloadedFile dlFile, IProgressMonitor monitor) {
		// Defaults to the download itself. When it carries an incomplete download, the failed
		// attempt whose digest set equals the matching info is moved instead.
		IDownloadedFile safeDlf = dlFile;
		try {
			final File destFile = destination.toFile();
			FileUtil.ensureDestinationDirectory(destFile);
			IDownloadIncomplete incomplete = dlFile.getIncompleteDownload();
			
			if( incomplete != null ) {
				for( Iterator iterator = incomplete.getFailedDownloads().iterator(); iterator.hasNext(); ) {
					Object failedObj = iterator.next();
					IDownloadedFile dlf = (IDownloadedFile)failedObj;
					if( dlf.getDownloadContentInfo().getDigestSet().equals(matchingContentInfo.getDigestSet()) ) {
						safeDlf = dlf;
						break;
					}
				}
			}
			 
			FileUtil.mv(safeDlf.getFile(), destFile, true, new SubProgressMonitor(monitor, 1));
		} catch (FileNotFoundException e) {
			// On failure, safeContentInfo stays unset, so getSafeFile keeps returning null and
			// only the error status is recorded.
			log.error(e);
			safeStatus = Statuses.ERROR.get(e, NLS.bind(Messages.SafeDownload_Failed, new Object[] {locator.getUserNames().getSystemName(), destination, e}));
			return;
		} catch (IOException e) {
			log.error(e);
			safeStatus = Statuses.ERROR.get(e, NLS.bind(Messages.SafeDownload_Failed, new Object[] {locator.getUserNames().getSystemName(), destination, e}));
			return;
		}
		// Recorded only when the move succeeds.
		safeContentInfo = safeDlf.getDownloadContentInfo();
		safeStatus = safeDlf.getStatus();
	}
	
	private void safeDownloadToFileWithContentInfo(IDownloadSession session, AbstractContentLocator.ReferenceContentInfo refContentInfo, IProgressMonitor monitor) throws IOException, CoreException {
		// Two units of work: one for the download and one for either the move or the fallback
		// comparison.
		SubMonitor sm = SubMonitor.convert(monitor, 2);
		File file = makeTempFile(session);
		IPath path = new Path(file.getAbsolutePath());
		IDownloadedFile dlFile = locator.downloadToFile(session, path, sm.newChild(1));

		final IStatus dlStatus = dlFile.getStatus();
		if( dlStatus.matches(IStatus.CANCEL) ) {
			canceled = true;
			sm.setWorkRemaining(0);
			return;
		}

		// A not-found or ERROR status, no digests, or no file on disk all mean the
		// reference-checked download cannot be used, so the code falls back to comparing repeated
		// downloads.
		if( StatusCodes.isContentNotFound(dlStatus) || 
			dlStatus.matches(IStatus.ERROR) || 
			dlFile.getDownloadContentInfo().getAvailableDigestsCount() == 0 ||
			dlFile.getFile() == null || !dlFile.getFile().exists() ) 
		{
			addFailedDownload(file, dlFile);
			// Compares this failed attempt with any entries seeded by the constructor before
			// downloading again.
			if( checkEqualDownload(file, sm.newChild(1)) ) {
				return;
			}

			// Same retry loop as the no-content-info path, starting from whatever entries the
			// failed attempt left.
			while( downloads.size() < maxDownloads ) {
				sm.setWorkRemaining(maxDownloads);
				file = downloadNoContentInfo(session, sm.newChild(1));
				if( canceled ) {
					return;
				}
				if( checkEqualDownload(file,sm.newChild(1)) ) {
					return;
				}
				FileUtil.rm(file);
			}
			safeStatus = getNoConsistentDownloadsStatus();
		} else {
			// Success path: the download already matched the reference, so its own content info is
			// the one recorded.
			moveToFinalDestination(dlFile.getDownloadContentInfo(), dlFile, sm.newChild(1));
		}
	}
	
	private ICicStatus getNoConsistentDownloadsStatus() {
		// Builds one child status per download, numbered from 1 in insertion order. Each child
		// holds the download's status and, when content info exists, its download size and content
		// info.
		CicMultiStatus ms = Statuses.OK.getMultiStatus(Messages.SafeDownload_NDownloadsInconsistent, downloads.size());
		ArrayList files = new ArrayList(downloads.keySet());
		int i = 1;
		for( Iterator iterator = files.iterator(); iterator.hasNext(); i++ ) {
			File tempFile = (File)iterator.next();
			IDownloadedFile download = (IDownloadedFile)downloads.get(tempFile);
			MultiStatus msDownload = new MultiStatus(pluginId, 0, NLS.bind(Messages.SafeDownload_NthDownloadTo, i, tempFile), null);
			msDownload.add(download.getStatus());
			if( download.getDownloadContentInfo() != null ) {
				IContentInfo ci = download.getDownloadContentInfo();
				msDownload.add(Statuses.INFO.get(Messages.SafeDownload_SizeContentInfo, ci.getSizeInfo().getDownloadSize(), ci));
			}
			ms.add(msDownload);
		}
		return ms;
	}
	
	/**
	 * If the last download matches a previous download, move the matching file to the destination. 
	 */
	private boolean checkEqualDownload(File file, IProgressMonitor monitor) {
		// Only the newest entry is compared, against each older one from newest to oldest, and the
		// first agreement wins. Example: with entries A, B and C, C is checked against B and then
		// against A.
		if( downloads.isEmpty() ) {
			return false;
		}
		ArrayList files = new ArrayList(downloads.keySet());
		// Reversing the list looks from newer downloads to older ones.
		Collections.reverse(files);

		File lastFile = (File)files.get(0);
		IDownloadedFile last = (IDownloadedFile)downloads.get(lastFile);
		if( last == null ) {
			return false;
		}
		
		for( Iterator iterator = files.iterator(); iterator.hasNext(); ) {
			File prevFile = (File)iterator.next();
			if( prevFile.equals(lastFile) ) {
				continue; // do not test downloaded file with itself
			}
			IDownloadedFile prevDownload = (IDownloadedFile)downloads.get(prevFile);

			// Two not-found results agree. Their status is reported and nothing is moved, so
			// getSafeFile stays null.
			if( isEqualNotFound(last, prevDownload) ) {
				safeStatus = last.getStatus();
				return true;
			}
			// Matching content info means the newest download's own file, or one of its attempts,
			// is moved to the destination.
			IContentInfo matchingContentInfo = checkMatchingContentInfoFound(last, prevDownload);
			if( matchingContentInfo != null ) {
				moveToFinalDestination(matchingContentInfo, last, monitor);				
				return true;
			}
		}
		return false;
	}
	
	private boolean isEqualNotFound(IDownloadedFile last, IDownloadedFile prevDownload) {
		if( StatusCodes.isContentNotFound(last.getStatus()) ) {
			return StatusCodes.isContentNotFound(prevDownload.getStatus());
		}
		return false;
	}

	/**
	 * @return content info for a matching download, null if none found.
	 */
	private static IContentInfo checkMatchingContentInfoFound(IDownloadedFile last, IDownloadedFile prevDownload) {
		// The newest download needs at least one digest to be compared at all.
		IContentInfo lastContentInfo = last.getDownloadContentInfo();
		if( lastContentInfo == null || lastContentInfo.getAvailableDigestsCount() == 0 ) {
			return null;
		}
		 
		IContentInfo prevContentInfo = prevDownload.getDownloadContentInfo();
		if( prevContentInfo == null ) {
			return null;
		}
		
		// Sizes must match first. Example: 1024 and 1024 go on to digest validation, while 1024
		// and 1000 return null right away.
		if( prevContentInfo.getSizeInfo().getDownloadSize() != lastContentInfo.getSizeInfo().getDownloadSize() ) {
			return null;
		}
		boolean okForMissingDigests = false;
		SimpleContentInfo validated = new SimpleContentInfo(lastContentInfo.getSizeInfo().getDownloadSize());
		// Missing digests are not accepted. On success, validated holds the content info that both
		// downloads agree on, built on the shared size.
		IStatus status = ContentInfoUtil.validate(okForMissingDigests, lastContentInfo, prevContentInfo, validated);

		if( status.isOK() ) {
			return validated;
		}
		return null;
	}

	private File downloadNoContentInfo(IDownloadSession session, IProgressMonitor monitor) throws IOException, CoreException {
		// Failed and not-found results are stored too, so they count toward maxDownloads.
		File tempFile = makeTempFile(session);
		IDownloadedFile dlFile = downloadToFileNoContentInfoComputeContentInfo(session, tempFile, monitor);
		downloads.put(tempFile, dlFile);
		return tempFile;
	}

	private static boolean noFileDownloaded(final IStatus dlStatus) {
		// IStatus.matches with a combined mask is true when the severity is ERROR or CANCEL.
		if( StatusCodes.isContentNotFound(dlStatus) || dlStatus.matches(IStatus.ERROR | IStatus.CANCEL) ) {
			return true;
		}
		return false;
	}

	private IDownloadedFile downloadToFileNoContentInfoComputeContentInfo(
			IDownloadSession session,
			File destinationFile,
			IProgressMonitor monitor) 
	{
		// Validation is turned off because there are no reference digests to check against. The
		// finally block restores the previous policy even if the download throws.
		ValidationPolicy prevValidationPoliciy = session.getValidationPolicy();
		session.setValidationPolicy(ValidationPolicy.VP_NONE);
		try {
			// Three units: two for the download and one for computing the digest.
			SubMonitor sm = SubMonitor.convert(monitor, 3);
			IPath path = new Path(destinationFile.getAbsolutePath());
			IDownloadedFile dlFile = locator.downloadToFile(session, path, sm.newChild(2));
		
			final IStatus dlStatus = dlFile.getStatus();
			if( noFileDownloaded(dlStatus) ) {
				if( dlStatus.matches(IStatus.CANCEL) ) {
					canceled = true;
				}
				sm.setWorkRemaining(0);
				return dlFile;
			}
			return computeDigestValueAndSize(session, dlFile, sm.newChild(1));
		} finally {
			session.setValidationPolicy(prevValidationPoliciy);
		}
	}

	private IDownloadedFile computeDigestValueAndSize(IDownloadSession session, IDownloadedFile dlFile, IProgressMonitor monitor) {
		SimpleContentInfo outContentInfo = new SimpleContentInfo();
		// Only the first preferred algorithm is computed, which is enough to compare downloads
		// with each other.
		String algorithm = ContentInfoComputation.getPreferredAlgorithms()[0];
		ICicStatus status = ContentInfoComputation.computeDigests(session, new UserName() {
			public String toString() {
				return locator.getUserNames().getSystemName();
			}
			
		}, dlFile, Collections.singleton(algorithm), monitor, outContentInfo);
		// On ERROR or CANCEL no digests are attached; the wrapper carries the failing status back
		// to the caller.
		if( status.matches(IStatus.ERROR | IStatus.CANCEL) ) {
			if( status.matches(IStatus.CANCEL) ) {
				canceled = true;
			}
			return new AbstractContentLocator.DownloadedFileWrapper(dlFile, status);
		}
		// Writing the digests into the download's own content info is what lets
		// checkMatchingContentInfoFound compare it later.
		dlFile.getMutableDownloadContentInfo().setDigests(outContentInfo);
		return dlFile;
	}
}
