/*
 * Gathers artifacts that should be added to a target artifact repository, then adds them all in
 * one batch. The constructor opens or creates the repository at the base location and a session
 * whose close also deletes pending temp zips. Callers then register records through the
 * addArtifactRecord, addDirToArtifactRecords and addFilesToArtifactRecords methods. copyArtifacts
 * runs AddArtifacts on those records, fixes digests and sizes on the successful ones, deletes
 * their temp zips, updates the repository digest and returns a merged status. Without a base
 * location, copying is disabled and every record method does nothing.
 */
package com.ibm.cic.author.eclipse.reader.util;

import com.ibm.cic.author.eclipse.reader.internal.Messages;
import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;
import com.ibm.cic.author.eclipse.reader.proxy.content.AbstractInstallableUnit;
import com.ibm.cic.common.core.artifactrepo.FileContentLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionSettings;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.ValidationPolicy;
import com.ibm.cic.common.core.artifactrepo.base.AbstractAddCopyArtifacts;
import com.ibm.cic.common.core.artifactrepo.base.AddArtifacts;
import com.ibm.cic.common.core.artifactrepo.base.ArtifactOperationStatusSummary;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactSessionAtoc;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;
import com.ibm.cic.common.core.artifactrepo.impl.AddOptions;
import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoComputation;
import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoUtil;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.StatusCodes;
import com.ibm.cic.common.core.repository.URLContentLocator;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.downloads.ContentInfo;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadSession;
import com.ibm.cic.common.downloads.IMutableContentInfo;
import com.ibm.cic.common.downloads.SizeInfo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class ArtifactUtil {

	/**
	 * Gates every record method and doCopyArtifacts; the constructor forces it false when no base
	 * location is given, so code never touches the list, session or repository, which stay null in
	 * that case.
	 */
	private boolean copyArtifacts = true;
	/**
	 * When false, getArtifactToCopy skips artifacts the repository already reports as present.
	 */
	private boolean overwriteExistingArtifacts = true;
	/**
	 * Pending records; doCopyArtifacts empties the list before the add runs, so each record is
	 * sent at most once.
	 */
	public List/* ArtifactRecord */artifactRecords;
	public IArtifactSession session;
	public IRepository artifactRepository;
	/**
	 * Keys whose digests from the add result are merged into the artifact's content info; all
	 * other successfully added artifacts get their digests cleared.
	 */
	private Set addDigestsArtifactKeys;

	/**
	 * A file-based record may carry a packed temp zip, which is uploaded instead of the file; a
	 * URL-based record has neither.
	 */
	private static class ArtifactRecord {
		private File file = null;
		private URL url = null;
		private IArtifact artifact;
		private File tempFilePacked;
		private long installSize;

		public ArtifactRecord(IArtifact artifact, File file, long installSize, File tempFilePacked) {
			this.artifact = artifact;
			this.file = file;
			this.tempFilePacked = tempFilePacked;
			this.installSize = installSize;
		}

		public ArtifactRecord(IArtifact artifact, URL url, long installSize) {
			this.artifact = artifact;
			this.url = url;
			// A non-positive size stays 0, which doCopyArtifacts takes as a request to measure the
			// copied file.
			if (installSize > 0) {
				this.installSize = installSize;
			}
		}

		public IArtifact getArtifact() {
			return artifact;
		}

		public File getFile() {
			return file;
		}

		public URL getURL() {
			return url;
		}

		public long getInstallSize() {
			return installSize;
		}

		public File getTempFilePacked() {
			return tempFilePacked;
		}
	}

	/**
	 * Carries the record through the add operation so each result can be matched back to its
	 * install size and temp file.
	 */
	private static class AddInputAndRecord extends AddArtifacts.AddInput {
		private ArtifactRecord artifactRecord;

		public AddInputAndRecord(ArtifactRecord artifactRecord, IArtifact artifact, IContentLocator cl) {
			super(artifact, cl);
			this.artifactRecord = artifactRecord;
		}

		public ArtifactRecord getArtifactRecord() {
			return artifactRecord;
		}
	}

	public ArtifactUtil(RepositoryGroup repositoryGroup, File baseArtifactLocation, Set addDigestsArtifactKeys) {
		this(repositoryGroup, baseArtifactLocation, addDigestsArtifactKeys, true, true);
	}

	/**
	 * Delegates every call to the wrapped session, except that close first deletes temp zips of
	 * records still pending; the toc methods cast, hence the assertion.
	 */
	private class MyArtifactSessionWatchClose implements IArtifactSession, IArtifactSessionAtoc {
		private IArtifactSession wrapped;

		public MyArtifactSessionWatchClose(IArtifactSession session) {
			assert session instanceof IArtifactSessionAtoc;
			this.wrapped = session;
		}

		public void close() {
			// Temp files go before the wrapped session closes.
			deleteTempFiles();
			wrapped.close();
		}

		public void addLogListener(ILogListener listener) {
			wrapped.addLogListener(listener);
		}

		public Bundle getBundle() {
			return wrapped.getBundle();
		}

		public ContentInfoComputation getContentInfoComputer() {
			return wrapped.getContentInfoComputer();
		}

		public TempUtil.UniqueTempDir getDownloadInProgressDir() {
			return wrapped.getDownloadInProgressDir();
		}

		public IDownloadSession.IDownloadProgressMonitorFormatter getProgressFormatter() {
			return wrapped.getProgressFormatter();
		}

		public IArtifactSessionSettings getSettings() {
			return wrapped.getSettings();
		}

		public ValidationPolicy getValidationPolicy() {
			return wrapped.getValidationPolicy();
		}

		public void log(IStatus status) {
			wrapped.log(status);
		}

		public void releaseContentInfoComputer(ContentInfoComputation cic) {
			wrapped.releaseContentInfoComputer(cic);
		}

		public void removeLogListener(ILogListener listener) {
			wrapped.removeLogListener(listener);
		}

		public void restoreSettings(IArtifactSessionSettings settings) {
			wrapped.restoreSettings(settings);
		}

		public void setDownloadInProgressDir(TempUtil.UniqueTempDir dipRoot) {
			wrapped.setDownloadInProgressDir(dipRoot);
		}

		public void setProgressFormatter(IDownloadSession.IDownloadProgressMonitorFormatter fomatter) {
			wrapped.setProgressFormatter(fomatter);
		}

		public void setValidationPolicy(ValidationPolicy vp) {
			wrapped.setValidationPolicy(vp);
		}

		public boolean getUseToc() {
			return wrapped.getUseToc();
		}

		public void setUseToc(boolean value) {
			wrapped.setUseToc(value);
		}

		public IReadArtifactRepo.IArtifactToc getArtifactToc(IReadArtifactRepo repo) {
			// Relies on the constructor assertion; with assertions off, a wrapped session lacking
			// this interface fails here with ClassCastException.
			return ((IArtifactSessionAtoc) wrapped).getArtifactToc(repo);
		}

		public void setArtifactToc(IReadArtifactRepo repo, IReadArtifactRepo.IArtifactToc atoc) {
			((IArtifactSessionAtoc) wrapped).setArtifactToc(repo, atoc);
		}
	}

	public ArtifactUtil(RepositoryGroup repositoryGroup, File baseArtifactLocation, Set addDigestsArtifactKeys,
			boolean copyArtifacts, boolean overwriteExistingArtifacts) {
		this.copyArtifacts = copyArtifacts;
		this.overwriteExistingArtifacts = overwriteExistingArtifacts;

		// The empty set stands in for null so doCopyArtifacts can call contains without a check.
		this.addDigestsArtifactKeys = (addDigestsArtifactKeys == null) ? Collections.EMPTY_SET : addDigestsArtifactKeys;

		if (baseArtifactLocation != null) {
			artifactRepository = RepositoryUtils.addOrCreateRepository(repositoryGroup, baseArtifactLocation);
			session = new MyArtifactSessionWatchClose(IArtifactSessionFactory.INSTANCE.createArtifactSession());
			artifactRecords = new LinkedList();
		} else {
			// No repository, session or record list is created on this path.
			this.copyArtifacts = false;
		}
	}

	public void addArtifactRecord(IArtifact artifact, File original, long installSize, File tempPacked) {
		if (copyArtifacts) {
			artifactRecords.add(new ArtifactRecord(artifact, original, installSize, tempPacked));
		}
	}

	public void addArtifactRecord(IArtifact artifact, URL original, long installSize) {
		if (copyArtifacts) {
			artifactRecords.add(new ArtifactRecord(artifact, original, installSize));
		}
	}

	/**
	 * Covers only records still in the list; records already passed to doCopyArtifacts had their
	 * temp files deleted there.
	 */
	private void deleteTempFiles() {
		if (copyArtifacts) {
			for (Iterator iter = artifactRecords.iterator(); iter.hasNext();) {
				ArtifactRecord ar = (ArtifactRecord) iter.next();
				File file = ar.getTempFilePacked();
				if (file != null) {
					FileUtil.deleteFile(file);
				}
			}
		}
	}

	/**
	 * Returns the IU's single artifact, or null when copying is off or iu is null; an IU without
	 * exactly one artifact raises AssertionError.
	 */
	public IArtifact getArtifactToCopy(AbstractInstallableUnit iu) {
		if (!copyArtifacts) {
			return null;
		}
		if (iu == null) {
			return null;
		}
		if (iu.artifacts.size() != 1) {
			throw new AssertionError("Expected that IU constructed exactly one artifact: " + iu.toString()); //$NON-NLS-1$
		}
		IArtifact artifact = (IArtifact) iu.artifacts.get(0);

		if (!overwriteExistingArtifacts) {
			IStatus status = RepoAs.IArtifactGet(artifactRepository).existsArtifact(session, artifact,
					new NullProgressMonitor());
			// Any status other than content-not-found, errors included, counts as present, so the
			// artifact is not copied.
			if (!StatusCodes.isContentNotFound(status)) {
				return null;
			}
		}
		return artifact;
	}

	/**
	 * Install size is the directory's 4k-block disk usage, measured before zipping; the record
	 * keeps dir as its file and the zip as its packed upload.
	 */
	public void addDirToArtifactRecords(File dir, IArtifact artifact) {
		if (!copyArtifacts) {
			return;
		}
		try {
			long installSize = FileUtil.getFileSize(dir);
			File tempFile = FileUtil.createTempFile(dir);
			try {
				FileUtil.zip(dir, tempFile);
			} catch (IOException e) {
				FileUtil.deleteFile(tempFile);
				LogUtil.log(NLS.bind(Messages.PopulateByteServerApplication_ArtifactsZipError, dir.getAbsolutePath(),
						tempFile.getAbsolutePath()), e);
				throw e;
			}
			addArtifactRecord(artifact, dir, installSize, tempFile);
		} catch (Exception e) {
			// ignore
		}
	}

	public void addFilesToArtifactRecords(File root, File[] files, IArtifact artifact) {
		// A null or empty file array records nothing.
		if (!copyArtifacts || files == null || files.length == 0) {
			return;
		}
		try {
			long installSize = 0;
			for (int i = 0; i < files.length; i++) {
				// Install size is the sum of each file's on-disk size.
				installSize += FileUtil.getFileSize(files[i]);
			}
			// The temp name comes from the artifact id and version; for example, id a.b and
			// version 1.0 give the prefix cica.b_1.0, with a zip extension.
			File tempFile = FileUtil.createTempFile(artifact.getKey().getId().getId() + '_'
					+ artifact.getKey().getVersion());
			try {
				FileUtil.zip(files, tempFile);
				addArtifactRecord(artifact, root, installSize, tempFile);
			} catch (IOException e) {
				LogUtil.log(NLS.bind(Messages.PopulateByteServerApplication_ArtifactsZipError, root.getAbsolutePath(),
						tempFile.getAbsolutePath()), e);
				// Rethrown only to be swallowed below, so this artifact is left out of the
				// records.
				throw e;
			}

		} catch (Exception e) {
			// ignore
		}
	}

	public IStatus copyArtifacts(IProgressMonitor monitor) {
		// The one-argument form always logs the resulting status.
		boolean logStatus = true;
		return copyArtifacts(monitor, logStatus);
	}

	public IStatus copyArtifacts(IProgressMonitor monitor, boolean logStatus) {
		IStatus status = doCopyArtifacts(monitor);

		if (logStatus) {
			logCopyArtifactStatus(status);
		}

		return status;
	}

	private IStatus doCopyArtifacts(IProgressMonitor monitor) {
		// Nothing to do -- copying is disabled or no artifact root was provided
		if (!copyArtifacts) {
			return Status.OK_STATUS;
		}

		IMultiArtifactOperationArguments args = AddArtifacts.INSTANCE.createArguments();
		for (Iterator iter = artifactRecords.iterator(); iter.hasNext();) {
			ArtifactRecord ar = (ArtifactRecord) iter.next();
			IArtifact artifact = ar.getArtifact();
			IContentLocator cl = null;
			if (ar.getFile() != null) {
				// The packed zip is preferred, so directory and file-set records upload their zip,
				// not the original path.
				File file = (ar.getTempFilePacked() != null) ? ar.getTempFilePacked() : ar.getFile();
				cl = new FileContentLocator(file);
			} else if (ar.getURL() != null) {
				// URL content starts with an empty ContentInfo; real sizes and digests come from
				// the add result.
				cl = new URLContentLocator(ar.getURL(), new ContentInfo());
			}

			args.addInput(new AddInputAndRecord(ar, artifact, cl));
		}

		// Cleared before the add runs, so a later session close or second call does not reprocess
		// these records.
		artifactRecords.clear();
		// With no inputs, nothing runs and the result is OK, with no digest update.
		if (!args.getRecords().isEmpty()) {
			// Do the actual copy operation
			AddArtifacts.INSTANCE.execute(session, AddArtifacts.createOperationTarget(artifactRepository),
					AddOptions.newDefaultAddMode(), args, monitor);

			// Process all the records; do not bail out on the first failure.
			for (Iterator iter = args.getRecords().iterator(); iter.hasNext();) {
				IArtifactOperation.IArtifactOperationRecord record = (IArtifactOperation.IArtifactOperationRecord) iter.next();
				AddInputAndRecord addInput = (AddInputAndRecord) AddArtifacts.getAddInput(record);
				// Records that did not come from this class's inputs are skipped.
				if (addInput == null) {
					continue;
				}

				if (AddArtifacts.INSTANCE.isSuccessRecord(record)) {
					// Only set content info for successful records.
					AbstractAddCopyArtifacts.AddOrCopyResult copyResult = (AbstractAddCopyArtifacts.AddOrCopyResult) record.getResult();

					if (copyResult != null) {
						IArtifact artifact = addInput.getArtifact();
						IMutableContentInfo mci = artifact.getMutableContentInfo();

						// Fix up the content info
						IContentInfo copyContentInfo = copyResult.getContentInfo();
						// Digests are merged only for keys named at construction and cleared
						// otherwise, so other artifacts carry no digest.
						if (addDigestsArtifactKeys.contains(artifact.getKey())) {
							ContentInfoUtil.add(mci, copyContentInfo);
						} else {
							mci.clearDigests();
						}

						// Fixup the size info.
						long downloadSize = copyContentInfo.getSizeInfo().getDownloadSize();
						long installSize = addInput.getArtifactRecord().getInstallSize();
						// For example, a URL record registered with size 0 gets the on-disk size
						// of the file at the target locator.
						if (installSize <= 0) {
							installSize = FileUtil.getFileSize(copyResult.getTargetLocator().revealFile());
						}

						mci.setSizeInfo(new SizeInfo(downloadSize, installSize));
					}
				}

				// Remove the temp file
				ArtifactRecord ar = addInput.getArtifactRecord();
				// Runs for failed records as well as successful ones, so each processed temp zip
				// is removed.
				File file = ar.getTempFilePacked();
				if (file != null) {
					FileUtil.deleteFile(file);
				}
			}

			IStatus status = args.getFailedOperationStatus();
			// A cancel or error among the failed operations returns at once, skipping the
			// repository digest update.
			if (status.matches(IStatus.CANCEL | IStatus.ERROR)) {
				return status;
			}

			Collection c = AddArtifacts.INSTANCE.getTotalStatusCollection(args);
			ArtifactOperationStatusSummary summary = new ArtifactOperationStatusSummary(c);
			// If cancel is the most severe status in the summary, a plain cancel status is
			// returned.
			if (summary.matchesMostSevereStatus(IStatus.CANCEL)) {
				return Status.CANCEL_STATUS;
			}
			// Update the repository digest
			artifactRepository.updateRepositoryDigest(1, new SubProgressMonitor(monitor, 1));
			// Child groups are added in the order error, not found, warning, info, and empty
			// groups are left out.
			CicMultiStatus result = Statuses.ST.createMultiStatus();

			ArtifactOperationStatusSummary.OpMultiStatus summary2 = summary.getErrorMultiStatus();
			if (summary2.hasChildren()) {
				result.addAll(summary2);
			}

			summary2 = summary.getNotFoundMultiStatus();
			if (summary2.hasChildren()) {
				result.addAll(summary2);
			}

			summary2 = summary.getWarningMultiStatus();
			if (summary2.hasChildren()) {
				result.addAll(summary2);
			}

			summary2 = summary.getInfoMultiStatus();
			if (summary2.hasChildren()) {
				result.addAll(summary2);
			}

			return result;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Logs each direct child when there are any; otherwise logs the status itself only when it is
	 * not OK. Grandchildren are not visited separately.
	 */
	public static void logCopyArtifactStatus(IStatus status) {
		IStatus[] status2 = status.getChildren();
		if (status2.length != 0) {
			for (int i = 0; i < status2.length; i++) {
				IStatus s = status2[i];
				LogUtil.log(s);
			}
		} else if (!status.isOK()) {
			// handles single status case
			LogUtil.log(status);
		}
	}

}
