package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.logging.Logger;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Utility methods that create or associate with temporary files.
 *
 */
public class TempUtil {


	private static final String JAVA_IO_TMPDIR= "java.io.tmpdir";//$NON-NLS-1$

	/**
	 * Counts how many directory levels one mkdirs call actually created, so cleanup can remove
	 * only those levels.
	 */
	private static class CountCreatedDirs {
		private File dir;
		private int createdCount;

		private CountCreatedDirs(File dir) {
			this.dir = dir;
			this.createdCount = 0;
		}
		public static CountCreatedDirs newCountCreatedDirs(File dir) {
			File f;
			try {
				// The canonical form is kept so that walking up parents later follows the real
				// path rather than relative or dotted segments.
				f = dir.getCanonicalFile();
			} catch (IOException e) { // don't stop on exception
				Logger.getGlobalLogger().debug("Failed to get canonical file of {0}. Continue with the file itself", dir, e); //$NON-NLS-1$
				f = dir;
			}
			return new CountCreatedDirs(f);
		}

		public boolean mkdirs() {
			File d = dir;
			return mkdirs(d);
		}

		public File getDir() {
			return this.dir;
		}

		public int getCreatedCount() {
			return this.createdCount;
		}

		/**
		 * Tries the leaf first and recurses to the parent only when that fails; every successful
		 * mkdir adds one to the count, and existing directories add nothing.
		 */
		private boolean mkdirs(File d) {

			if (d.exists())
				return true;
			boolean created = d.mkdir();
			if (created) {
				createdCount++;
				return true;
			}
			// else
			File p = d.getParentFile();
			if (p == null)
				return false;
			// The result is ignored; whether the parent exists now is what decides the next step.
			mkdirs(p);
			if (p.exists()) {
				created = d.mkdir();
				if (created) {
					createdCount++;
				}
				return created;
			}
			return false;
		}

		public String toString() {
			return new StringBuffer(this.dir.toString()).append(" createdCount=").append(Integer.toString(this.createdCount)).toString();//$NON-NLS-1$
		}

	}

	public static class UniqueTempDir {
		private File baseDir;
		private String path;
		private File uniqueTempDir;
		private CountCreatedDirs ccd;

		public UniqueTempDir(File baseDir, String path) {
			this.baseDir = baseDir;
			this.path = path;
			this.uniqueTempDir = new File(baseDir, path);
			this.ccd = null;
		}

		public File getBaseDir() {
			return baseDir;
		}

		public File getUniqueTempDir() {
			return uniqueTempDir;
		}

		/**
		 * Existence and writability are checked after mkdirs, so a directory that already existed
		 * but is read-only still fails here.
		 */
		public void create() throws CoreException {
			File dir = getUniqueTempDir();
			ccd = CountCreatedDirs.newCountCreatedDirs(dir);
			ccd.mkdirs();
			IStatus status = FileUtil.checkDirectoryExistsAndWritable(dir);
			if (!status.isOK())
				throw new CoreException(status);
		}

		/**
		 * Delete temporary directories if empty. If you tried to create the
		 * directory via create(), then you can clean empty directories by
		 * calling this to go up the path that was created and delete empty
		 * directories until the first non empty directory is deleted or of the
		 * whole path is cleared out.
		 * @throws IOException
		 *
		 */
		public void cleanEmptyDirs() throws IOException {
			// Nothing to clean when create() was never called or created no new level.
			if (ccd == null)
				return;
			int n = this.ccd.getCreatedCount();
			if (n == 0)
				return;

			File d = ccd.getDir();
			// Steps up n-1 parents to reach the topmost directory created; for n = 3 it moves up
			// two levels from the leaf.
			for (int i = 1; i < n; i++) {
				File p = d.getParentFile();
				if (p == null)
					break;
				d = p;
			}

			FileUtil.deleteEmptyDirs(d);

		}

		/**
		 * Like cleanEmptyDirs, with a failure logged instead of thrown.
		 */
		public void cleanEmptyDirsLogIOE() {
			try {
				cleanEmptyDirs();
			} catch (IOException e) {
				ComIbmCicCommonCorePlugin.log(new Status(IStatus.WARNING, ComIbmCicCommonCorePlugin.getPluginId(), 0, e.getMessage(), e));
			}
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("baseDir="); //$NON-NLS-1$
			sb.append(baseDir.toString());
			sb.append(" path="); //$NON-NLS-1$
			sb.append(path);
			sb.append(" countCreated="); //$NON-NLS-1$
			sb.append(ccd == null? 0: ccd.getCreatedCount());
			return sb.toString();
		}
	}

	/**
	 * Create a temporary file in the java temp directory
	 * (return value of {@link #getJavaTempDir()}) via {@link File#createTempFile(String, String, java.io.File)}.
	 * The file name starts with the prefix followed by the simple name, and the extension of the simple name
	 * is used as the suffix.
	 * @param prefix A prefix string.
	 * @param simpleName the simple name of the file
	 * @return File -- the unique temp file that has been created
	 * @throws IOException
	 * @throws CoreException if it was unable to ensure tmp directory or it was not writable
	 */
	public static File createTempFile(String prefix, String simpleName) throws IOException, CoreException {
		File tmpDir = getJavaTempDir();
		return doCreateTempFile(prefix, simpleName, tmpDir);
	}
	private static File doCreateTempFile(String prefix, String simpleName, File tmpDir) throws IOException {
		Path path = new Path(simpleName);
		String ext = path.getFileExtension();
		// The prefix is the given prefix joined to the whole simple name, and the suffix is the
		// bare extension with no dot; a null prefix becomes the text "null". A simple name with no
		// extension gives a null suffix, which lets File.createTempFile use its default.
		File tempFile = File.createTempFile(new StringBuffer(String.valueOf(prefix)).append(simpleName).toString(), ext, tmpDir);
		return tempFile;
	}

	/**
	 * Get the java temp dir. If it does not exist, it will be created.
	 * @return File the temp dir
	 * @throws CoreException if it was unable to ensure tmp directory or it was not writable
	 *
	 */
	public static File getJavaTempDir()  throws CoreException
	{
		String javaTempDir = System.getProperty(JAVA_IO_TMPDIR);
		File tmpDir = new File(javaTempDir);
		// The directory is created if missing before the check, so a nonexistent java.io.tmpdir is
		// not reported as an error.
		FileUtil.ensureDirectory(tmpDir);
		IStatus status = FileUtil.checkDirectoryExistsAndWritable(tmpDir);
		if (!status.isOK())
			throw new CoreException(status);
		return tmpDir;
	}

	/**
	 * Create a temporary file in the given directory
	 * @param prefix
	 * @param simpleName
	 * @param tmpDir exists, is readable and writable
	 * @return the created temp file
	 * @throws IOException
	 */
	public static File createTempFile(String prefix, String simpleName, File tmpDir) throws IOException
	{
		assert tmpDir != null;
		// The returned status is not checked here; the directory is expected to exist already.
		FileUtil.checkDirectoryExistsAndWritable(tmpDir);

		File tempFile = doCreateTempFile(prefix, simpleName, tmpDir) ;
		return tempFile;
	}

	/**
	 * Helper method to return a date time string formated for file names. Result contains
	 * no punctuation
	 * <code>
	 * <year><month><day>_<hour><minute>
	 * </code>
	 * where month, date, hour, min are zero front padded.
	 * @param date
	 * @return date time string
	 */
	public static String getDateTimeForFileName(Date date) {

		GregorianCalendar calendar = new GregorianCalendar();
		StringBuffer sb = new StringBuffer(15);
		calendar.setTime(date);
		sb.append(calendar.get(Calendar.YEAR));
		// Calendar months start at 0, so one is added; for example, 5 March 2024 at 09:07 gives
		// "20240305_0907".
		appendInt2(sb, calendar.get(Calendar.MONTH)+1);
		appendInt2(sb, calendar.get(Calendar.DAY_OF_MONTH));
		sb.append('_');
		appendInt2(sb, calendar.get(Calendar.HOUR_OF_DAY));
		appendInt2(sb, calendar.get(Calendar.MINUTE));
		return sb.toString();
	}

	private static File getDateStampedFile(File dir, String simpleName, String extension, String dateStamp, int n) {
		// The 20 extra characters leave room for the underscore, the 13-character stamp and the
		// counter.
		StringBuffer sb = new StringBuffer(simpleName.length() + extension.length() + 20);
		sb.append(simpleName);
		sb.append('_');
		sb.append(dateStamp);
		// Counter 0 adds nothing; later values are padded to two digits, so a name becomes
		// "log_20240305_090701.txt".
		if (n > 0)
		{
			appendInt2(sb, n);
		}
		sb.append(extension);

		File f = new File(dir, sb.toString());
		return f;

	}

	/**
	 * Get a back up file in the same directory as <code>f</code>, having the name &ltsimpleName&gt_&lttimestamp&gt[n]&ltextension&gt
	 * or &ltsimpleName&gt_&lttimestamp&gt[n] if no extension. where timestamp is of the form yyyymmdd_hhmm,
	 * generated by {@link #getDateTimeForFileName(java.util.Date)}
	 * and n is a counter that is put in if the timestamp file name already exists.  All
	 * timestap values are local time.
	 * @param f
	 * @return File a backup file for f that does not exist.
	 */
	public static File getOverwriteBackupFile(File f) {
		File dir = f.getParentFile();
		Path path = new Path(f.toString());
		String simpleName = path.removeFileExtension().lastSegment();
		String extension = path.getFileExtension();
		if (extension == null)
			extension = ""; //$NON-NLS-1$
		else
			extension = new StringBuffer(".").append(extension).toString(); //$NON-NLS-1$
		String dateStamp = getDateTimeForFileName(new Date());
		int i = 0;
		// Loops until a name that does not exist is found; the check and the later use are not
		// atomic.
		for (;;)
		{
			File file = getDateStampedFile(dir, simpleName, extension, dateStamp, i);
			if (!file.exists())
				return file;
			i++;
		}


	}

	/**
	 * Make backup of file has been named with a time stamp plus optional count as per
	 * {@link #getOverwriteBackupFile(File)}.
	 * @param f
	 * @return file The backup file
	 */
	public static File backupBeforeOverwriting(File f) throws IOException {
		File saveTo = getOverwriteBackupFile(f);
		try
		{
			FileUtil.renameTo(f, saveTo, false);
		}
		catch(IOException e)
		{
        	// If the rename fails, the original file is deleted only when the backup exists, before the error is rethrown.
        	if (saveTo.exists())
        		f.delete();
        	throw e;
		}
		return saveTo;
	}

	private static StringBuffer appendInt2(StringBuffer sb, int i) {
		// Pads only values below 10, so counters of 100 or more simply grow wider.
		if (i<10)
			sb.append('0');
		sb.append(i);
		return sb;
	}


	private static String uniqueifier = null;

	// can set these values into the bit mask to get the basic options for
	// uniquification as follows:

	// if UNIQUEIFIER is non-null (set via setUniqueifer), then use that
	// otherwise, if UNIQUEIFIER is null, then use use time if that is not valid
	// otherwise use just use nonuniquified given path

	public static final int MASK_USE_UNIQUIFIER = 1;
	public static final int MASK_USE_TIME = 2;
	public static final int MASK_USE_TIME_IF_UNIQUEIFIER_NULL = 4;

	// should not normally set but can be used to override the uniquefier configuration above.
	public static final int MASK_DONT_UNIQUIFY = 8;

	/**
	 * Set uniqueifier to be used for temp file calculation
	 * @param unique String
	 */
	public static void setUniqueifier(String unique) {
		uniqueifier = unique;
	}

	/**
	 * Get uniqueifier used for tmp file calculation
	 * @return uniqueifier or null if not set
	 */
	public static String getUniqueifier() {
		return uniqueifier;
	}

	/**
	 * <code>getUniqueTempDir(baseDir, <default bit mask>)</code>
	 * <p>&nbsp;
	 * <code>
	 * 	<p> default bit mask = {@link #MASK_USE_UNIQUIFIER} |
	 *         									{@link #MASK_USE_TIME_IF_UNIQUEIFIER_NULL}
	 * </code><p>
	 * @param baseDir
	 * @param dirName
	 * @return UniqueTempDir
	 */
	public static UniqueTempDir getUniqueTempDir(File baseDir, String dirName)
	{
		return getUniqueTempDir(baseDir, dirName, (MASK_USE_UNIQUIFIER |
				                                    MASK_USE_TIME_IF_UNIQUEIFIER_NULL));
	}

	/**
	 * Return UniqueTempDir referencing a uniquified directory.
	 * dirName is appended under baseDir
	 * with a subsequent deeper directory for which the directory name is based on
	 * the uniqifier local to this class and also based on masks bit.  Since the use of
	 * uniquifier must match the configuration
	 * for all clients for a given baseDir, there won't be any conflicts between clients.
	 * If conflicts are possible, caller can use same dirName and same baseDir, but
	 * set different bits in the masks parameter bit masks.
	 * @param baseDir directory name. If null, then java.io.tmpdir is used
	 * @param dirName applied to baseDir for final unique file name
	 * @param bitMask bitmask having combinations of Mask contstant values above
	 * @return UniqueTempDir
	 */
	public static UniqueTempDir getUniqueTempDir(File baseDir, String dirName, int bitMask) {
		File base = baseDir != null? baseDir: new File(System.getProperty(JAVA_IO_TMPDIR));
		boolean dontUniqueify = ((bitMask & MASK_DONT_UNIQUIFY) != 0);
		// Capacity only; the buffer stays empty when nothing is appended, which selects the
		// unsuffixed directory below.
		StringBuffer sb = new StringBuffer(uniqueifier != null? uniqueifier.length() + 20 : 20);
		if (!dontUniqueify)
		{
			boolean useUniqueifier  = ((bitMask & MASK_USE_UNIQUIFIER) != 0);
			boolean useTime = ((bitMask & MASK_USE_TIME) != 0);
			boolean useIfUniquefierNull = ((bitMask & MASK_USE_TIME_IF_UNIQUEIFIER_NULL) != 0);
			String time = null;
			if (useUniqueifier)
			{
				if (uniqueifier == null) {
		            // The time is used in place of the uniqueifier only when that is null and the
		            // fallback bit is set.
		            if (useIfUniquefierNull)
		            {
		            	time = new Long(System.currentTimeMillis()).toString();
		            	sb.append(time);
		            }
				}
				else {
					sb.append(uniqueifier);
				}
			}
			// MASK_USE_TIME adds the time unless the fallback above already added it, so the time
			// never appears twice.
			if (useTime && time == null)
			{
				time = new Long(System.currentTimeMillis()).toString();
				sb.append(time);
			}
		}
		String u = sb.toString();
		// A non-empty suffix becomes a subdirectory, for example "work/1700000000000"; with
		// nothing added, dirName is used unchanged.
		if (u.length() > 0)
			return new UniqueTempDir(base, new StringBuffer(String.valueOf(dirName)).append('/').append(u).toString());
		else
		    return new UniqueTempDir(base, dirName);
	}

}
