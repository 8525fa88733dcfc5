/*
 * Checks a repository's table-of-contents indexes against the files they describe and, in repair
 * mode, rebuilds them. The public checkIndex call walks each requested index kind through
 * onIndexable and onIndexableFiles and binds a check operation per logical index. It stores each
 * operation's collected result in mapIndexableResults, which CheckResults exposes as a live view.
 * AbstractCheckIndexOperation checks each path for existence, download size and digests, then
 * repairs by writing the good or recomputed entries into an ILogicalIndexRebuild. LocalFileAccess
 * and RemoteFileAccess supply the file bytes and cache them per relative path until release is
 * called.
 */
package com.ibm.cic.author.core.internal.check;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.check.FileBasedRepositoryIndex.ILogicalIndexRebuild;
import com.ibm.cic.author.core.internal.check.IFileIndexes.CheckIndexContext;
import com.ibm.cic.author.core.internal.check.IFileIndexes.ICheckLogicalIndexOperation;
import com.ibm.cic.author.core.internal.check.IFileIndexes.IFileAccess;
import com.ibm.cic.author.core.internal.check.IFileIndexes.ILogicalIndex;
import com.ibm.cic.author.core.internal.check.IFileIndexes.ILogicalIndexInfo;
import com.ibm.cic.author.core.internal.check.IFileIndexes.ILogicalIndexOfKind;
import com.ibm.cic.author.core.internal.check.IFileIndexes.IRepositoryRepairArea;
import com.ibm.cic.author.core.internal.check.IRepositoryCheckIndexes.CheckIndexFilter;
import com.ibm.cic.author.core.internal.check.IRepositoryCheckIndexes.CheckIndexOptions;
import com.ibm.cic.author.core.internal.check.IRepositoryCheckIndexes.CheckIndexesFilter;
import com.ibm.cic.author.core.internal.check.IRepositoryCheckIndexes.ExpandParameter;
import com.ibm.cic.author.core.internal.check.IRepositoryCheckIndexes.ICheckCounts;
import com.ibm.cic.author.core.internal.check.IRepositoryCheckIndexes.ICheckResultCollector;
import com.ibm.cic.author.core.internal.check.IRepositoryCheckIndexes.ICheckResultCollectorFactory;
import com.ibm.cic.author.core.internal.check.IRepositoryCheckIndexes.ICheckResults;
import com.ibm.cic.author.core.internal.check.IRepositoryCheckIndexes.ICheckedIndex;
import com.ibm.cic.author.core.internal.check.IRepositoryCheckIndexes.IIndexCheckResult;
import com.ibm.cic.author.core.internal.check.IRepositoryCheckIndexes.IIndexEntry;
import com.ibm.cic.author.core.internal.check.IRepositoryCheckIndexes.IIndexEntryCheckResult;
import com.ibm.cic.author.core.internal.check.IRepositoryCheckIndexes.IIndexKind;
import com.ibm.cic.author.core.internal.check.IRepositoryCheckIndexes.INoIndexEntryCheckResult;
import com.ibm.cic.author.core.internal.check.IRepositoryCheckIndexes.IPathCheckResult;
import com.ibm.cic.author.core.internal.check.RepositoryCheckUtils.FileCheckCounts;
import com.ibm.cic.common.core.artifactrepo.FileContentLocator;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoComputation;
import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoUtil;
import com.ibm.cic.common.core.downloads.TransferUtils;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRevealFileLocations;
import com.ibm.cic.common.core.repository.StatusCodes;
import com.ibm.cic.common.core.repository.URLContentLocator;
import com.ibm.cic.common.core.utils.BackupDirectoryFilesKeepStructure;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.core.utils.TempUtil.UniqueTempDir;
import com.ibm.cic.common.downloads.ContentInfo;
import com.ibm.cic.common.downloads.DownloadProperties;
import com.ibm.cic.common.downloads.DownloadedFile;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadSession;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.common.downloads.SimpleContentInfo;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class FileIndexChecks {
	/**
	 * Bundles the per-repository objects that every logical index check needs, so that checkIndex
	 * can build one CheckIndexContext per index from it. All four values are fixed at
	 * construction.
	 */
	public static class CheckRepositoryContext {
		private final IFileAccess fileAccess;
		private final IRepositoryIndexes repoIndexes;
		private final ICheckResultCollectorFactory resultCollectorFactory;
		private final IRepositoryRepairArea repoRepairArea;

		public CheckRepositoryContext(FileIndexChecks fileIndexChecks, IFileAccess localAccess,
				IRepositoryIndexes repoIndexes,
				ICheckResultCollectorFactory resultCollectorFactory,
				IRepositoryRepairArea repoRepairArea) {
			this.fileAccess = localAccess;
			this.repoIndexes = repoIndexes;
			this.resultCollectorFactory = resultCollectorFactory;
			this.repoRepairArea = repoRepairArea;
		}

		public IFileAccess getFileAccess() {
			return fileAccess;
		}

		public IRepositoryIndexes getRepoIndexes() {
			return repoIndexes;
		}

		public ICheckResultCollectorFactory getResultCollectorFactory() {
			return resultCollectorFactory;
		}

		public IRepositoryRepairArea getRepoRepairArea() {
			return repoRepairArea;
		}

	}

	public static final Logger log = Logger.getLogger(FileIndexChecks.class, ComIbmCicCommonCorePlugin.getDefault());
	
	/**
	 * Maps each ResultMapKey to the IIndexCheckResult of an index that was actually checked; the
	 * linked map keeps the order in which indexes were checked, and CheckResults reads it
	 * directly.
	 */
	private final LinkedHashMap mapIndexableResults = new LinkedHashMap();
	/**
	 * Set by each checkIndex call and read by getOptions while the operations are bound, so it
	 * always holds the options of the most recent run.
	 */
	private CheckIndexOptions options;

	public CheckIndexOptions getOptions() {
		return options;
	}

	/**
	 * Only the outermost call (level zero or below) opens a log block; it must be paired with
	 * endChecking at the same level so that the block is closed.
	 */
	public static void startChecking(IRepository repository, int level) {
		if( level <= 0) {
			log.start(log.note(Messages.FileIndexChecks_CheckingRepository, repository.getLocation()));
		}
	}
	
	/**
	 * Closes the log block opened by startChecking; nested levels above zero do nothing, matching
	 * startChecking.
	 */
	public static void endChecking(int level) {
		if( level <= 0) {
			log.stop();
		}
	}

	/**
	 * A read-only view over the outer mapIndexableResults rather than a copy, so it reflects any
	 * later checkIndex run on the same FileIndexChecks object.
	 */
	private class CheckResults implements ICheckResults {

		public CheckResults() {
		}

		public Collection getAllCheckedIndexes() {
			return mapIndexableResults.keySet();
		}

		public int getAllCheckedIndexesCount() {
			return mapIndexableResults.size();
		}

		public IIndexCheckResult getCheckResult(ICheckedIndex checkedIndex) {
			return (IIndexCheckResult) mapIndexableResults.get(checkedIndex);
		}

		/**
		 * Filters the checked indexes by kind in insertion order; the list capacity is sized to
		 * all results because the number that match is not known in advance.
		 */
		public List getCheckedIndexes(IIndexKind indexKind) {
			ArrayList list = new ArrayList(mapIndexableResults.size());
			for (Iterator it = mapIndexableResults.keySet().iterator(); it.hasNext();) {
				ICheckedIndex checkedIndex = (ICheckedIndex) it.next();
				if (checkedIndex.getIndexKind().equals(indexKind))
					list.add(checkedIndex);
			}
			return list;
		}
	}

	/**
	 * Runs a full check for the given index kinds. It creates a file access suited to the
	 * repository type and a backup area rooted at that access's root directory. It then calls the
	 * private checkIndex for each logical index that the filter admits and logs a summary only at
	 * the top level. The file access is released in the finally block, so cached downloads and the
	 * session are freed even when a check throws.
	 */
	public ICheckResults checkIndex(ICheckResultCollectorFactory resultCollectorFactory,
			IRepositoryIndexes repoIndexes, CheckIndexOptions aoptions, int alevel, Collection indexKinds,
			CheckIndexesFilter checkIndexes, IProgressMonitor monitor) {
		this.options = aoptions;
		
		SubMonitor sm = SubMonitor.convert(monitor);
		IFileAccess fileAccess = createFileAccess(repoIndexes.getRepository(), monitor);
		final Logger repairLog = log;
		// The backup area keeps the relative directory structure of the files under the access's
		// root directory, which for a remote repository is the unique temp dir that holds the
		// downloaded files.
		final BackupDirectoryFilesKeepStructure backupArea = new BackupDirectoryFilesKeepStructure(repairLog, fileAccess.getRootDirectory(), fileAccess.getBackupParentDirectory());
		IRepositoryRepairArea repoRepairArea = new IRepositoryRepairArea() {
			public BackupDirectoryFilesKeepStructure getBackupArea() {
				return backupArea;
			}
			public Logger getRepairLog() {
				return repairLog;
			}
		};
		
		// The same context, and so the same file access cache and backup area, is shared by every
		// index checked in this run.
		CheckRepositoryContext checkContext = new CheckRepositoryContext(this, fileAccess, repoIndexes, resultCollectorFactory, repoRepairArea);
		try {
			onIndexable(checkContext, indexKinds, checkIndexes, new IIndexableCallback() {
				public void doIndex(CheckRepositoryContext acheckContext, ILogicalIndexInfo indexableGroup, CheckIndexFilter indexFilter, SubMonitor amonitor) {
					checkIndex(acheckContext, indexableGroup, indexFilter, amonitor);
				}

				public void doneByKind(CheckRepositoryContext acheckContext, ILogicalIndexOfKind indexable) {
				}
			
			}, sm);
			
			// The results are wrapped only after all indexes have been visited, though the view
			// would also see later additions.
			ICheckResults results = new CheckResults();
			
			if( alevel <= 0) {
				logRepositoryCheckResults(repoIndexes.getRepository(), indexKinds, results, aoptions, alevel);
			}
			
			return results;
		} finally {
			// Releasing clears the per-path download cache and closes the download session; for a
			// remote repository it also deletes the downloaded temp files.
			fileAccess.release(monitor);
		}
	}

	/**
	 * Sums the file counts of every checked index; indexes whose result has no counts, such as
	 * those whose index could not be fetched, are skipped rather than counted as zero.
	 */
	public static FileCheckCounts getTotalCounts(ICheckResults results) {
		FileCheckCounts totals = new FileCheckCounts(0);
		
		Collection checkedIndexes = results.getAllCheckedIndexes();
		for (Iterator it = checkedIndexes.iterator(); it.hasNext();) {
			ICheckedIndex checkedIndex = (ICheckedIndex) it.next();
			IIndexCheckResult result = results.getCheckResult(checkedIndex);
			ICheckCounts counts = result.getCounts();
			if( counts == null)
				continue;
			totals.addFileCounts(counts);
		}
		
		return totals;
	}

	/**
	 * Adds one child status per index kind; the result is true if any kind contributed, and the
	 * non-short-circuit or ensures every kind is still visited after the first one returns true.
	 */
	public static boolean addResults(CicMultiStatus ms, Collection indexKinds, CheckIndexOptions options, ICheckResults results) {
		boolean hasResults = false;
		for (Iterator it = indexKinds.iterator(); it.hasNext();) {
			IIndexKind indexKind = (IIndexKind) it.next();
			
			hasResults |= addResults(ms, indexKind, options, results);
		}
		
		return hasResults;
	}
	
	private static String getIndexKindForMessage(IIndexKind indexKind) {
		if( indexKind.equals(IRepositoryCheckIndexes.INDEX_METADATA_TOC)) {
			return Messages.FileIndexChecks_indexKindMetadataToc;
		}
		if( indexKind.equals(IRepositoryCheckIndexes.INDEX_ARTIFACT_INTERNAL_TOC) ) {
			return Messages.FileIndexChecks_indexKindAtocInternal;
		}
		if( indexKind.equals(IRepositoryCheckIndexes.INDEX_ARTIFACT_TOC) ) {
			return Messages.FileIndexChecks_indexKindAtoc;
		}

		assert(false);
		return "unknown index";
	}

	/**
	 * Builds a multistatus for one index kind, adding each index's fetch failure and a single
	 * summary of the summed counts. The kind's status is added to ms only when there was a fetch
	 * failure or at least one index with counts, so kinds with nothing to report leave ms
	 * unchanged.
	 */
	public static boolean addResults(CicMultiStatus ms, IIndexKind indexKind, CheckIndexOptions options, ICheckResults results) {
		CicMultiStatus msForKind = Statuses.ST.createMultiStatus(NLS.bind(Messages.FileIndexChecks_ResultsFor, getIndexKindForMessage(indexKind)));
		FileCheckCounts totals = new FileCheckCounts(0);
		
		boolean hasResults = false;
		boolean hasTotals = false;
		Collection checkedIndexes = results.getCheckedIndexes(indexKind);
		for (Iterator it = checkedIndexes.iterator(); it.hasNext();) {
			ICheckedIndex checkedIndex = (ICheckedIndex) it.next();
			IIndexCheckResult result = results.getCheckResult(checkedIndex);
			
			// A failed fetch of the index itself is reported even when the index produced no
			// counts, which the following null check would otherwise skip.
			if( ! result.getFetchIndexStatus().isOK()) {
				msForKind.add(result.getFetchIndexStatus());
				hasResults = true;
			}
			
			ICheckCounts counts = result.getCounts();
			if( counts == null)
				continue;
			
			totals.addFileCounts(counts);

			hasResults = true;
			hasTotals = true;
		}

		// The summary is added only when at least one index had counts, so a kind with fetch
		// failures alone gets no all-zero totals line.
		if( hasTotals) {
			totals.addSummaryStatus(msForKind);
		}
		
		if( hasResults) {
			ms.add(msForKind);
		}
		
		return hasResults;
	}
	
	/**
	 * Logs at the top level only. A result containing a warning or error is logged as a status so
	 * its severity is kept; otherwise it is written as a note.
	 */
	public static void logRepositoryCheckResults(IRepository repo, Collection indexKinds, ICheckResults results, CheckIndexOptions options, int level) {
		if( level <= 0) {
			
			CicMultiStatus ms = Statuses.ST.createMultiStatus(NLS.bind(Messages.FileIndexChecks_CheckingRepositoryIndexesForConsistentcy, 
				repo.getLocation()));
			
			if( addResults(ms, indexKinds, options, results)) {
				if(ms.matches(IStatus.WARNING | IStatus.ERROR)) {
					log.status(ms);
				} else {
					log.note("{0}", ms);
				}
			}
		}
	}
	
	/**
	 * Base class for the check and repair of one logical index. checkAndRepairLogicalIndex first
	 * runs checkLogicalIndex, which reports every finding to the context's result collector, and
	 * then repair reads those findings back to rebuild the index. Subclasses choose which paths
	 * belong to the index, how to back it up and how to create the rebuild object.
	 * notRepairedCount is reset at the start of each repairLogicalIndex call.
	 */
	public static abstract class AbstractCheckIndexOperation implements ICheckLogicalIndexOperation {
		protected CheckIndexContext context;
		protected CheckIndexOptions options;
	
		/**
		 * The number of entries that could not be repaired due to prior errors.
		 */
		private int notRepairedCount;
	
		public AbstractCheckIndexOperation(CheckIndexContext context, CheckIndexOptions options) {
			this.context = context;
			this.options = options;
		}
	
		public IRepositoryRepairArea getRepoRepairArea() {
			return context.getRepoRepairArea();
		}
	
		/**
		 * Resolves the index's relative path under the backup area's backed-up directory, which is
		 * the file that backupTargetFileBeforeRepair copies and then deletes before a rebuild.
		 */
		protected File getTargetFile() {
			BackupDirectoryFilesKeepStructure backupArea = context.getRepoRepairArea().getBackupArea();
			File indexFile = new File(backupArea.getBackedUpDir(), getLogicalIndexInfo().getLogicalIndexRelPath().toString());
			return indexFile;
		}
	
		protected ICicLocation getSourceRepoLocation() {
			ICicLocation sourceLocation = context.getRepoIndexes().getRepository().getLocation();
			return sourceLocation;
		}
	
		protected ICicLocation getSourceIndexLocation() {
			ICicLocation sourceIndexLocation = context.getRepoIndexes().getRepository().getLocation().append(getLogicalIndexInfo().getLogicalIndexRelPath().toString() );
			return sourceIndexLocation;
		}
	
		protected IDownloadSession getSession() {
			return getFileAccess().getSession();
		}
	
		public IFileAccess getFileAccess() {
			return context.getFileAccess();
		}
	
		public ILogicalIndexInfo getLogicalIndexInfo() {
			return context.getLogicalIndexInfo();
		}
	
		public IPath getIndexRelPath() {
			return context.getLogicalIndexInfo().getLogicalIndexRelPath();
		}
		
		/**
		 * Returns null until the index root file has gone through safeDownload on this file
		 * access, for example through downloadLogicalIndexRootFile.
		 */
		public File getIndexRootFile() {
			return getFileAccess().getSafeFile(getIndexRelPath());
		}
	
		public IRepositoryIndexes getRepoIndexes() {
			return context.getRepoIndexes();
		}
	
		public ICheckResultCollector getResultCollector() {
			return context.getResultCollector();
		}
	
		public CheckIndexOptions getOptions() {
			return options;
		}
	
		protected Logger getRepairLog() {
			return context.getRepoRepairArea().getRepairLog();
		}
	
		/**
		 * Tests the severity bits against a mask; for example a WARNING severity of 2 against
		 * WARNING or ERROR, mask 6, gives 2 and 6 equal to 2, which is non-zero, so it matches.
		 */
		protected static boolean matchesSeverity(int severity, int severityFlags) {
			if((severity & severityFlags) != 0)
				return true;
			return false;
		}
		
		/**
		 * Fetches the index file with keepFile true and no expected digests, so the file stays
		 * available afterwards through getIndexRootFile.
		 */
		protected IStatus downloadLogicalIndexRootFile(IProgressMonitor monitor) {
			IContentInfo contentInfo = ContentInfo.EMPTY_CONTENT_INFO;
			IPath relPath = getIndexRelPath();
			boolean keepFile = true;
			IDownloadedFile dlFile = getFileAccess().safeDownload(relPath, contentInfo, keepFile, monitor);
			return dlFile.getStatus();
		}
	
		/**
		 * Splits the work 7 to 3 between checking and repairing. A repair is attempted whenever
		 * the collected result is at a warning, error or cancel level, and the status returned is
		 * read again afterwards so that it reflects anything the repair changed.
		 */
		public IStatus checkAndRepairLogicalIndex(ILogicalIndex index, IProgressMonitor monitor) {
			SubMonitor sm = SubMonitor.convert(monitor, 10);
	
			checkLogicalIndex(index, sm.newChild(7));
			if (sm.isCanceled())
				return Status.CANCEL_STATUS;
	
			ICheckResultCollector resultCollector = context.getResultCollector();
			IStatus resultStatus = resultCollector.getResult().getMostSevereStatus();
			if (resultStatus.matches(IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL)) {
				// Since we cannot tell what data resolved the warning status,
				// safer to repair the file.
				repair(index, sm.newChild(3));
			}
	
			return resultCollector.getResult().getMostSevereStatus();
		}
	
		/**
		 * Nothing is written unless repair mode is on, and the rebuild runs only after the backup
		 * succeeded, so an index that could not be backed up is never overwritten; the remaining
		 * work is cleared in every case.
		 */
		protected void repair(ILogicalIndex index, IProgressMonitor monitor) {
			SubMonitor sm = SubMonitor.convert(monitor, 4);
	
			if (options.repairMode.val()) {
				IStatus backupStatus = backupBeforeRepair(index, sm.newChild(1));
				if (backupStatus.isOK()) {
					ILogicalIndexRebuild update = createUpdate(index);
					repairLogicalIndex(update, sm.newChild(3));
				}
			}
	
			sm.setWorkRemaining(0);
		}
	
		protected abstract boolean isIndexableHere(IPath relPath);
	
		/**
		 * By default no extra files are enumerated, so only index entries and filter entries are
		 * checked unless a subclass overrides this.
		 */
		protected IStatus addEnumerableFiles(Collection list, IProgressMonitor monitor) {
			return Status.OK_STATUS;
		}
		
		/**
		 * Gathers the paths to check and checks each one, either against its index entry or as a
		 * path without one. A filter, when present, replaces the options as the source of the
		 * expand flags. When enumeration fails with an error, the check either stops or continues
		 * with the paths gathered so far, depending on failIfCannotEnumerateFiles.
		 */
		public void checkLogicalIndex(ILogicalIndex index, IProgressMonitor monitor) {
			ICicLocation root = getRepoIndexes().getRepository().getLocation();
			ICicLocation indexFileLocation = root.append(getIndexRelPath().toString());
			ExpandParameter expandParams = options;
	
			CheckIndexFilter filter = context.getCheckIndexFilter();
	
			// A linked set removes duplicates while keeping the order in which paths were added:
			// index paths first, then enumerated files, then filter entries.
			Collection allEntries = new LinkedHashSet();
	
			if (filter != null)
				expandParams = filter;
	
			if (expandParams.addIndexEntries.val()) {
				allEntries.addAll(index.getAllIndexPaths());
			}
	
			if (expandParams.addEnumerableFiles.val()) {
				IStatus status = addEnumerableFiles(allEntries, monitor);
				if (status.matches(IStatus.CANCEL)) {
					return;
				} else if (status.matches(IStatus.ERROR)) {
					context.getResultCollector().onFailedToEnumerateFiles(status);
					if (expandParams.failIfCannotEnumerateFiles.val()) {
						return;
					}
				} else if (!status.isOK()) {
					log.status(status);
				}
			}
	
			if (filter != null) {
				allEntries.addAll(filter.getIndexEntries());
			}
	
			// The work and the collector's capacity are both sized only after every source has
			// been added, one unit per distinct path.
			SubMonitor sm2 = SubMonitor.convert(monitor, allEntries.size());
			context.getResultCollector().setCapacity(allEntries.size());
			try {
				for (Iterator it1 = allEntries.iterator(); it1.hasNext();) {
					if (monitor != null && monitor.isCanceled()) {
						monitor.done();
						return;
					}
					IPath relPath = (IPath) it1.next();
					IIndexEntry indexEntry = index.getIndexEntry(relPath);
					// Paths with an entry get the full entry checks; any other path, found only by
					// enumeration or the filter, is checked as a file that may lack an entry.
					if (indexEntry != null) {
						checkIndexEntry(root, indexFileLocation, indexEntry, sm2.newChild(1));
						continue;
					}
					checkPathNoIndexEntry(root, indexFileLocation, relPath, sm2.newChild(1));
				}
			} finally {
				if (monitor != null)
					monitor.done();
			}
		}
	
		/**
		 * Carries one checked entry into the repair methods together with the rebuild that
		 * receives the entries and the repository root, from which the entry's absolute location
		 * is derived.
		 */
		protected static class RepairEntryContext {
			private final ILogicalIndexRebuild update;
			private final ICicLocation root;
			private final IIndexEntryCheckResult indexEntryCheckResult;
	
			public RepairEntryContext(ILogicalIndexRebuild update, ICicLocation root, IIndexEntryCheckResult indexEntryCheckResult) {
				this.update = update;
				this.root = root;
				this.indexEntryCheckResult = indexEntryCheckResult;
			}
	
			public ILogicalIndexRebuild getUpdate() {
				return update;
			}
	
			public ICicLocation getRoot() {
				return root;
			}
	
			public ICicLocation getLocation() {
				ICicLocation refOriginalLocation = root.append(getRelPath().toString());
				return refOriginalLocation;
			}
	
			public IPath getRelPath() {
				return getIndexEntry().getRelPath();
			}
	
			public IIndexEntry getIndexEntry() {
				return indexEntryCheckResult.getIndexEntry();
			}
	
			public IIndexEntryCheckResult getIndexEntryCheckResult() {
				return indexEntryCheckResult;
			}
		}
	
		/**
		 * The counterpart of RepairEntryContext for a path that has no index entry; the relative
		 * path is stored directly because there is no entry to read it from.
		 */
		protected static class RepairNoEntryContext {
			private final ILogicalIndexRebuild update;
			private final ICicLocation root;
			private final IPath relPath;
			private final INoIndexEntryCheckResult noIndexEntryCheckResult;
	
			public RepairNoEntryContext(ILogicalIndexRebuild update, ICicLocation root, IPath relPath, INoIndexEntryCheckResult noIndexEntryCheckResult) {
				this.update = update;
				this.root = root;
				this.relPath = relPath;
				this.noIndexEntryCheckResult = noIndexEntryCheckResult;
			}
	
			public ILogicalIndexRebuild getUpdate() {
				return update;
			}
	
			public ICicLocation getRoot() {
				return root;
			}
	
			public ICicLocation getLocation() {
				ICicLocation refOriginalLocation = root.append(getRelPath().toString());
				return refOriginalLocation;
			}
	
			public IPath getRelPath() {
				return relPath;
			}
			
			public INoIndexEntryCheckResult getNoIndexEntryCheckResult() {
				return noIndexEntryCheckResult;
			}
		}
	
		/**
		 * Replays the check results into the rebuild, one path at a time. Checks for each entry
		 * are tried in a fixed order: a good entry is kept, then missing file, missing digest and
		 * mismatched digest are handled, so only the first failing check of an entry decides its
		 * repair. Paths without an entry are added when the file exists. Of the 10 work units, 9
		 * go to the paths and 1 to saving; a cancel returns before anything is saved.
		 */
		public IStatus repairLogicalIndex(ILogicalIndexRebuild update, IProgressMonitor monitor) {
			ICheckResultCollector resultCollector = context.getResultCollector();
			IIndexCheckResult indexCheckResult = resultCollector.getResult();
	
			SubMonitor sm0 = SubMonitor.convert(monitor, 10);
	
			ICicLocation root = getRepoIndexes().getRepository().getLocation();
	
			// Reset on each call because repairMissingDigest also increments it, and the warning
			// logged below must count only this rebuild.
			notRepairedCount = 0;
	
			Collection paths = indexCheckResult.getAllCheckedPaths();
			SubMonitor sm = sm0.newChild(9);
	
			for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
				if (sm.isCanceled())
					return Status.CANCEL_STATUS;
				IPath path = (IPath) iterator.next();
				IPathCheckResult pathCheckResult = indexCheckResult.getPathCheckResult(path);
				IIndexEntryCheckResult indexEntryCheckResult = pathCheckResult.getIndexEntryCheckResult();
				// An entry result and a no-entry result are alternatives for one path; a path with
				// no entry result is assumed to have a no-entry result.
				if (indexEntryCheckResult != null) {
					RepairEntryContext rec = new RepairEntryContext(update, root, indexEntryCheckResult);
					if (indexEntryCheckResult.isOk()) {
						keepGoodEntry(rec, sm.newChild(1));
						continue;
					}
	
					IStatus status = indexEntryCheckResult.getMissingFileStatus();
					if (!status.isOK()) {
						repairMissingFile(rec, sm.newChild(1));
						continue;
					}
	
					status = indexEntryCheckResult.getMissingDigestStatus();
					if (!status.isOK()) {
						repairMissingDigest(rec, sm.newChild(1));
						continue;
					}
	
					status = indexEntryCheckResult.getMismatchedDigestStatus();
					if (!status.isOK()) {
						repairMismatchedDigest(rec, sm.newChild(1));
						continue;
					}
	
					// Not yet handled.
					notRepairedCount++;
					sm.worked(1);
					continue;
				}
	
				INoIndexEntryCheckResult noIndexEntryCheckResult = pathCheckResult.getNoIndexEntryCheckResult();
				IStatus status = noIndexEntryCheckResult.getFileExistsNoEntryStatus();
				if (!status.isOK()) {
					RepairNoEntryContext rnec = new RepairNoEntryContext(update, root, path, noIndexEntryCheckResult);
					repairAddMissingEntry(rnec, sm.newChild(1));
					continue;
				}
	
				// A no-entry path that neither exists nor failed is left out without being
				// counted, as there is nothing to add.
				if (!noIndexEntryCheckResult.getErrorStatus().isOK()) {
					// Not yet handled.
					notRepairedCount++;
				}
			}
	
			// The warning gives the repository root and the number of issues left unrepaired; the
			// rebuild is saved regardless.
			if (notRepairedCount > 0) {
				Logger repairLog = getRepoRepairArea().getRepairLog();
				repairLog.warning(Messages.FileIndexChecks_SkippedRepairForCountIssuesDueToPriorErrors, root, notRepairedCount);
			}
	
			return saveUpdate(update, sm0.newChild(1));
		}
	
		protected abstract ILogicalIndexRebuild createUpdate(ILogicalIndex index);
	
		protected abstract IStatus backupBeforeRepair(ILogicalIndex index, IProgressMonitor monitor);
	
		/**
		 * Backs up the index file and then deletes it, in that order, so the original survives in
		 * the backup area before the rebuild writes a new file. If the backup returns null the
		 * file is left untouched and an error is returned, which makes repair skip the rebuild.
		 */
		protected IStatus backupTargetFileBeforeRepair(ILogicalIndex index, IProgressMonitor monitor) {
			SubMonitor sm = SubMonitor.convert(monitor, 1);
	
			BackupDirectoryFilesKeepStructure backupArea = context.getRepoRepairArea().getBackupArea();
			Logger repairLog = context.getRepoRepairArea().getRepairLog();
	
			File indexFile = getTargetFile();
			if (backupArea.backupFile(indexFile, sm.newChild(1)) == null) {
				IStatus status = Statuses.ERROR.get(Messages.FileIndexChecks_WillNotAttemptToRepairAsBackupFailed, indexFile);
				repairLog.status(status);
				return status;
			}
			// A file that cannot be deleted also blocks the rebuild, and the error is both logged
			// to the repair log and returned.
			if (!FileUtil.delete(indexFile)) {
				IStatus status = Statuses.ERROR.get(Messages.FileIndexChecks_WillNotAttemptToRebuildAsDeleteFailed, indexFile);
				repairLog.status(status);
				sm.setWorkRemaining(0);
				return status;
			}
	
			return Status.OK_STATUS;
		}
	
		protected IStatus saveUpdate(ILogicalIndexRebuild update, IProgressMonitor monitor) {
			return update.save(monitor);
		}
	
		/**
		 * Copies the existing entry's content info unchanged into the rebuild.
		 */
		private void keepGoodEntry(RepairEntryContext rec, IProgressMonitor monitor) {
			SubMonitor sm = SubMonitor.convert(monitor, 1);
	
			rec.getUpdate().addOrUpdateEntry(rec.getRelPath(), rec.getIndexEntry().getContentInfo());
	
			sm.done();
		}
	
		/**
		 * Only logs the removal; nothing is added to the rebuild for this path, so the only effect
		 * is the missing addOrUpdateEntry call.
		 */
		protected void repairMissingFile(RepairEntryContext rec, IProgressMonitor monitor) {
			SubMonitor sm = SubMonitor.convert(monitor, 1);
			Logger repairLog = getRepoRepairArea().getRepairLog();
	
			repairLog.note(Messages.FileIndexChecks_RemovingEntryToMissingFile, rec.getRoot(), rec.getRelPath());
			sm.done();
		}
	
		/**
		 * Adds a digest to an entry that lacks one by computing it from the file's bytes. When the
		 * check did not already confirm that the file exists, existence is tested first. Content
		 * not found is handled as a missing file, and any other failed test skips the repair and
		 * counts it as not repaired. A computation that yields no digest logs the download status
		 * and an error and adds nothing.
		 */
		protected void repairMissingDigest(RepairEntryContext rec, IProgressMonitor monitor) {
			SubMonitor sm = SubMonitor.convert(monitor, 2);
			Logger repairLog = getRepoRepairArea().getRepairLog();
	
			if (!rec.getIndexEntryCheckResult().isFileExistsVerified())
			{
				IStatus existsStatus = TransferUtils.existsStatus(rec.getLocation(), sm.newChild(1));
	
				if (existsStatus.matches(IStatus.CANCEL))
					return;
	
				if (StatusCodes.isContentNotFound(existsStatus)) {
					repairMissingFile(rec, sm.newChild(1));
					return;
				} else if (!existsStatus.isOK()) {
					repairLog.error(Messages.FileIndexChecks_FileExistanceCheckFailedSkippingRepair, rec.getRoot(), rec.getRelPath(), existsStatus);
					notRepairedCount++;
					return;
				}
			}
	
			// Whether or not the existence test ran, one unit is left for the digest computation.
			sm.setWorkRemaining(1);
			
			IDownloadedFile dlFile = computeContentInfo(rec.getRelPath(), monitor);
			
			if (dlFile.getStatus().matches(IStatus.CANCEL))
				return;
	
			IContentInfo ci = dlFile.getDownloadContentInfo(); 
			// A null content info or zero digests means the computation failed, so the entry is
			// not written with an empty digest.
			if( ci == null || ci.getAvailableDigestsCount() <= 0 ) {
				// Couldn't get a digest! Probably a bad file.
				repairLog.status(dlFile.getStatus());
				repairLog.error(Messages.FileIndexChecks_SkippingAddMissingDigestDueToError, rec.getRoot(), rec.getRelPath());
			} else {
				rec.getUpdate().addOrUpdateEntry(rec.getRelPath(), dlFile.getDownloadContentInfo());
				
				repairLog.note(Messages.FileIndexChecks_AddingMissingDigest, rec.getRoot(), rec.getRelPath());
			}
		}
	
		/**
		 * Recomputes the digests from the file and overwrites the entry with the new content info;
		 * when no digest can be computed the entry is left out of the rebuild and an error is
		 * logged with the download status.
		 */
		protected void repairMismatchedDigest(RepairEntryContext rec, IProgressMonitor monitor) {
			SubMonitor sm = SubMonitor.convert(monitor, 1);
			Logger repairLog = getRepoRepairArea().getRepairLog();
			
			IDownloadedFile dlFile = computeContentInfo(rec.getRelPath(), monitor);
			
			if (dlFile.getStatus().matches(IStatus.CANCEL))
				return;
	
			IContentInfo ci = dlFile.getDownloadContentInfo();
			if( ci == null || ci.getAvailableDigestsCount() <= 0 ) {
				// Couldn't get a digest! Probably a bad file.
				repairLog.error(Messages.FileIndexChecks_SkippingRepairBadDigestDueToError, rec.getRoot(), rec.getRelPath(), dlFile.getStatus());
			} else {
				rec.getUpdate().addOrUpdateEntry(rec.getRelPath(), ci);
	
				repairLog.note(Messages.FileIndexChecks_UpdatingMismatchedDigestChecksum, rec.getRoot(), rec.getRelPath());
			}
			
			sm.done();
		}
	
		/**
		 * Computes the content info for a file that exists but has no entry and adds it as a new
		 * entry; cancellation or a failed computation adds nothing.
		 */
		protected void repairAddMissingEntry(RepairNoEntryContext rnec, IProgressMonitor monitor) {
			SubMonitor sm = SubMonitor.convert(monitor, 1);
	
			Logger repairLog = getRepoRepairArea().getRepairLog();
	
			IDownloadedFile dlFile = computeContentInfo(rnec.getRelPath(), sm.newChild(1));
			if (dlFile.getStatus().matches(IStatus.CANCEL))
				return;
			
			IContentInfo ci = dlFile.getDownloadContentInfo();
			if( ci == null || ci.getAvailableDigestsCount() <= 0 ) {
				// Couldn't get a digest! Probably a bad file.
				repairLog.error(Messages.FileIndexChecks_SkippingAddingEntryDigestComputationFailed, rnec.getRoot(), rnec.getRelPath(), dlFile.getStatus());
			} else {
				rnec.getUpdate().addOrUpdateEntry(rnec.getRelPath(), ci);
				
				repairLog.note(Messages.FileIndexChecks_AddingIndexEntryFor, rnec.getRoot(), rnec.getRelPath());
			}
		}
		
		/**
		 * Passes an empty expected content info, so nothing is compared and only fresh digests are
		 * produced, and keepFile false so a remote copy is removed after hashing.
		 */
		protected IDownloadedFile computeContentInfo(IPath relPath, IProgressMonitor monitor) {
			boolean keepFile = false;
			IDownloadedFile dlFile = getFileAccess().safeDownload(relPath, ContentInfo.EMPTY_CONTENT_INFO, keepFile, monitor);
			return dlFile;
		}
	
		/**
		 * Sorts a path without an entry into one of three outcomes. An existing file gets a
		 * warning for the missing entry. A file not found gets an info status, since neither the
		 * file nor the entry is there. Any other failure of the existence test is reported as a
		 * file error. Returns whether the file exists.
		 */
		private boolean checkPathNoEntry(ICicLocation indexFileLocation, IPath relPath, IProgressMonitor monitor) {
			ICheckResultCollector resultCollector = context.getResultCollector();
			ICicLocation location = getRepoIndexes().getRepository().getLocation().append(relPath.toString());
			IStatus existsStatus = TransferUtils.existsStatus(location, monitor);
			if (!existsStatus.isOK()) {
				if (StatusCodes.isContentNotFound(existsStatus)) {
					IStatus status = Statuses.INFO.get(Messages.FileIndexChecks_SpecifiedFileNeitherExistsNorHasAnIndexEntry, indexFileLocation, relPath);
					resultCollector.onFileDoesNotExistNoEntry(relPath, status);
				} else {
					resultCollector.onFileError(relPath, existsStatus);
				}
			} else {
				String msg = NLS.bind(Messages.FileIndexChecks_MissingEntryFor, indexFileLocation, relPath);
				IStatus status = Statuses.WARNING.get(msg);
				resultCollector.onFileExistNoEntry(relPath, status);
			}
			
			return existsStatus.isOK();
		}
		
		/**
		 * Paths that isIndexableHere rejects are logged at debug level and not reported to the
		 * collector at all.
		 */
		public void checkPathNoIndexEntry(ICicLocation root, ICicLocation indexFileLocation, IPath relPath, IProgressMonitor monitor) {
			if (!isIndexableHere(relPath)) {
				log.debug("{0}: is not an index for {1}. Skipping file.", indexFileLocation, relPath); //$NON-NLS-1$
				return;
			}
	
			checkPathNoEntry(indexFileLocation, relPath, monitor);
		}
	
		/**
		 * Checks one entry in up to three stages. An entry without digests gets a warning plus the
		 * shallow existence and size check only. When digest verification is off, a passing
		 * shallow check counts as success. Otherwise existence and size are checked with force,
		 * and the digests are verified as well. Success is reported only when every stage that ran
		 * passed, and a CoreException from the size query becomes an entry error.
		 */
		protected void checkIndexEntry(ICicLocation root, ICicLocation indexFileLocation, IIndexEntry indexEntry, SubMonitor monitor) {
			ICheckResultCollector resultCollector = context.getResultCollector();
	
			IPath indexedFileRelToRootPath = indexEntry.getRelPath();
			ICicLocation refOriginalFile = root.append(indexedFileRelToRootPath.toString());
	
			Object logIndexedFile = indexEntry.getRelPath();
	
			boolean keepFile = options.repairMode.val();
	
			try {
	
				// A missing or empty content info also counts as having no digests, see
				// hasNoDigests.
				if (hasNoDigests(indexEntry.getContentInfo())) {
					String msg = NLS.bind(Messages.FileIndexChecks_MissingDigestFor, indexFileLocation, logIndexedFile);
					IStatus status = Statuses.WARNING.get(msg);
					resultCollector.onEntryDigestMissing(indexEntry, status);
	
					// Still try some shallow verification
					checkExistsAndDownloadSize(resultCollector, indexEntry, refOriginalFile, indexFileLocation, logIndexedFile, keepFile, monitor);
	
					return;
				}
	
				// The vast majority of the cost of doing a check is downloading
				// the files since we need to calculate the checksums of all
				// their bytes.
				resultCollector.onEntryDigestExists(indexEntry);
	
				// The existing digest is reported first and trusted here without fetching the
				// file, which avoids the full download.
				if (!getOptions().verifyDigestValue.val()) {
					log.debug(Messages.FileIndexChecks_AssumingAvailableDigestIsValid, indexFileLocation, logIndexedFile);
	
					if (checkExistsAndDownloadSize(resultCollector, indexEntry, refOriginalFile, indexFileLocation, logIndexedFile, keepFile, monitor)) {
						resultCollector.onEntryCheckSucceeded(indexEntry);
					}
					return;
				}
	
				// else fall through
	
				// The digest check is the most expensive test. Checking the
				// download size first is cheap and catches cases where the file
				// in the repository is clearly the wrong one.
				boolean forceCheckExists = true; // Note, we don't care what
													// the status is yet.
				boolean checksAllPassed = checkExistsAndDownloadSize(resultCollector, indexEntry, refOriginalFile, indexFileLocation, logIndexedFile, forceCheckExists,
						true, // keep the fetched file
						monitor);
				// The non-short-circuit and runs the digest check even when the size check failed,
				// so both outcomes are reported; for example a size mismatch (false) with matching
				// digests (true) still gives false.
				checksAllPassed &= checkContentInfo(resultCollector, indexFileLocation, indexEntry, keepFile, monitor);
	
				if (checksAllPassed)
					resultCollector.onEntryCheckSucceeded(indexEntry);
			} catch (CoreException e) {
				resultCollector.onEntryError(indexEntry, e.getStatus());
			}
		}
	
		/**
		 * Runs after a size mismatch, validating the download against a content info that is built
		 * only from the entry's digests through setDigests instead of the full entry. A status
		 * with code 26 from the common core plugin is reported as a digest mismatch, and any other
		 * error as an entry error. Cancellation reports nothing.
		 */
		private void checkDigestsWithoutSize(ICheckResultCollector resultCollector, ICicLocation indexFileLocation, IIndexEntry indexEntry, boolean keepFile, SubMonitor monitor) {
			SimpleContentInfo simpleContentInfo = new SimpleContentInfo();
			simpleContentInfo.setDigests(indexEntry.getContentInfo());
	
			IStatus safeStatus = safeDownloadWithContentInfo(indexFileLocation, indexEntry.getRelPath(), simpleContentInfo, keepFile, monitor);
	
			if (safeStatus.matches(IStatus.CANCEL)) {
				return;
			}
	
			if (safeStatus.matches(IStatus.ERROR)) {
				// Chances are that a digest check failing is more severe than
				// the reported file doesn't exist or is the wrong version than
				// the file doesn't exist at all.
	
				if (MultiStatusUtil.hasStatus(safeStatus, ComIbmCicCommonCorePlugin.getPluginId(), 26)) {
					resultCollector.onEntryDigestMismatch(indexEntry, safeStatus);
				} else
					resultCollector.onEntryError(indexEntry, safeStatus);
				return;
			}
	
			resultCollector.onEntryDigestVerified(indexEntry);
		}
	
		/**
		 * 
		 * @return whether all the checks were performed and passed.
		 */
		private boolean checkContentInfo(ICheckResultCollector resultCollector, ICicLocation indexFileLocation, IIndexEntry indexEntry, boolean keepFile, SubMonitor monitor) {
			// Validates the download against the entry's full content info and returns true only
			// when no error was found; a cancel returns false without reporting anything.
			boolean checkPassed = false;
	
			IStatus safeStatus = safeDownloadWithContentInfo(indexFileLocation, indexEntry.getRelPath(), indexEntry.getContentInfo(), keepFile, monitor);
	
			if (safeStatus.matches(IStatus.CANCEL)) {
				return checkPassed;
			}
	
			if (safeStatus.matches(IStatus.ERROR)) {
				if (MultiStatusUtil.hasStatus(safeStatus, ComIbmCicCommonCorePlugin.getPluginId(), 26)) {
					resultCollector.onEntryDigestMismatch(indexEntry, safeStatus);
				} else
					resultCollector.onEntryError(indexEntry, safeStatus);
			} else {
				resultCollector.onEntryDigestVerified(indexEntry);
				checkPassed = true;
			}
			
			return checkPassed;
		}
	
		/**
		 * Like safeDownloadContentInfoOptional, but requires a reference with digests.
		 * @param refContentInfo must have at least one digest
		 */
		protected IStatus safeDownloadWithContentInfo(ICicLocation indexFileLocation, IPath relPath, IContentInfo refContentInfo, boolean keepFile, IProgressMonitor monitor) {
			assert (refContentInfo.getAvailableDigestsCount() > 0);
			return safeDownloadContentInfoOptional(indexFileLocation, relPath, refContentInfo, keepFile, monitor);
		}
	
		/**
		 * Downloads the file and validates it against the reference content info.
		 * 
		 * @param indexFileLocation
		 * @param relPath
		 * @param refContentInfo
		 * @param keepFile
		 * @param monitor
		 * @return the download status, or a multistatus describing the failure
		 */
		protected IStatus safeDownloadContentInfoOptional(ICicLocation indexFileLocation, IPath relPath, IContentInfo refContentInfo, boolean keepFile, IProgressMonitor monitor) {
			// Downloads through the file access and validates the result against the reference
			// content info with missing digests not allowed. A download error, a code 26 error
			// from the common core plugin and any other validation error are each wrapped in their
			// own multistatus with a message naming the index and the path. On success the plain
			// download status is returned, which may still carry a warning.
			IDownloadedFile dlFile = getFileAccess().safeDownload(relPath, refContentInfo, keepFile, monitor);
	
			IStatus dlStatus = dlFile.getStatus();
			if (dlStatus.matches(IStatus.CANCEL)) {
				return dlStatus;
			}
	
			if (dlStatus.matches(IStatus.ERROR)) {
				String msg = NLS.bind(Messages.FileIndexChecks_FailedToConsistentlyDownload, indexFileLocation, relPath);
				CicMultiStatus ms = Statuses.ST.createMultiStatus(msg);
				ms.add(dlStatus);
				return ms;
			}
	
			IContentInfo safeContentInfo = dlFile.getDownloadContentInfo();
	
			// With missing digests not allowed, a reference digest that the download lacks is
			// reported by validate rather than passed over.
			boolean okForMissingDigests = false;
			IStatus validStatus = ContentInfoUtil.validate(okForMissingDigests, refContentInfo, safeContentInfo, null);
			// The code 26 error is checked before the general error test so that it gets the
			// mismatched-digest message instead of the generic validation message.
			if (MultiStatusUtil.hasStatus(validStatus, IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), 26)) {
				String msg = NLS.bind(Messages.FileIndexChecks_MismatchedDigestFor, indexFileLocation, relPath);
				CicMultiStatus ms = Statuses.ST.createMultiStatus(msg);
				ms.add(validStatus);
				return ms;
			}
			if (validStatus.matches(IStatus.ERROR)) {
				String msg = NLS.bind(Messages.FileIndexChecks_ValidationFailedFor, indexFileLocation, relPath);
				CicMultiStatus ms = Statuses.ST.createMultiStatus(msg);
				ms.add(validStatus);
				return ms;
			}
	
			return dlStatus;
		}
	
		/**
		 * Checks existence only when the verifyFileExists option asks for it.
		 */
		private boolean checkExistsAndDownloadSize(ICheckResultCollector resultCollector, IIndexEntry indexEntry, ICicLocation refOriginalLocation, ICicLocation indexFileLocation, Object logIndexedFile,
				boolean keepFile, SubMonitor monitor) throws CoreException {
			boolean force = false; // use options to determine
			boolean exists = checkExistsAndDownloadSize(resultCollector, indexEntry, refOriginalLocation, indexFileLocation, logIndexedFile, force, keepFile, monitor);
			return exists;
		}
	
		/**
		 * @return whether all of the performed checks passed. 
		 */
		private boolean checkExistsAndDownloadSize(ICheckResultCollector resultCollector, IIndexEntry indexEntry, ICicLocation refOriginalLocation, ICicLocation indexFileLocation,
				Object logIndexedFile, boolean force, boolean keepFile, SubMonitor monitor) throws CoreException {
			// Returns true when the existence check is skipped, when it passes and the size check
			// is off, or when the sizes match. A missing file, a missing expected size or a
			// mismatched size returns false. Long.MIN_VALUE as the expected download size marks an
			// entry without a size, which is reported as a warning instead of being compared.
			boolean returnCheckPerformedAllPassed = false;
			IContentInfo contentInfo;
	
			if (force || getOptions().verifyFileExists.val()) {
	
				IPath relPath = indexEntry.getRelPath();
				try {
					Long actualSize = getFileAccess().checkExistsAndQuerySize(relPath, keepFile, monitor);
					resultCollector.onEntryFileExists(indexEntry);
	
					if (getOptions().verifyDownloadSize.val()) {
						contentInfo = indexEntry.getContentInfo();
						long expectedSize = contentInfo.getSizeInfo().getDownloadSize();
						if (expectedSize == Long.MIN_VALUE) {
							IStatus status = Statuses.WARNING.get(Messages.FileIndexChecks_MissingDownloadSize, new Object[] { indexFileLocation, logIndexedFile });
							resultCollector.onEntryDownloadSizeMissing(indexEntry, status);
						} else if (expectedSize != actualSize) {
							IStatus status = Statuses.WARNING.get(Messages.FileIndexChecks_MismatchedDownloadSize, indexFileLocation, logIndexedFile, expectedSize, actualSize);
							resultCollector.onEntryDownloadSizeMismatch(indexEntry, status);
	
							// A size mismatch does not stop the check; the digests are still
							// verified, and their result is reported separately, though this
							// method still returns false.
							checkDigestsWithoutSize(resultCollector, indexFileLocation, indexEntry, keepFile, monitor);
	
						} else {
							resultCollector.onEntryDownloadSizeMatches(indexEntry);
							
							returnCheckPerformedAllPassed = true;
						}
					} else {
						returnCheckPerformedAllPassed = true;
					}
				} catch (FileNotFoundException e) {
	
					String msg = NLS.bind(Messages.FileIndexChecks_MissingFile, indexFileLocation, logIndexedFile);
					IStatus status = Statuses.WARNING.get(msg);
					resultCollector.onEntryFileMissing(indexEntry, status);
	
				}
			} else {
				// Not performing this check is akin to passing.
				returnCheckPerformedAllPassed = true;
			}
	
			return returnCheckPerformedAllPassed;
		}
	
		/**
		 * Null content info and a zero digest count are treated alike.
		 */
		private static boolean hasNoDigests(IContentInfo contentInfo) {
			if (contentInfo == null || contentInfo.getAvailableDigestsCount() == 0)
				return true;
			return false;
		}
	}

	/**
	 * Base class for a rebuilt index: subclasses collect the entries and write them in doSave,
	 * while save turns the outcome into a status and a repair log message. repairedLocation is the
	 * index being repaired and targetFile is where the rebuilt file is written.
	 */
	public static abstract class AbstractIndexRebuild implements ILogicalIndexRebuild {
		protected Logger repairLog;
		protected IDownloadSession session;
		protected File targetFile;
		protected ICicLocation repairedLocation;
	
		public AbstractIndexRebuild(Logger repairLog, IDownloadSession downloadSession,
		File targetFile, ICicLocation repairedLocation) {
			this.repairLog = repairLog;
			this.session = downloadSession;
			this.targetFile = targetFile;
			this.repairedLocation = repairedLocation;
		}
	
		protected abstract int getEntriesCount();
	
		/**
		 * Writes the rebuilt index and logs the result. When the target file is not the repaired
		 * location, the message names both. A write failure returns and logs an error status and
		 * does not throw.
		 */
		public IStatus save(IProgressMonitor monitor) {
			SubMonitor sm = SubMonitor.convert(monitor, 1);
			String msg;
			try {
				doSave(sm.newChild(1));
			} catch (IOException e) {
				if (!isSame(repairedLocation, targetFile))
					msg = NLS.bind(Messages.FileIndexChecks_FailedToWriteRepairedIndexDifferentLocation, repairedLocation, targetFile, e);
				else
					msg = NLS.bind(Messages.FileIndexChecks_FailedToWriteRepairedIndex, targetFile, e);
	
				IStatus status = Statuses.ERROR.get(msg);
				repairLog.status(status);
				return status;
			}
			if (!isSame(repairedLocation, targetFile))
				msg = NLS.bind(Messages.FileIndexChecks_SavedRepairedIndexDifferentLocation, repairedLocation, targetFile, getEntriesCount());
			else
				msg = NLS.bind(Messages.FileIndexChecks_SavedRepairedIndex, targetFile, getEntriesCount());
	
			repairLog.info(msg);
	
			return Status.OK_STATUS;
		}
	
		/**
		 * Any exception from converting the location to a file, for example a location that is not
		 * local, counts as not the same.
		 */
		private boolean isSame(ICicLocation location, File file) {
			try {
				File lfile = location.toFile();
				return lfile.equals(file);
			} catch (Exception e) {
				return false;
			}
		}
	
		protected abstract void doSave(IProgressMonitor monitor) throws IOException;
	}

	/**
	 * Identifies a checked index by index kind, relative path and repository root, so two infos
	 * for the same index in the same repository map to one result.
	 */
	static class ResultMapKey implements ICheckedIndex {
		private final ILogicalIndexInfo indexInfo;
	
		private final ICicLocation rootLocation;
	
		public ResultMapKey(ICicLocation rootLocation, ILogicalIndexInfo indexInfo) {
			this.rootLocation = rootLocation;
			this.indexInfo = indexInfo;
		}
	
		public ILogicalIndexInfo getIndexInfo() {
			return indexInfo;
		}
	
		public ICicLocation getRootLocation() {
			return rootLocation;
		}
	
		/**
		 * Combines kind, path and root with a factor of 7, using the same three values as equals;
		 * with hashes 1, 2 and 3 it gives (1 * 7 + 2) * 7 + 3 = 66.
		 */
		public int hashCode() {
			return ((getIndexKind().hashCode() * 7 + getRelPath().hashCode()) * 7 + rootLocation.hashCode());
		}
	
		public boolean equals(Object o) {
			if (o == this)
				return true;
	
			if (!(o instanceof ResultMapKey))
				return false;
	
			ResultMapKey rhs = (ResultMapKey) o;
			if (rhs.getIndexKind().equals(getIndexKind()) && rhs.getRelPath().equals(getRelPath()) && rhs.rootLocation.equals(rootLocation))
				return true;
	
			return false;
		}
	
		public IIndexKind getIndexKind() {
			return indexInfo.getIndexableByKind().getIndexKind();
		}
	
		public ICicLocation getLocation() {
			return rootLocation.append(getRelPath().toString());
		}
	
		public IPath getRelPath() {
			return indexInfo.getLogicalIndexRelPath();
		}
	
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(indexInfo.getLogicalIndexRelPath());
			sb.append(" at "); //$NON-NLS-1$
			sb.append(rootLocation);
			return sb.toString();
		}
	}

	/**
	 * Checks one logical index with a new result collector and stores its result under a
	 * ResultMapKey. A null operation, a cancelled check and an index whose content was not found
	 * store nothing, so these indexes are missing from the results instead of being reported as
	 * failed.
	 */
	private void checkIndex(CheckRepositoryContext context, ILogicalIndexInfo logicalIndexInfo, CheckIndexFilter indexFilter, SubMonitor monitor) {
		ResultMapKey resultKey = new ResultMapKey(context.getRepoIndexes().getRepository().getLocation(), logicalIndexInfo);
		ICheckResultCollector resultCollector = context.getResultCollectorFactory().createCheckResultCollector(resultKey);
		CheckIndexContext checkIndexContext = new CheckIndexContext(context.getFileAccess(), context.getRepoRepairArea(), context.getRepoIndexes(), logicalIndexInfo, indexFilter, resultCollector);
	
		ICheckLogicalIndexOperation op = logicalIndexInfo.getIndexableByKind().bindCheckOperation(checkIndexContext, getOptions());
	
		if( op == null) {
			// Not meant to handle this repo.
			return;
		}
		
		IStatus status = op.check(resultCollector, monitor);
	
		if (status.matches(IStatus.CANCEL)) {
			return;
		}
	
		if (StatusCodes.isContentNotFound(status)) {
			return;
		}
	
		mapIndexableResults.put(resultKey, resultCollector.getResult());
	}

	/**
	 * Visits the requested kinds in a fixed order, metadata index first, then the internal
	 * artifact index, then the artifact index, whatever the order of the collection.
	 */
	private void onIndexable(CheckRepositoryContext checkContext,
			Collection indexKinds,
			CheckIndexesFilter checkIndexes, IIndexableCallback cb,
			SubMonitor monitor) {
		if( indexKinds.contains(IRepositoryCheckIndexes.INDEX_METADATA_TOC)) { 
			ILogicalIndexOfKind indexable = checkContext.getRepoIndexes().getMetadataIndexable();
			onIndexableFiles(checkContext, indexable, checkIndexes, cb, monitor);
		}
		if( indexKinds.contains(IRepositoryCheckIndexes.INDEX_ARTIFACT_INTERNAL_TOC) ) {
			ILogicalIndexOfKind indexable = checkContext.getRepoIndexes().getAtocInternalRefs();
			onIndexableFiles(checkContext, indexable, checkIndexes, cb, monitor);
		}
		if( indexKinds.contains(IRepositoryCheckIndexes.INDEX_ARTIFACT_TOC) ) {
			ILogicalIndexOfKind indexable = checkContext.getRepoIndexes().getArtifactsIndexable();
			onIndexableFiles(checkContext, indexable, checkIndexes, cb, monitor);
		}
	}

	/**
	 * Calls doIndex for each logical index of one kind, giving each one unit of work. With a
	 * filter set, only indexes whose absolute location the filter lists are visited, and each
	 * visited one receives its own filter; the others still use up their unit. doneByKind runs
	 * once, after all indexes of the kind.
	 */
	private void onIndexableFiles(CheckRepositoryContext checkContext, ILogicalIndexOfKind indexable, CheckIndexesFilter checkIndexes, IIndexableCallback cb, SubMonitor monitor) {
		ILogicalIndexInfo[] indexableGroups = indexable.getLogicalIndexableInfo();
	
		monitor.setWorkRemaining(indexableGroups.length);
		for (ILogicalIndexInfo indexableGroup : indexableGroups) {
			CheckIndexFilter indexFilter = null;
			if (checkIndexes != null) {
				ICicLocation location = checkContext.getRepoIndexes().getRepository().getLocation();
				location = location.append(indexableGroup.getLogicalIndexRelPath().toString());
				indexFilter = checkIndexes.getIndex(location);
				if (indexFilter == null) {
					monitor.worked(1);
					continue;
				}
			}
	
			cb.doIndex(checkContext, indexableGroup, indexFilter, monitor.newChild(1));
		}
	
		cb.doneByKind(checkContext, indexable);
	}

	/**
	 * Callback used by onIndexableFiles: doIndex once per admitted logical index, then doneByKind
	 * once per kind.
	 */
	interface IIndexableCallback {
		void doIndex(CheckRepositoryContext checkContext, ILogicalIndexInfo indexableGroup, CheckIndexFilter indexFilter, SubMonitor monitor);

		void doneByKind(CheckRepositoryContext checkContext, ILogicalIndexOfKind indexable);
	}

	/**
	 * File access for a local directory repository: files are read in place under the repository
	 * location and their digests are computed directly, without copying. Results are cached per
	 * relative path.
	 */
	static class LocalFileAccess implements IFileAccess {
		private final IDownloadSession session;
		private final ICicLocation sourceLocation;
		private final File backupDirectory;
		/**
		 * Cache from relative path to IDownloadedFile; getSafeFile finds only paths already passed
		 * through safeDownload.
		 */
		private final HashMap downloaded;
	
		public LocalFileAccess(IDownloadSession session, ICicLocation sourceLocation, File backupDirectory) {
			this.session = session;
			this.sourceLocation = sourceLocation;
			this.backupDirectory = backupDirectory;
			this.downloaded = new HashMap();
		}
	
		public IDownloadSession getSession() {
			return session;
		}
	
		public ICicLocation getSourceLocation() {
			return sourceLocation;
		}
	
		public File getRootDirectory() {
			return sourceLocation.toFile();
		}
	
		public File getBackupParentDirectory() {
			return backupDirectory;
		}
	
		/**
		 * Returns the cached result for a path if there is one. Otherwise it checks that the file
		 * exists, records its length as the size and computes its digests. A missing file and a
		 * cancelled computation are returned without caching, so a later call tries again, while a
		 * failed computation is cached with its error status.
		 */
		public IDownloadedFile safeDownload(IPath relPath, IContentInfo expectedContentInfo, boolean keepFile, IProgressMonitor monitor) {
			SubMonitor sm = SubMonitor.convert(monitor, 1);
	
			IDownloadedFile dlFile = (IDownloadedFile) downloaded.get(relPath);
	
			if (dlFile == null) {
				File file = new File(getRootDirectory(), relPath.toString());
	
				FileContentLocator fileLocator = new FileContentLocator(file);
	
				ICicStatus existsStatus = fileLocator.validateExists(IStatus.ERROR, monitor);
				if (!existsStatus.isOK()) {
					return new DownloadedFile(existsStatus, file, null);
				}
	
				SimpleContentInfo outContentInfo = new SimpleContentInfo(file.length());
	
				dlFile = new DownloadedFile(ICicStatus.OK_STATUS, file, outContentInfo);
				
				// The first preferred algorithm always comes first, followed by any algorithm
				// named in the expected content info; the linked set drops duplicates, so an empty
				// expected content info yields just the one preferred algorithm.
				LinkedHashSet algorithms = new LinkedHashSet();
				algorithms.add(ContentInfoComputation.getPreferredAlgorithms()[0]);
				algorithms.addAll(expectedContentInfo.getDigestAlgorithms());
				
				// Digests are computed from the local file itself.
				ICicStatus status = ContentInfoComputation.computeDigests(session, new FileContentLocator(file) {
				}, dlFile,
					algorithms,
					monitor, 
					outContentInfo);
	
				if( status.matches(IStatus.CANCEL)) {
					return new DownloadedFile(status, file, outContentInfo);
				}
	
				if( status.matches(IStatus.ERROR)) {
					dlFile = new DownloadedFile(status, file, outContentInfo);
				}
	
				downloaded.put(relPath, dlFile);
			} 
	
			sm.setWorkRemaining(0);
			return dlFile;
		}
	
		public File getSafeFile(IPath relPath) {
			IDownloadedFile dlFile = (IDownloadedFile) downloaded.get(relPath);
			if (dlFile == null)
				return null;
			return dlFile.getFile();
		}
	
		public void release(IProgressMonitor monitor) {
			SubMonitor sm = SubMonitor.convert(monitor, 1);
	
			// The downloaded files are the repository's own files, not
			// temporary files, so they are not deleted.
	
			downloaded.clear();
	
			session.close();
			
			sm.worked(1);
		}
	
		/**
		 * Reads the size straight from the file system and reports a missing file as
		 * FileNotFoundException, as the size check in checkExistsAndDownloadSize expects.
		 */
		public Long checkExistsAndQuerySize(IPath relPath, boolean keepFile, IProgressMonitor monitor) throws FileNotFoundException {
			
			File file = new File(getRootDirectory(), relPath.toString());
			if( ! file.exists()) {
				throw new FileNotFoundException(file.getAbsolutePath());
			}
	
			return file.length();
		}
	}

	/**
	 * File access for a repository reached by URL: files are downloaded into a unique temp dir
	 * that serves both as root directory and as backup parent. Each download is cached per
	 * relative path as a SafeDownload, and release deletes the files.
	 */
	static class RemoteFileAccess implements IFileAccess {
		private final IDownloadSession session;
		private final ICicLocation sourceLocation;
		private final TempUtil.UniqueTempDir utd;
		private final HashMap downloaded;
		private final File backupDirectory;
	
		public RemoteFileAccess(IDownloadSession session, ICicLocation sourceLocation, TempUtil.UniqueTempDir utd) {
			this.session = session;
			this.sourceLocation = sourceLocation;
			this.utd = utd;
			// Backups go to the same temp dir that holds the downloads.
			this.backupDirectory = utd.getUniqueTempDir();
			this.downloaded = new HashMap();
		}
	
		public IDownloadSession getSession() {
			return session;
		}
	
		public ICicLocation getSourceLocation() {
			return sourceLocation;
		}
	
		public File getRootDirectory() {
			return utd.getUniqueTempDir();
		}
	
		public File getBackupParentDirectory() {
			return backupDirectory;
		}
	
		/**
		 * The temp dir is created lazily, on the first download that needs it.
		 */
		private void ensureTempDirExists() throws CoreException {
			File tempDir = utd.getUniqueTempDir();
			if (!tempDir.exists()) {
				utd.create();
			}
		}		
	
		/**
		 * Gets the size as cheaply as possible: from a cached downloaded file, then from a
		 * properties query on the URL, and only then by downloading the file. A content-not-found
		 * download becomes FileNotFoundException, and a download that still gives no size throws a
		 * CoreException carrying the download status.
		 */
		public Long checkExistsAndQuerySize(IPath relPath, boolean keepFile, IProgressMonitor monitor) throws CoreException, FileNotFoundException {
			SubMonitor sm = SubMonitor.convert(monitor, 1);
	
			SafeDownload safeDownload = (SafeDownload) downloaded.get(relPath);
			if (safeDownload != null && safeDownload.getSafeFile() != null) {
				return safeDownload.getSafeContentInfo().getSizeInfo().getDownloadSize();
			}
	
			ICicLocation source = sourceLocation.append(relPath.toString());
			URL url = source.toURL();
			DownloadProperties dlp = TransferUtils.queryProperties(url, monitor);
			IContentInfo ci = dlp.getContentInfo();
			if (hasDownloadSize(ci)) {
				return ci.getSizeInfo().getDownloadSize();
			}
	
			IDownloadedFile dlFile = safeDownload(relPath, ContentInfo.EMPTY_CONTENT_INFO, keepFile, sm.newChild(1));
			// A content-not-found download is reported as FileNotFoundException.
			if (StatusCodes.isContentNotFound(dlFile.getStatus())) {
				throw new FileNotFoundException(source.toString());
			}
	
			if (!hasDownloadSize(dlFile.getDownloadContentInfo())) {
				CoreException e = new CoreException(dlFile.getStatus());
				throw e;
			}
	
			ci = dlFile.getDownloadContentInfo();
	
			return ci.getSizeInfo().getDownloadSize();
		}
	
		/**
		 * Long.MIN_VALUE marks an unknown download size, the same marker that
		 * checkExistsAndDownloadSize tests.
		 */
		private boolean hasDownloadSize(IContentInfo ci) {
			if (ci == null || ci.getSizeInfo().getDownloadSize() == Long.MIN_VALUE)
				return false;
			return true;
		}
	
		/**
		 * Downloads a path once into the temp dir and validates it against the expected content
		 * info through the URL locator. The result is cached unless the download was cancelled. A
		 * cached entry whose file is gone is downloaded again; otherwise the cached result is
		 * returned without any transfer.
		 */
		public IDownloadedFile safeDownload(IPath relPath, IContentInfo expectedContentInfo, boolean keepFile, IProgressMonitor monitor) {
			SubMonitor sm = SubMonitor.convert(monitor, 1);
	
			// First, determine temp file location relative to store
	
			SafeDownload safeDownload = (SafeDownload) downloaded.get(relPath);
			if (safeDownload == null) {
				ICicLocation source = sourceLocation.append(relPath.toString());
				
				try {
					// Failing to create the temp dir returns a failed result without caching, so a
					// later call tries again.
					ensureTempDirExists();
				} catch( CoreException e) {
					return new DownloadedFile(StatusUtil.convertToCicStatus(e.getStatus()), null, null);
				}
	
				IPath destination = new Path(utd.getUniqueTempDir().getAbsolutePath()).append(relPath);
				URL url = source.toURL();
	
				URLContentLocator urlLocator = new URLContentLocator(url, expectedContentInfo);
				safeDownload = new SafeDownload(urlLocator, destination);
				
				safeDownload.safeDownloadToFile(session, sm.newChild(1));
				
				// Temporary files are removed before the cancel test, so a cancelled download
				// leaves none behind.
				safeDownload.rmTempFiles();
				
				if (safeDownload.isCanceled()) {
					return new DownloadedFile(ICicStatus.CANCEL_STATUS, null, null);
				}
	
				downloaded.put(relPath, safeDownload);
	
				// When the caller does not keep the file it is deleted right after download, and
				// only the cached result remains.
				if (!keepFile && safeDownload.getSafeFile() != null) {
					FileUtil.rm(safeDownload.getSafeFile());
				}
			} else if (safeDownload.getSafeFile() == null) {
				// The cache entry exists but has no safe file, so the download is repeated with
				// the same locator.
				safeDownload.safeDownloadToFile(session, sm.newChild(1));
	
			} else {
				// Already fetched file locally.
				sm.worked(1);
			}
	
			return safeDownload.getSafeDownloadedFile();
		}
	
		public File getSafeFile(IPath relPath) {
			SafeDownload safeDownload = (SafeDownload) downloaded.get(relPath);
			if (safeDownload == null)
				return null;
			return safeDownload.getSafeFile();
		}
	
		/**
		 * Deletes each cached download's temporary and final files, clears the cache, removes
		 * empty directories and closes the session, so no download may be used afterwards.
		 */
		public void release(IProgressMonitor monitor) {
	
			Iterator iterator = downloaded.values().iterator();
			while (iterator.hasNext()) {
				SafeDownload safeDownload = (SafeDownload) iterator.next();
				safeDownload.rmTempFiles();
				File file = safeDownload.getSafeFile();
				if( file != null) {
					FileUtil.rm(file);
				}
			}
			downloaded.clear();
	
			utd.cleanEmptyDirsLogIOE();
	
			session.close();
	
		}
	
	}

	/**
	 * Chooses local access for repositories of type "Dir", using the repository's temp dir as
	 * backup parent; every other type gets remote access with its own unique temp dir.
	 */
	private static IFileAccess createFileAccess(IRepository repo, IProgressMonitor monitor) {
		IDownloadSession session = IDownloadSession.FACTORY.createDownloadSession();
		if( "Dir".equals(repo.getRepositoryInfo().getType())) {
			IRevealFileLocations reveal = (IRevealFileLocations) repo.getAdapter(IRevealFileLocations.class);
			File backupParentDir = reveal.getTempDir();		
			return new LocalFileAccess(session, repo.getLocation(), backupParentDir);
		}
	
		UniqueTempDir utd = getUniqueTempDirInternal(repo);
		return new RemoteFileAccess(session, repo.getLocation(), utd);
	}

	private static File getRepoTempDir(IReadArtifactRepo repo) {
		IRevealFileLocations reveal = (IRevealFileLocations) repo.getAdapter(IRevealFileLocations.class);
		if( reveal == null)
			return null;
		return reveal.getTempDir();
	}
	
	/**
	 * Creates a unique temp dir named from "cicchk" under the repository's temp dir;
	 * getRepoTempDir returns null when the repository has no IRevealFileLocations adapter.
	 */
	private static UniqueTempDir getUniqueTempDirInternal(IRepository repo) {
		File repoTempDir = getRepoTempDir(repo);
		
		String dirName = "cicchk";
		UniqueTempDir utd = TempUtil.getUniqueTempDir(repoTempDir, dirName, 5);
		return utd;
	}	

}
