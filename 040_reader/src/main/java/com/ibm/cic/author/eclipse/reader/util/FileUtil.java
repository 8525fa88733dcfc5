package com.ibm.cic.author.eclipse.reader.util;

import com.ibm.cic.author.eclipse.reader.internal.Messages;
import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;
import com.ibm.cic.common.core.internal.utils.CicConstants;
import com.ibm.cic.common.core.utils.PathUtil;
import com.ibm.cic.common.core.utils.TempUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

public class FileUtil extends com.ibm.cic.common.core.utils.FileUtil {

	private static final int MAX_PATH = 260;

	/**
	 * On Windows a path of MAX_PATH characters or more is given the long-path prefix; elsewhere,
	 * and for shorter paths, the file is returned as it is.
	 */
	public static File fixLongFileName(File file) {
		if (file == null || File.separatorChar != '\\') {
			return file;
		}
		String path = file.getAbsolutePath();
		if (path.length() < MAX_PATH || path.startsWith("\\\\?\\")) { //$NON-NLS-1$
			return file;
		}
		return new File("\\\\?\\" + path); //$NON-NLS-1$
	}

	/**
	 * Copies the whole input to the output, closing either stream when asked.
	 */
	public static void transferStreams(InputStream input, boolean closeInput, OutputStream output, boolean closeOutput) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
		} finally {
			if (closeInput && input != null) {
				input.close();
			}
			if (closeOutput && output != null) {
				output.close();
			}
		}
	}

	/**
	 * Zips the contents of the directory, entries named relative to it.
	 */
	public static void zip(File dir, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			File[] children = dir.listFiles();
			for (int i = 0; children != null && i < children.length; i++) {
				addToZip(out, children[i], children[i].getName());
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Zips the files, each entry named by the file's name (directories with their contents).
	 */
	public static void zip(File[] files, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (int i = 0; i < files.length; i++) {
				addToZip(out, files[i], files[i].getName());
			}
		} finally {
			out.close();
		}
	}

	private static void addToZip(ZipOutputStream out, File file, String name) throws IOException {
		if (file.isDirectory()) {
			ZipEntry entry = new ZipEntry(name + '/');
			entry.setTime(file.lastModified());
			out.putNextEntry(entry);
			out.closeEntry();
			File[] children = file.listFiles();
			for (int i = 0; children != null && i < children.length; i++) {
				addToZip(out, children[i], name + '/' + children[i].getName());
			}
			return;
		}
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(file.lastModified());
		out.putNextEntry(entry);
		transferStreams(new FileInputStream(file), true, out, false);
		out.closeEntry();
	}

	/**
	 * Unzip an archive file into a directory
	 * 
	 * @param archive - archive file to unzip
	 * @param base - directory to unzip to
	 */
	public static void expand(File archive, File base) {

		try {
			ZipFile zip = null;
			try {
				zip = new ZipFile(archive);
				// A null base means the current directory, matching new File(null, name) resolving
				// against it.
				String rootPath = ((base == null) ? new File("") : base).getCanonicalPath(); //$NON-NLS-1$

				for (Enumeration e = zip.entries(); e.hasMoreElements();) {
					ZipEntry zipEntry = (ZipEntry) e.nextElement();
					String name = zipEntry.getName();
					File file = new File(base, name);

					// Refuse entries that would be written outside of the target directory
					String filePath = file.getCanonicalPath();
					// Comparing canonical paths stops entries such as ../x or absolute names from
					// escaping the target; the separator suffix stops a sibling like /out2 from
					// matching root /out.
					if (!filePath.equals(rootPath) && !filePath.startsWith(rootPath + File.separator)) {
						throw new IOException("Archive entry outside of target directory: " + name); //$NON-NLS-1$
					}

					if (zipEntry.isDirectory()) {
						fixLongFileName(file).mkdirs();
						continue;
					}
					copy(zip, zipEntry, file);
				}
			} finally {
				if (zip != null) {
					zip.close();
				}
			}
		} catch (IOException ioe) {
			// Any failure, including a rejected entry, ends the whole unpack; entries already
			// written stay on disk.
			System.err.println("While processing: " + archive.getAbsolutePath());//$NON-NLS-1$
			ioe.printStackTrace(System.err);
		}
	}

	public static void copy(ZipFile zipFile, ZipEntry zipEntry, File file) throws IOException {

		// Warn if an existing file is about to be overwritten
		if (file.exists() && !file.getName().equalsIgnoreCase("manifest.mf")) { //$NON-NLS-1$
			System.err.println("File '" + file.getAbsolutePath() + "' already exists."); //$NON-NLS-1$//$NON-NLS-2$
		}

		InputStream input = zipFile.getInputStream(zipEntry);

		// make sure the directory the file is to be contained in exists
		if (file.getParentFile() != null) {
			fixLongFileName(file.getParentFile()).mkdirs();
		}

		// Unzip the file
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
		} catch (IOException foe) {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignored) {
					// do nothing
				}
			}

			throw foe;
		}

		transferStreams(input, true, output, true);

		// The restored file gets the entry's timestamp rather than the time it was written.
		file.setLastModified(zipEntry.getTime());
	}

	public static void copy(File source, File destination) throws IOException {

		InputStream input = new FileInputStream(source);

		// make sure the directory the file is to be contained in exists
		if (!destination.exists()) {
			fixLongFileName(destination.getParentFile()).mkdirs();

			if (fixLongFileName(destination.getParentFile()).exists()) {
				destination.createNewFile();
			}

			if (!fixLongFileName(destination).exists()) {
				throw new IOException(Messages.bind(Messages.FileUtil_MkdirsError, destination.getParent()));
			}
		}

		// Copy the file
		OutputStream output = null;
		try {
			output = new FileOutputStream(destination);
		} catch (IOException foe) {
			try {
				input.close();
			} catch (IOException ignored) {
				// do nothing
			}

			throw foe;
		}

		transferStreams(input, true, output, true);
	}

	public static void copyToFolder(File[] src, File dest) throws IOException {
		for (int i = 0; i < src.length; i++) {
			// Each source goes under dest by its own name; directories recurse with that path as
			// the new target.
			File file = new Path(dest.getAbsolutePath()).append(src[i].getName()).toFile();
			if (fixLongFileName(src[i]).isFile()) {
				if (!fixLongFileName(dest).exists()) {
					fixLongFileName(dest).mkdirs();
				}
				if (!fixLongFileName(dest).exists()) {
					throw new IOException(Messages.bind(Messages.FileUtil_MkdirsError, dest));
				}
				copy(src[i], file);
			} else {
				copyToFolder(src[i].listFiles(), file);
			}
		}

	}

	/**
	 * Get the size of a file or directory, calculates based on disk usage
	 * 
	 * @param file - file or directory to measure
	 * @return file/directory size used on disk
	 */
	public static long getFileSize(File file) {
		// A missing path counts as size 0, not an error.
		if (!file.exists()) {
			return 0;
		}
		// Compute the disk usage in 4k blocks.
		return com.ibm.cic.common.core.utils.FileUtil.getFileSizeOnDisk4kBlocks(file);
	}

	/**
	 * Create a directory
	 * 
	 * @param basedir - directory base
	 * @param dirname - name of directory to create
	 * @return the directory
	 */
	public static File mkdir(File basedir, String dirname) {
		File newDir;
		if (basedir == null) {
			newDir = new File(dirname);
		} else {
			newDir = new File(basedir, dirname);
		}
		newDir.mkdirs();
		return newDir;
	}

	public static File createTempFile(File file) throws Exception {
		String tempId = PathUtil.getSimpleName(file.toString());
		return createTempFile(tempId);
	}

	/**
	 * Create a temporary file
	 * 
	 * @param namepart - part of the name of the temporary file to create
	 * @return the temporary file
	 * @throws Exception if the temporary directory or file cannot be obtained
	 */
	public static File createTempFile(String namepart) throws Exception {
		File tempDir = null;
		try {
			tempDir = TempUtil.getJavaTempDir();
			try {
				// The prefix cic keeps createTempFile's minimum of three prefix characters even
				// when namepart is empty.
				String simpleName = "cic" + namepart; //$NON-NLS-1$
				File newFile = File.createTempFile(simpleName, CicConstants.getZipFileDotExt(), tempDir);
				// The file is also removed when the JVM exits, in case the caller never deletes
				// it.
				newFile.deleteOnExit();
				return newFile;
			} catch (IOException e) {
				LogUtil.log(Messages.bind(Messages.PopulateByteServerApplication_CanCreateTempFile, namepart, tempDir), e);
				throw e;
			}

		} catch (CoreException e) {
			LogUtil.log(Messages.FileUtil_GetTempDirError, e);
			throw e;
		}
	}

	/**
	 * Delete a sourceFile and all its contents
	 * 
	 * @param sourceFile
	 */
	public static void deleteFile(File sourceFile) {
		if (sourceFile == null || !fixLongFileName(sourceFile).exists()) {
			return;
		}
		// Plain files skip the loop and are deleted directly; directories are emptied first since
		// only empty directories can be deleted.
		if (sourceFile.isDirectory()) {
			File[] files = fixLongFileName(sourceFile).listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (fixLongFileName(file).isDirectory()) {
					deleteFile(file);
				} else {
					fixLongFileName(file).delete();
				}
			}
		}
		sourceFile.delete();
	}
}
