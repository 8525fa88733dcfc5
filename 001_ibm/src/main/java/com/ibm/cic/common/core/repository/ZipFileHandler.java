package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.internal.Messages;
import com.ibm.cic.common.core.internal.utils.CicParserUtils;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Provides common zip and file capabilities for Local repositories.
 */
public class ZipFileHandler implements IZipFileHandler {

	File m_zipFile; // file it represents
	File m_currentOutputFile = null; // contents of the previous output stream
	ZipOutputStream m_currentOutputStream = null;
	/**
	 * This is a nesting count: only the close that brings it back to zero rewrites the zip, so
	 * every open must be paired with exactly one close.
	 */
	int m_writeOpenCount = 0;
	Set m_currentDeleteFileList = null;
	Set m_fileNames = null;
	private static final Logger log = Logger.getLogger(ZipFileHandler.class);

	public ZipFileHandler(File file) {
		m_zipFile = file;
	}

	public ZipOutputStream startAddingFile(String fileName) throws IOException {

		// add a new zipEntry... name based on parent folder name
		ZipEntry zeDest = new ZipEntry(fileName);
		// When no write session is open there is no temp file, so getCurrentOutputStream returns
		// null and this line throws NullPointerException.
		getCurrentOutputStream().putNextEntry(zeDest);

		// make sure not to add and delete the same file
		deleteFile(fileName);

		return m_currentOutputStream;
	}

	/**
	 * Must be called after startAdding
	 */
	public void completeAddingFile() throws IOException {
		m_currentOutputStream.closeEntry();
	}

	public boolean openToAddOrDeleteFiles() throws IOException {
		if (m_writeOpenCount == 0) {
			// Only the outermost open picks a temp file; nested opens share it.
			m_currentOutputFile = getTempFile();
		}
		m_writeOpenCount++;
		return true;
	}

	// This completely overrides a add
	public boolean deleteFiles(Set fileNames) throws IOException {
		boolean return_value = true;
		if (!fileNames.isEmpty()) {
			// The caller's set itself is kept, not a copy, so later additions change that set too.
			if (m_currentDeleteFileList == null)
				m_currentDeleteFileList = fileNames;
			else
				m_currentDeleteFileList.addAll(fileNames);

			return_value = openToAddOrDeleteFiles();
			if (return_value)
				return_value = close();
		}
		return return_value;
	}

	// This is an optimized version for a single file to delete
	public boolean deleteFile(String fileName) {
		if (m_currentDeleteFileList == null)
			m_currentDeleteFileList = new HashSet();
		m_currentDeleteFileList.add(fileName);

		boolean return_value = true;
		try {
			// make sure there is no error in deleting it
			return_value = openToAddOrDeleteFiles();
			if (return_value)
				return_value = close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_value;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#getName()
	 */
	public String getName() throws IOException {
		return m_zipFile.getCanonicalPath();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#getFile()
	 */
	public File getFile() {
		return m_zipFile;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#size()
	 */
	public int size() {
		return getFileNames().size();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#delete()
	 */
	public boolean delete() {
		return FileUtil.delete(m_zipFile);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#getFileNames()
	 */
	public Set getFileNames() {
		if (m_fileNames == null) {
			m_fileNames = new HashSet();

			// A zero-length file is treated as having no entries instead of being opened as a zip.
			if (m_zipFile.length() > 0) { // avoid file I/O error for an empty zip
				// fill map... seed with entries
				ZipFile zf = null;
				try {
					zf = new ZipFile(m_zipFile);
					for (Enumeration names = zf.entries(); names.hasMoreElements();) {
						ZipEntry entry = (ZipEntry) names.nextElement();
						m_fileNames.add(entry.getName());
					}
					zf.close();
				} catch (ZipException e) {
					log.warning(Messages.ZipFileHandler_FormatProblem, m_zipFile.getName()); 
				} catch (IOException e) {
					log.warning(Messages.ZipFileHandler_IOProblem, m_zipFile.getName()); 
				}
			}
		}
		return m_fileNames;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#close()
	 */
	public boolean close() {
		boolean return_value = true;
		m_writeOpenCount--;
		if (m_writeOpenCount == 0 && m_currentOutputFile != null) {
			// copy correct parts of current into next
			return_value = copyCurrentToTmp(m_currentDeleteFileList);
			m_currentDeleteFileList = null;

			try {
				closeCurrentOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
				return_value = false;
			}

			// A temp file that could not be written in full is dropped and the original kept.
			// Otherwise the temp file replaces the original in one move, so if the move fails the
			// original stays; with no temp file (every entry deleted) the original is deleted.
			if (return_value && !m_currentOutputFile.exists())
				FileUtil.delete(m_zipFile);
			else if (!return_value)
				FileUtil.delete(m_currentOutputFile);
			if (return_value && m_currentOutputFile.exists()) {
				try {
					Files.move(m_currentOutputFile.toPath(), m_zipFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					e.printStackTrace();
					return_value = false;
				}
				// The name cache is cleared so the next getFileNames reads the rewritten archive.
				m_fileNames = null;
			}
			m_currentOutputFile = null;
		}
		return return_value;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#export(java.lang.String,
	 * java.io.File)
	 */
	public boolean export(String fileName, File destination) {
		boolean return_value = false;
		try {
			ZipFile zfi = new ZipFile(getName());
			ZipEntry entry = zfi.getEntry(fileName);
			if (entry != null) {

				FileOutputStream ofs = new FileOutputStream(destination);

				InputStream entryStream = zfi.getInputStream(entry);
				int num;
				byte[] buf = new byte[1024];
				while ((num = entryStream.read(buf, 0, buf.length)) != -1) {
					ofs.write(buf, 0, num);
				}

				ofs.flush();
				// sync forces the written bytes onto the device before the method reports success.
				ofs.getFD().sync();
				ofs.close();
				zfi.close();
				return_value = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_value;
	}

	/*
	 * Copies Current file into the new one, filtering out those elements that must be deleted.
	 * Returns false when an entry could not be copied.
	 */
	private boolean copyCurrentToTmp(Set excluded) {
		boolean return_value = true;
		if (m_zipFile.exists()) {
			ZipEntry zeSource;
			ZipInputStream zis = openReadStream(m_zipFile);
			byte[] dataBuf = new byte[1024];

			try {
				while ((zeSource = zis.getNextEntry()) != null) {
					if (excluded != null && excluded.contains(zeSource.getName()))
						continue;

					// add this file to destination
					ZipEntry zeDest = new ZipEntry(zeSource.getName());
					getCurrentOutputStream().putNextEntry(zeDest);

					// add data
					int size;
					while ((size = zis.read(dataBuf, 0, dataBuf.length)) != -1) {
						m_currentOutputStream.write(dataBuf, 0, size);
					}
					completeAddingFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return_value = false;
			} finally {
				if (zis != null) {
					try {
						zis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return return_value;
	}

	/*
	 * Provide a file that is not already out on disk.
	 */
	private File getTempFile() {
		File return_value = null;
		// This tries names formed from the zip name plus 0 to 9999. It returns null if all of them
		// exist, and the outer open then has no temp file.
		for (int i = 0; i < 10000 && return_value == null; i++) {
			return_value = new File(m_zipFile.getParentFile(), m_zipFile.getName() + i);
			if (return_value.exists()) {
				return_value = null;
			}
		}
		return return_value;
	}

	private ZipOutputStream getCurrentOutputStream() throws IOException {
		if (m_currentOutputStream == null) {
			if (m_currentOutputFile != null) {
				// The output stream is created lazily, so a session that only deletes entries
				// writes the temp file only during the copy in close.
				m_currentOutputStream = new ZipOutputStream(new FileOutputStream(m_currentOutputFile));
			}
		}
		return m_currentOutputStream;
	}

	private void closeCurrentOutputStream() throws IOException {
		if (m_currentOutputStream != null) {
			m_currentOutputStream.close();
			m_currentOutputStream = null;
		}
	}

	/*
	 * Opens a buffered zip input stream on the given file, or returns null if the file is missing.
	 * The caller must close it.
	 */
	private ZipInputStream openReadStream(File file) {
		ZipInputStream return_value = null;
		try {
			return_value = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return return_value;
	}
	
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#getIContentElement(java.lang.String)
	 */
	public IContent getIContentElement(String internalFileName) {

		IContent return_value = null;
		try {
			if (m_zipFile.exists()) {
				ZipFile zfi = new ZipFile(m_zipFile);
				ZipEntry ze = zfi.getEntry(internalFileName);
				if (ze != null) {
					InputStream input = zfi.getInputStream(ze);
					return_value = CicParserUtils.getObjectFromStream(input, internalFileName + '@' + m_zipFile.toString());
				}
				zfi.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_value;
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#getInputStream(java.lang.String)
	 */
	public InputStream getInputStream(String relativePath) throws IOException {
		ZipFile zfi = new ZipFile(m_zipFile);
		ZipEntry entry = zfi.getEntry(relativePath);
		// A missing entry is an IOException, as IZipFileHandler says, before any reading starts.
		if (entry == null)
			throw new FileNotFoundException(relativePath);
		InputStream entryStream = zfi.getInputStream(entry);
		
		byte[] buf = entryStream.readAllBytes();
		zfi.close();
		// The content is returned byte for byte. It is buffered in full so the zip can be closed
		// before returning.
		return new ByteArrayInputStream(buf);
	}

}
