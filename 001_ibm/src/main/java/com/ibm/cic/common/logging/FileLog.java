package com.ibm.cic.common.logging;

import com.ibm.cic.common.core.internal.Messages;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A log that writes all entries to an XML file and keeps an index of the log files in its
 * directory.
 * 
 * @see LogUtil
 */
public class FileLog extends StreamLog {
	private final static Logger log = Logger.getLogger(FileLog.class);

	private final static String LOG_XSL_FILE = "log.xsl"; //$NON-NLS-1$
	private final static String INDEX_FILE = "index.xml"; //$NON-NLS-1$
	private final static String LOG_EXTENSION = ".xml"; //$NON-NLS-1$
	private final static String INDEX_XSL_FILE = "index.xsl"; //$NON-NLS-1$

	/**
	 * Index markers include the newline, so lastIndexOf on the end element matches only a whole
	 * closing line.
	 */
	private final static String INDEX_START_ELEMENT = new StringBuffer("<logs>").append(LogUtil.NEWLINE).toString(); //$NON-NLS-1$
	private final static String INDEX_END_ELEMENT = new StringBuffer("</logs>").append(LogUtil.NEWLINE).toString(); //$NON-NLS-1$

	/** The time the instance was started. */
	private final long startTime = System.currentTimeMillis();

	private File file;

	/** Random access to the file, used to rewrite the tail after each entry. */
	private RandomAccessFile raf;

	/**
	 * File offset just after the last written entry, before the tail; -1 until the first entry.
	 * The tail is rewritten from here each time.
	 */
	private long lastEntryEnd;

	/**
	 * Files this log created in its directory; they are deleted when the log moves to another
	 * directory. Entries may be null.
	 */
	private LinkedList generatedFiles;

	/** Formats the entries sent to this log. */
	private XMLFormatter formatter;

	/**
	 * Counts written to the index attributes by updateIndex on close.
	 */
	private int entries;
	private int errors;
	private int warnings;

	/** Cached class object, used to locate the XSL resources. */
	static Class fileLogClass;

	public FileLog() {
		super();
		formatter = new XMLFormatter(startTime);
		init();
	}

	public FileLog(File file) throws IOException {
		this();
		setFile(file, false);
	}

	private void init() {
		file = null;
		raf = null;
		lastEntryEnd = -1;
		generatedFiles = new LinkedList();
		entries = 0;
		errors = 0;
		warnings = 0;
	}

	public String format(LogEntry entry) {
		return formatter.format(entry);
	}

	/**
	 * Returns a string containing the path of this log. If the log has no path, returns
	 * "&lt;no file&gt;".
	 */
	public String toString() {
		return file != null ? file.toString() : "<no file>"; //$NON-NLS-1$
	}

	public synchronized void logEntry(LogEntry entry) {
		// writer is null until a file is set, so entries logged before then are dropped.
		if (writer != null) {
			try {
				if (lastEntryEnd != -1)
					raf.seek(lastEntryEnd);
				super.logEntry(entry);
				// Recorded before the tail is written, so the next entry starts where this tail
				// begins.
				lastEntryEnd = raf.getFilePointer();
				writer.write(formatter.getTail());
				flush();
				// The counters advance only when the write and flush succeed.
				if (entry.getLevel() == Level.ERROR)
					errors++;
				else if (entry.getLevel() == Level.WARNING)
					warnings++;
				entries++;
			} catch (IOException e) {
				reportError(e);
			}
		}
	}

	/**
	 * Returns the file used by this log.
	 * 
	 * @return the file used by this log, or <code>null</code> if no file is open
	 * @see #setFile(File, boolean)
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Sets the file for this log. A file receives each log entry and writes it out.
	 * 
	 * @param file
	 *            the file to be written to
	 * @see #setDirectory(File)
	 */
	public void setFile(File file, boolean append) throws IOException {
		// The file is opened read-write so logEntry can seek back over the tail through the same
		// descriptor the writer uses.
		raf = new RandomAccessFile(file, "rw"); //$NON-NLS-1$
		if (append)
			raf.seek(raf.length());
		FileOutputStream fos = new FileOutputStream(raf.getFD());
		setOutputStream(fos);
		// The XML head is written only for the first file. When the log is moved, appending to an
		// existing file must not repeat the head.
		if (this.file == null) {
			writer.write(formatter.getHead(LOG_XSL_FILE, getEncoding()));
			writer.flush();
		}
		this.file = file;
	}

	private static final String INDEX_TITLE = "%Index_Title"; //$NON-NLS-1$
	private static final String DATE = "%Date"; //$NON-NLS-1$
	private static final String ENTRIES = "%Entries"; //$NON-NLS-1$
	private static final String ERRORS = "%Errors"; //$NON-NLS-1$
	private static final String WARNINGS = "%Warnings"; //$NON-NLS-1$
	private static final String LOG_FILE = "%Log_File"; //$NON-NLS-1$
	private static final String LOG_TITLE = "%Log_Title"; //$NON-NLS-1$
	private static final String LEVEL = "%Level"; //$NON-NLS-1$
	private static final String TIME = "%Time"; //$NON-NLS-1$
	private static final String MESSAGE = "%Message"; //$NON-NLS-1$
	private static final String STARTED_AT = "%Started_At"; //$NON-NLS-1$

	/**
	 * Sets the directory for this log. A directory specifies a location to write the session's log
	 * files. After this method is called, this log will write to a file in the specified directory.
	 * <p>
	 * If a file is written to, it is moved to the new directory, when the method is called again.
	 * 
	 * @param dir
	 *            new directory for this log
	 * @see #setFile(File, boolean)
	 */
	public void setDirectory(File dir) {
		if (file != null) {
			// Setting the same directory again is a no-op, so the XSL and index files are not
			// regenerated.
			if (file.getParentFile().equals(dir))
				return;

			for (Iterator i = generatedFiles.iterator(); i.hasNext();) {
				File generatedFile = (File) i.next();
				if (generatedFile != null) {
					log.debug("Delete generated file: {0}", generatedFile); //$NON-NLS-1$
					generatedFile.delete();
				}
			}

			// The old directory's generated files were deleted above, and new ones are created
			// below in the target directory.
			move(getLogFile(dir));
			log.note(Messages.FileLog_Log_File, getFile());
		} else {
			File logFile = getLogFile(dir);
			log.debug("New log file: {0}", logFile); //$NON-NLS-1$
			try {
				setFile(logFile, false);
			} catch (Exception e) {
				reportError(e);
				if (file == null)
					return;
			}
		}

		// Only a newly created index file is recorded. addToIndex returns null for an existing
		// index, so a shared index survives moves.
		generatedFiles.add(createXSL(LOG_XSL_FILE));
		generatedFiles.add(addToIndex());
		generatedFiles.add(createXSL(INDEX_XSL_FILE));
	}

	/**
	 * Closes the current file, if any, and resets this log so that a new file or directory can be
	 * set.
	 */
	public void resetDirectory() {
		close();
		init();
	}

	/**
	 * Closes this log and records its entry counts in the index. If this log is not open, this
	 * method does nothing.
	 * <p>
	 * This log can be re-used, by setting its destination file or directory through
	 * {@link #setFile(File, boolean)} or {@link #setDirectory(File)}.
	 */
	public synchronized void close() {
		// Both raf and file must be set; a log that was never opened, or was reset, does nothing
		// here.
		if (raf != null && file != null) {
			tempClose();
			updateIndex();
			file = null;
		}
	}

	/**
	 * Closes the underlying file, as if a new one is about to be opened. Does not terminate the
	 * file. Does not clean up altered state (e.g. {@link #lastEntryEnd}).
	 */
	private void tempClose() {
		try {
			raf.close();
		} catch (IOException e) {
		}
		super.close();
	}

	private void move(File toFile) {
		File fromFile = file;
		log.debug("Move log file from {0} to {1}", fromFile, toFile); //$NON-NLS-1$
		if (fromFile.equals(toFile))
			return;
		try {
			// The file must be released before mv; setFile then reopens it in append mode at the
			// new path.
			tempClose();
			FileUtil.mv(fromFile, toFile, true, null);
			setFile(toFile, true);
			if (fromFile.exists())
				log.warning(Messages.FileLog_Failed_To_Delete, fromFile);
			Util.deleteEmptyDirs(fromFile.getParentFile());
		} catch (IOException e) {
			reportError(e);
			// If the move fails, the log reopens the original file in append mode so logging
			// continues.
			tempClose();
			try {
				setFile(fromFile, true);
			} catch (IOException e2) {
				reportError(e2);
			}
		}
	}

	private File addToIndex() {
		boolean createdFile = false;
		File indexFile = new File(file.getParentFile(), INDEX_FILE);
		String contents;
		if (indexFile.exists()) {
			try {
				contents = FileUtil.readStream(new FileInputStream(indexFile));
			} catch (IOException e) {
				log.warning(Messages.FileLog_Error_Reading, indexFile, e.getMessage());
				return null;
			}
		} else {
			contents = new StringBuffer(XMLFormatter.getXMLHeader(INDEX_XSL_FILE, getEncoding())).append(INDEX_START_ELEMENT).append(INDEX_END_ELEMENT).toString();
			createdFile = true;
		}
		int i = contents.lastIndexOf(INDEX_END_ELEMENT);
		if (i < 0) {
			log.warning(Messages.FileLog_Did_Not_Find_Element, INDEX_END_ELEMENT, contents);
			return null;
		}

		// The 70 extra characters are a capacity hint for the added log element; the buffer still
		// grows if needed.
		StringBuffer sb = new StringBuffer(contents.length() + 70);
		sb.append(contents.substring(0, i));

		sb.append(" <log date='"); //$NON-NLS-1$
		LogUtil.appendDate(sb, startTime);
		sb.append("' time='"); //$NON-NLS-1$
		LogUtil.appendTime(sb, startTime);
		sb.append("'>").append(file.getName()); //$NON-NLS-1$
		sb.append("</log>").append(LogUtil.NEWLINE); //$NON-NLS-1$

		sb.append(contents.substring(i));
		try {
			FileUtil.writeFile(indexFile, sb.toString());
			return createdFile ? indexFile : null;
		} catch (IOException e) {
			log.warning(Messages.FileLog_Error_Writing, indexFile, e.getMessage());
			return null;
		}
	}

	private void updateIndex() {
		File indexFile = new File(file.getParentFile(), INDEX_FILE);
		String contents;
		try {
			contents = FileUtil.readStream(new FileInputStream(indexFile));
		} catch (IOException e) {
			return;
		}

		// Matches the text between the tags of this file's log element, so i lands on the '>' that
		// ends its start tag. Attributes inserted before it end up inside that start tag.
		int i = contents.lastIndexOf(new StringBuffer(">").append(file.getName()).append('<').toString()); //$NON-NLS-1$
		// the index has no entry for this file
		if (i < 0)
			return;
		StringBuffer sb = new StringBuffer(contents.length() + 32);
		sb.append(contents.substring(0, i));

		sb.append(" entries='").append(entries).append('\''); //$NON-NLS-1$
		sb.append(" errors='").append(errors).append('\''); //$NON-NLS-1$
		sb.append(" warnings='").append(warnings).append('\''); //$NON-NLS-1$

		sb.append(contents.substring(i));
		try {
			FileUtil.writeFile(indexFile, sb.toString());
		} catch (IOException e) {
		}
	}

	private File getLogFile(File dir) {
		return LogUtil.createLogFile(dir, startTime, LOG_EXTENSION);
	}

	private File createXSL(String name) {
		File dstFile = new File(file.getParentFile(), name);
		dstFile.exists();

		if (fileLogClass == null) {
			try {
				fileLogClass = Class.forName("com.ibm.cic.common.logging.FileLog"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

		ClassLoader loader = fileLogClass.getClassLoader();
		Class fileLogClass2 = fileLogClass;
		if (fileLogClass2 == null) {
			try {
				fileLogClass2 = Class.forName("com.ibm.cic.common.logging.FileLog"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			fileLogClass = fileLogClass2;
		}
		String resource = new StringBuffer(fileLogClass2.getPackage().getName().replace('.', '/')).append('/').append(name).toString();
		InputStream input = loader == null
				? ClassLoader.getSystemResourceAsStream(resource)
				: loader.getResourceAsStream(resource);
		if (input == null) {
			log.warning(Messages.FileLog_Failed_To_Find_Resource, resource);
			return null;
		}
		String contents = null;
		try {
			contents = FileUtil.readStream(input);
		} catch (IOException e) {
			log.warning(Messages.FileLog_Error_Reading_Resource, resource, e.getMessage());
			return null;
		} finally {
			try {
				input.close();
			} catch (IOException e) {
			}
		}

		// These are regex replacements, so message text containing '$' or '\' is treated as
		// replacement syntax.
		contents = contents.replaceAll(INDEX_TITLE, Messages.FileLog_All_Log_Files);
		contents = contents.replaceAll(DATE, Messages.FileLog_Date);
		contents = contents.replaceAll(ENTRIES, Messages.FileLog_Entries);
		contents = contents.replaceAll(ERRORS, Messages.FileLog_Errors);
		contents = contents.replaceAll(WARNINGS, Messages.FileLog_Warnings);
		contents = contents.replaceAll(LOG_FILE, Messages.FileLog_Log_File_Heading);

		contents = contents.replaceAll(LOG_TITLE, Messages.FileLog_Install_Log);
		contents = contents.replaceAll(LEVEL, Messages.FileLog_Level);
		contents = contents.replaceAll(TIME, Messages.FileLog_Time);
		contents = contents.replaceAll(MESSAGE, Messages.FileLog_Message);
		contents = contents.replaceAll(STARTED_AT, Messages.FileLog_Started_At);

		log.debug(Messages.FileLog_Creating, dstFile);
		try {
			FileUtil.writeFile(dstFile, contents);
			return dstFile;
		} catch (IOException e) {
			log.warning(Messages.FileLog_Error_Writing, dstFile, e.getMessage());
			return null;
		}
	}
}
