package com.ibm.cic.dev.core.tools;

import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.dev.core.internal.Messages;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FileUtils {

	/**
	 * Forcibly close a stream.  All exceptions that may occur are eaten
	 * @param stream
	 * the stream to close
	 */
	public static void forceClose(Closeable stream) {
		// Null is allowed and ignored, so callers can close in finally without checking.
		if (stream != null) {
			try {
				stream.close();
			}
			catch (Exception e) {
				// EAT
			}
		}
	}
	
	/**
	 * Load a file properties file.  If the file is null or cannot be read, null will
	 * be returned
	 * @param f
	 * the file to read
	 * 
	 * @return the loaded properties, or null if none were loaded
	 * @throws IOException
	 * if an IO error occurs
	 */
	public static Properties loadProperties(File f) throws IOException {
		Properties props = null;
		InputStream in = null;
		try {
			// A null or unreadable file returns null rather than throwing, so callers must check
			// for null.
			if (f == null || !f.canRead())
				return null;
			
			props = new Properties();
			in = new BufferedInputStream(new FileInputStream(f));
			props.load(in);
			
		} finally {
			forceClose(in);
		}
		return props;
	}
	
	/**
	 * Write the string contents to a file destination on disk. This will ensure the existence of a 
	 * parent directory, if a parent is required, and will, if permitted, truncate the file to remove 
	 * existing contents.
	 * 
	 * @param destination
	 * the destination file. If the file is null, an exception will be thrown
	 * @param contents
	 * the data as a string to write into the file
	 * @param overwrite
	 * whether or not an existing file should be overwritten
	 * 
	 * @throws IOException
	 * thrown if cannot write values to disk, or if the file passed in is a directory
	 */
	public static void write(File destination, String contents, boolean overwrite) throws IOException {
		if (destination != null) {
			// A destination with no parent makes getParentFile return null and this line throw.
			destination.getParentFile().mkdirs();
			// A new file needs a writable parent; an existing regular file needs overwrite and
			// write permission. A directory or a refused overwrite goes to the IOException.
			if ((!destination.exists() && FileUtil.isDirectoryWriteable(destination.getParentFile())) || 
					(destination.isFile() && overwrite && FileUtil.canWrite(destination))) {
				FileWriter out = null;
				try {
					out = new FileWriter(destination);
					out.write(contents);
					
				}
				finally {
					forceClose(out);
				}
			}
			else {
				throw new IOException(Messages.bind(Messages.FileUtils_cannot_write_to_location, destination));
			}
		}
		else {
			throw new IOException(Messages.FileUtils_cannot_write_to_null);
		}
	}
	
}
