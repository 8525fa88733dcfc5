package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.internal.downloads.TransferUtils;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Set;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Provides common zip and file capabilities for Remote Local repositories.
 * 
 * The remote file is downloaded into a temporary local file, and reading is delegated to a local handler.
 */
public class ZipFileHandlerRemote implements IZipFileHandler {

	private URL m_remoteZipFile;
	private File m_tempLocalFile;
	ZipFileHandler m_tempLocalFileHandler;

	File m_currentOutputFile = null;
	ZipOutputStream m_currentOutputStream = null;
	ZipInputStream m_currentInputStream = null;
	Set m_currentDeleteFileList = null;

	public ZipFileHandlerRemote(URL remoteFile) {

		m_remoteZipFile = remoteFile;

		// download the remote file into a temp file.
		try {
			// The temp file is created empty, so if the URL is not valid the handler delegates to
			// an empty file and reports zero entries.
			m_tempLocalFile = File.createTempFile("ZipFileHandlerRemote", "");
			m_tempLocalFile.deleteOnExit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (TransferUtils.validURL((m_remoteZipFile))) {
			// The download finishes inside the constructor, so building this object blocks until
			// the transfer is done.
			TransferUtils.download((m_remoteZipFile), m_tempLocalFile.toString());

		}
		// delegate to the local file handler
		m_tempLocalFileHandler = new ZipFileHandler(m_tempLocalFile);
	}

	// Not supported
	public boolean openToAddOrDeleteFiles() throws IOException {
		// Write operations return false or do nothing, which makes this remote handler read-only.
		return false;
	}

	// Not supported
	public ZipOutputStream startAddingFile(String fileName) throws IOException {
		return null;
	}

	/**
	 * Must be called after startAdding
	 */
	public void completeAddingFile() throws IOException {
	}

	// Not supported
	public boolean deleteFiles(Set fileNames) throws IOException {
		return false;
	}

	// Not supported
	public boolean deleteFile(String fileName) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#getName()
	 */
	public String getName() throws IOException {
		return m_tempLocalFileHandler.getName();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#getFile()
	 */
	public File getFile() {
		return m_tempLocalFileHandler.getFile();
	}

	public boolean openToCreate() throws IOException {
		return false;

	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#size()
	 */
	public int size() {
		return m_tempLocalFileHandler.size();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#delete()
	 */
	public boolean delete() {
		// nothing to delete
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#getFileNames()
	 */
	public Set getFileNames() {
		return m_tempLocalFileHandler.getFileNames();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#close()
	 */
	public boolean close() {
		// Because no open is ever recorded, this drives the local handler's open count below zero,
		// which it never recovers from. The downloaded file is not touched here.
		return m_tempLocalFileHandler.close();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#export(java.lang.String,
	 * java.io.File)
	 */
	public boolean export(String fileName, File destination) {
		return m_tempLocalFileHandler.export(fileName, destination);
	}

	/**
	 * The finalizer is a fallback cleanup for handlers that are dropped without dispose;
	 * deleteOnExit covers the case where neither runs.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		if (m_tempLocalFile != null && m_tempLocalFile.exists()) {
			m_tempLocalFile.delete();
		}
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#getIContentElement(java.lang.String)
	 */
	public IContent getIContentElement(String internalFileName) {

		return m_tempLocalFileHandler.getIContentElement(internalFileName);
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#getInputStream(java.lang.String)
	 */
	public InputStream getInputStream(String relativePath) throws IOException {
		return m_tempLocalFileHandler.getInputStream(relativePath);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.repository.IZipFileHandler#dispose()
	 */
	public void dispose() {
		if (m_tempLocalFile != null) {
			// Only the local downloaded copy is removed; the remote file is never changed.
			FileUtil.delete(m_tempLocalFile);
		}
		if (m_tempLocalFileHandler != null) {
			m_tempLocalFileHandler.dispose();
		}
	}

}
