/*
 * Estimates the on-disk size of a directory tree by passing each file's length through an
 * estimator, and caches each directory's total under its path relative to the root. The public
 * evaluateDirSize starts at the root and recurses. A cached total is reused only when the
 * directory's own modification time and the times of all nested subdirectories still match the
 * cache. Otherwise the directory is summed again, and each child is checked the same way. With
 * caching off, the map is cleared before each evaluation, so everything is recomputed.
 */
package com.ibm.cic.author.core.internal.volrepowriter;

import com.ibm.cic.author.core.volrepowriter.IDiskSizeEstimator;
import com.ibm.cic.common.core.utils.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Keeps tracks of disks sizes. Subsequent calls to evaluateDirSize only re-evaluate
 * directories whose modification time has changed since they were last evaluated,
 * unless caching of results is turned off.
 *
 */
public class DiskSizeTracker {

	/**
	 * Key for the root directory's total; child keys are built by joining each entry name onto
	 * their parent's key.
	 */
	private static final String ROOT_REL_NAME = ""; //$NON-NLS-1$
	private final IDiskSizeEstimator estimator;
	private final File rootDir;

	private final HashMap mapDirSizes = new HashMap();

	private static class DirSize {

		long size;
		long lastModified;



		public DirSize(long p_size, long p_lastModified ) {
			this.size = p_size;
			lastModified = p_lastModified;
		}

		public long getLastModified() {
			return lastModified;
		}

		public long getSize() {
			return size;
		}

		public boolean isOutOfDate( File dir ) {
			boolean ret = false;

			// Only this directory's own timestamp is compared. Its subdirectories are checked
			// separately by the tracker before the cached total is reused.
			if ( dir.lastModified() != getLastModified() ) {
				ret = true;
			}

			return ret;
		}






		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append( "size=" ); //$NON-NLS-1$
			sb.append( size );

			return sb.toString();
		}

	}



	private long evaluateDirSize( String relName, File dir ) {
		DirSize ds = (DirSize)mapDirSizes.get( relName );

		// A missing entry is computed; a stale one is dropped and recomputed, and the
		// recomputation refreshes nested entries as each child is visited.
		if ( ds == null ) {
			doEvaluateDirSize( relName, dir );
		} else if ( ds.isOutOfDate( dir ) || isSubDirOutOfDate( relName, dir ) ) {
			mapDirSizes.remove( relName );
			doEvaluateDirSize( relName, dir );
		}

		ds = (DirSize)mapDirSizes.get( relName );
		long ret = 0;
		if ( ds != null ) {
			ret = ds.getSize();
		}
		return ret;
	}

	private boolean isSubDirOutOfDate( String relName, File dir ) {
		File[] entries = dir.listFiles();
		if( entries != null ) {
			for( File entry: entries ) {
				if ( entry.isDirectory() ) {
					final String entryRelName = PathUtil.concatPathSegments( relName, entry.getName() );
					DirSize ds = (DirSize)mapDirSizes.get( entryRelName );
					// A subdirectory with no cached entry counts as out of date, so its parent is
					// re-summed.
					if ( ds == null || ds.isOutOfDate( entry ) || isSubDirOutOfDate( entryRelName, entry ) ) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void doEvaluateDirSize( String relName, File dir ) {
		File[] entries = dir.listFiles();
		long size = 0;
		if( entries != null ) {
			for( File entry: entries ) {
				final String entryRelName = PathUtil.concatPathSegments( relName, entry.getName() );
				if ( entry.isFile() ) {
					// Files count by their estimated disk bytes, not by their raw length.
					size += estimator.estimateDiskBytes( entryRelName, entry.length() );
				}
				if ( entry.isDirectory() ) {
					// Child directories go through the caching path, so an unchanged subtree adds
					// its stored total without being listed again.
					size += evaluateDirSize( entryRelName, entry );
				}
			}
		}

		DirSize ds = new DirSize( size, dir.lastModified() );
		mapDirSizes.put( relName, ds );
	}

	private DiskSizeTracker( IDiskSizeEstimator p_estimator, File rootDir, boolean cacheResults ) {
		super();

		this.estimator = p_estimator;
		this.rootDir = rootDir;
		this.cacheResults = cacheResults;
	}


	public static DiskSizeTracker getDiskSizeTracker( IDiskSizeEstimator p_estimator, File rootDir, boolean cacheResults ) throws IOException {
		// Canonicalizing the root may throw IOException; because the constructor is private, every
		// tracker holds a canonical root.
		DiskSizeTracker ret = new DiskSizeTracker( p_estimator, rootDir.getCanonicalFile(), cacheResults );

		return ret;
	}



	public long evaluateDirSize() {

		if ( !cacheResults ) {
			mapDirSizes.clear();
		}

		return evaluateDirSize( ROOT_REL_NAME, rootDir );
	}


	private boolean cacheResults;
	/** Set whether results of directory evaluation size are cached.
	 *
	 * @param b true if results are cached
	 */
	public void setCacheResults( boolean b ) {
		cacheResults = b;
	}


}
