package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IContent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.zip.ZipOutputStream;

/**
 * 
 * This interface provides interface for managing zip and jar file objects. This is important to
 * be able to create a wrapper around the java.util.zip.ZipFile and java.util.jar.JarFile classes.
 * 
 */

public interface IZipFileHandler {

	/**
	 * Open the zip file so that it may be used only for adding or deleting the
	 * files, or as a temporary zip file. The file must not be locked by the OS
	 * otherwise a file IOException will occur.
	 * 
	 * @return - true if successfully established a write lock on the zip file, otherwise false.
	 * @throws IOException - if the file is locked
	 */
	abstract public boolean openToAddOrDeleteFiles() throws IOException;

	/**
	 * Start adding a new file into the zip file. Once started you must complete
	 * the add before doing another. The user of this call must maintain the
	 * ZipOutputStream returned and complete adding a file onto the zip file by
	 * calling the complete method.
	 * 
	 * @param relPath -
	 *            the new entry relative path to the file to be added to the zip file.
	 * @return - the zip output stream, throws an exception on failure.
	 * @throws IOException - if a problem with adding file
	 */
	abstract public ZipOutputStream startAddingFile(String relPath) throws IOException;

	/**
	 * Complete adding a file to the zip file. The underlying entry is first
	 * closed to allow another file to be added.
	 * 
	 * @throws IOException - if a problem with adding file
	 */
	abstract public void completeAddingFile() throws IOException;

	/**
	 * Deletes files from the zip file. If the zip does not already contain the sought
	 * file then no action will be taken.
	 * 
	 * @param fileNames -
	 *            the set of file names of the entries to be deleted from the
	 *            zip file. the files are deleted from the zipped archive and
	 *            not from disk. In this case the file path, from location of
	 *            the archive, is used as the key to the entry.
	 * @return - true if successfully deleted, otherwise false.
	 * @throws IOException - if a problem with having an open file
	 */
	abstract public boolean deleteFiles(Set fileNames) throws IOException;


	/**
	 * Deletes a file from the zip file. This is just a convenience method for deleteFiles.
	 * 
	 * @param fileName -
	 *            the file name to delete from the zip file. This is the
	 *            relative path to use as the key to the file to delete.
	 * @return - true if successfully deleted, otherwise false.
	 */
	abstract public boolean deleteFile(String fileName);

	/**
	 * @return - the absolute path of the zip file.
	 * @throws IOException - if a problem with path
	 */
	abstract public String getName() throws IOException;

	/**
	 * @return - the zip file.
	 */
	abstract public File getFile();

	/**
	 * @return - the size of the zip file.
	 */
	abstract public int size();

	/**
	 * @return - true if managed to delete the zip file, otherwise false.
	 */
	abstract public boolean delete();

	/**
	 * Returns a set of file names contained within the zip file.
	 * 
	 * @return - the set of file paths contained within the zip file.
	 */
	abstract public Set getFileNames();

	/**
	 * Closes the zip file. Closes the underlying object being used such as the
	 * jar file.
	 * 
	 * @return - true if all files were closed successfully.
	 */
	abstract public boolean close();

	/**
	 * The contents of the zip entry is accessed using the returned stream.
	 * 
	 * @param fileName -
	 *            the entry's relative path to the zip file.
	 * @return - an input stream to access the contents of the zip file entry.
	 * @throws IOException - if a problem with the entry/stream
	 */
	abstract public InputStream getInputStream(String fileName) throws IOException;

	/**
	 * Gets an IContent implementation for this zip file entry.
	 * @param fileName - the relative file name of the entry.
	 * @return - the IContent.
	 */
	abstract public IContent getIContentElement(String fileName);

	/**
	 * Exports a file from this zip file to the target file.
	 * 
	 * @param entryName -
	 *            the relative name of the file within the zip file.
	 * @param targetFile -
	 *            the absolute path for the exported file.
	 * @return - true if successfully exported, otherwise false.
	 */
	abstract public boolean export(String entryName, File targetFile);

	/**
	 * Frees the handler.
	 */
	abstract public void dispose();
	
	
	
	
}
