package com.ibm.cic.author.core.internal.check;

import com.ibm.cic.author.core.operations.TypedParameters.BooleanParameter;
import com.ibm.cic.common.core.artifactrepo.impl.IRepositoryAdaptable;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.downloads.IContentInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IRepositoryCheckIndexes extends IRepositoryAdaptable {
	
	/**
	 * Controls what gets expanded for checking. Enumerable files and index entries are added by
	 * default, and failIfCannotEnumerateFiles is given no default.
	 */
	public static class ExpandParameter
	{
		public BooleanParameter addEnumerableFiles = new BooleanParameter("addEnumerableFiles", Boolean.TRUE);
		public BooleanParameter failIfCannotEnumerateFiles = new BooleanParameter("failIfCannotEnumerateFiles");
		public BooleanParameter addIndexEntries = new BooleanParameter("addIndexEntries", Boolean.TRUE);
	}
	
	public static class CheckIndexOptions extends ExpandParameter
	{
		public BooleanParameter verifyDigestValue = new BooleanParameter("verifyDigestValue");
		public BooleanParameter verifyFileExists = new BooleanParameter("verifyFileExists", Boolean.TRUE);
		public BooleanParameter verifyDownloadSize = new BooleanParameter("verifyDownloadSize", Boolean.TRUE);
		public BooleanParameter repairMode = new BooleanParameter("repairMode");
		
		/**
		 * Resets only the four check flags; the inherited expand flags keep their current values.
		 */
		public void restoreDefaults()
		{
			verifyDigestValue.restoreDefault();
			verifyFileExists.restoreDefault();
			verifyDownloadSize.restoreDefault();
			repairMode.restoreDefault();
		}
	}
	
	public static interface IIndexKind {
		String getId();
	}
	
	
	/**
	 * The kind ids are the strings given here, and the metadata id has no INDEX_ prefix, unlike
	 * the other two.
	 */
	public static final IIndexKind INDEX_METADATA_TOC = new RepositoryCheckIndex.IndexKind("METADATA_TOC");
	public static final IIndexKind INDEX_ARTIFACT_TOC = new RepositoryCheckIndex.IndexKind("INDEX_ARTIFACT_TOC");
	public static final IIndexKind INDEX_ARTIFACT_INTERNAL_TOC = new RepositoryCheckIndex.IndexKind("INDEX_ARTIFACT_INTERNAL_TOC");
	

	public static class CheckIndexFilter extends ExpandParameter
	{
		private final ICicLocation indexLocation;
		/**
		 * An insertion-ordered set, so duplicate paths collapse and entries come back in the order
		 * they were first added.
		 */
		private final LinkedHashSet paths;
		
		/**
		 * The given collection is copied, so later changes to it do not reach the filter; a null
		 * collection throws NullPointerException.
		 */
		public CheckIndexFilter(ICicLocation indexLocation, Collection paths) {
			this.indexLocation = indexLocation;
			this.paths = new LinkedHashSet(paths);
		}
		
		public CheckIndexFilter(ICicLocation indexLocation) {
			this.indexLocation = indexLocation;
			this.paths = new LinkedHashSet();
		}
		
		public void addPath(IPath path)
		{
			paths.add(path);
		}
		public void addPaths(Collection apaths)
		{
			paths.addAll(apaths);
		}
		
		/**
		 * Matching uses IPath equality, so the path must be root-relative and in the same form as
		 * the paths that were added.
		 */
		public boolean includesPath(IPath rootRelativePath)
		{
			return paths.contains(rootRelativePath);
		}

		public ICicLocation getIndexLocation() {
			return indexLocation;
		}

		public int size() {
			return paths.size();
		}
		
		/**
		 * A read-only view that still reflects paths added later.
		 */
		public Collection getIndexEntries() { return Collections.unmodifiableCollection(paths); }
	}

	public static class CheckIndexesFilter
	{
		/**
		 * Keyed by index location. Adding a second filter for the same location replaces the
		 * first, and insertion order is kept.
		 */
		private final LinkedHashMap locationToIndex = new LinkedHashMap();
		public void addIndex(CheckIndexFilter index)
		{
			locationToIndex.put(index.getIndexLocation(), index);
		}
		/**
		 * Returns null when no filter was added for the location.
		 */
		public CheckIndexFilter getIndex(ICicLocation location)
		{
			return (CheckIndexFilter) locationToIndex.get(location);
		}
	}
	
	/**
	 * Counters for the check of one index, as returned by IIndexCheckResult.getCounts.
	 */
	public static interface ICheckCounts
	{
		long getTotalCount();
		/*
		 * The digest could not be computed (e.g. there is
		 * no entry in the index).
		 */
		long getMissingDigestCount();
		
		long getMissingFileCount();
		/*
		 * The digest could be computed but it did
		 * not match the digest in the index entry.
		 */
		long getMismatchedDigestCount();
		
		long getOkCount();
		
		long getErrorCount();

		long getDigestVerifiedCount();

		long getFileExistsChecked();
		
		/*
		 * Number of files that were successfully checked for correct download size.
		 */
		long getDownloadSizeCheckedCount();

		/*
		 * Number of files with download size mismatch.
		 */
		long getDownloadSizeMismatchedCount();

		/*
		 * Number of files with failed download size checks.
		 * The file was not checked.
		 */
		long getDownloadSizeMissingCount();
		
		long getHasDigestCount();
		
		long getFileExistNoEntryCount();
		
		long getFileDoesNotExistNoEntryCount();
		
	}
	
	
	public static interface IIndexEntry
	{
		Object getInternalObject();
		
		IPath getRelPath();

		IContentInfo getContentInfo();		
	}
	
	public static interface IIndexEntryCheckResult
	{
		IIndexEntry getIndexEntry();
		
		IStatus getMissingDigestStatus();
		
		IStatus getMissingFileStatus();
		
		IStatus getMismatchedDigestStatus();
		
		IStatus getErrorStatus();

		boolean isDigestVerified();
		
		boolean hasDigest();
		
		boolean isFileExistsVerified();
		
		boolean isOk();
	}
	
	/**
	 * Outcome for a path that has no entry in the index: either the file exists, it does not
	 * exist, or checking it failed.
	 */
	public static interface INoIndexEntryCheckResult
	{
		IStatus getFileDoesNotExistNoEntryStatus();
		
		IStatus getErrorStatus();
		
		IStatus getFileExistsNoEntryStatus();
	}
	
	public static interface IPathCheckResult
	{
		IIndexEntryCheckResult getIndexEntryCheckResult();
		
		INoIndexEntryCheckResult getNoIndexEntryCheckResult();
	}
	
	public static interface IIndexCheckResult
	{
		IStatus getMostSevereStatus();
		
		IStatus getFetchIndexStatus();
		
		IStatus getReadIndexStatus();
		
		IStatus getFailedToEnumerateStatus();
		
		ICheckCounts getCounts();

		Collection getAllCheckedPaths();
		
		IPathCheckResult getPathCheckResult(IPath relPath);
	}
	
	

	public static interface ICheckedIndex
	{
		IIndexKind getIndexKind();
		
		IPath getRelPath();
		
		ICicLocation getLocation();
	}
	
	
	public static interface ICheckResults
	{
		public int getAllCheckedIndexesCount();
		
		public Collection getAllCheckedIndexes();
		
		List getCheckedIndexes(IIndexKind kind);
		
		IIndexCheckResult getCheckResult(ICheckedIndex checkedIndex);
	}
	
	/**
	 * Collects outcomes for one checked index; the factory below creates one collector for each
	 * ICheckedIndex.
	 */
	public static interface ICheckResultCollector
	{
		public IIndexCheckResult getResult();
		
		public void onFetchIndexFailed(IStatus status);
		
		public void onReadIndexFailed(IStatus status);
	
		public void onFailedToEnumerateFiles(IStatus status);

		public void setCapacity(int capacity);
		/**
		 * An entry in the index is OK.
		 * The described file exists, the digests match and for download-size is OK too 
		 *
		 */
		public void onEntryCheckSucceeded(IIndexEntry iie);
		
		public void onEntryFileExists(IIndexEntry iie);
		
		public void onEntryDownloadSizeMatches(IIndexEntry iie);
		
		public void onEntryDigestExists(IIndexEntry iie);
		
		public void onEntryDigestVerified(IIndexEntry iie);
		
		/**
		 * An entry in the index lacks a digest
		 *
		 */
		public void onEntryDigestMissing(IIndexEntry iie, IStatus status);
		/**
		 * An entry in the index lacks a size
		 *
		 */
		public void onEntryDownloadSizeMissing(IIndexEntry iie, IStatus status);

		/**
		 * An entry in the index specifies a size not matching that which it actually has
		 * 
		 */
		public void onEntryDownloadSizeMismatch(IIndexEntry iie, IStatus status);
		
		/**
		 * An entry in the index lacks a file
		 *
		 */
		public void onEntryFileMissing(IIndexEntry iie, IStatus status);
		
		/*
		 * The file does not match the expected digest
		 */
		public void onEntryDigestMismatch(IIndexEntry iie, IStatus status);
		
		/**
		 * Checking an index entry failed
		 * 
		 */
		public void onEntryError(IIndexEntry iie, IStatus status);
		
		/**
		 * The path refers to a nonexistent file that has no index entry
		 */
		public void onFileDoesNotExistNoEntry(IPath relPath, IStatus status);
		
		/**
		 * Checking a file failed
		 */
		public void onFileError(IPath relPath, IStatus status);
		
		/**
		 * A file exists that has no index entry
		 */
		public void onFileExistNoEntry(IPath relPath, IStatus status);
	}

	
	/**
	 * Called with each checked index to get the collector that receives that index's outcomes.
	 */
	public static interface ICheckResultCollectorFactory
	{
		ICheckResultCollector createCheckResultCollector(ICheckedIndex checkedIndex);
	}
	
	public static final ICheckResultCollectorFactory DEFAULT_RESULT_COLLECTOR_FACTORY = new RepositoryCheckUtils.DefaultResultCollectorFactory();
	
	Collection getIndexKinds();
	
	public ICheckResults checkIndexes(ICheckResultCollectorFactory collectorFactory, CheckIndexOptions options, int recordResults, Collection indexes, CheckIndexesFilter filter, IProgressMonitor pm);
}
