/*
 * Static file and stream helpers: closing streams while ignoring errors, copying streams with or
 * without progress reporting, and recursively copying, clearing and deleting directories. The
 * directory methods return false at the first entry that fails and leave earlier work in place.
 * copyFile logs failures through the plugin's shared instance, so that instance must exist.
 */
package com.ibm.cic.dev.xml.core;

import com.ibm.cic.dev.xml.core.internal.Messages;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

public class FileUtility {

	/**
	 * Null is accepted and ignored, and an IOException from close is swallowed, so this can be
	 * called unconditionally in finally blocks.
	 */
	public static void safeStreamClose(InputStream stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
		}
	}

	public static void safeStreamClose(OutputStream stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Both streams are closed and the monitor is finished on every exit, including cancellation
	 * and errors, so the caller must not reuse them.
	 */
	public static void copyStream(InputStream in, OutputStream out, int expected,
			IProgressMonitor monitor, String label) throws IOException {
		try {
			monitor.beginTask(Messages.FileUtility_taskCopy, expected);
			monitor.subTask(Messages.bind(Messages.FileUtility_copyMsg, label));
			byte[] buffer = null;
			// The buffer matches the expected size when that is between 1 and 102399 bytes,
			// otherwise it is 100 KB; for an expected 4096, one 4096-byte buffer is used.
			if (expected < 100 * 1024 && expected > 0) {
				buffer = new byte[expected];
			} else {
				buffer = new byte[100 * 1024];
			}
			int total = 0;
			int read = in.read(buffer);
			// Cancellation is checked before each write, so a canceled copy stops after the last
			// completed chunk and leaves partial output.
			while (read > -1 && !monitor.isCanceled()) {
				monitor.worked(read);
				total += read;
				if (expected > 0) {
					// For 51200 of 204800 bytes copied, 51200 / 204800 is 0.25, reported as 25
					// percent.
					float percent = (float) total / (float) expected;
					percent *= 100;
					int p = Math.round(percent);
					monitor.subTask(formatUpdateMsg(label, p, expected));
				}

				out.write(buffer, 0, read);
				read = in.read(buffer);
			}
		} finally {
			monitor.done();
			safeStreamClose(in);
			safeStreamClose(out);
		}
	}

	/**
	 * The total is divided by 100 and rounded before formatting, so 204800 is shown as 2048.
	 */
	private static String formatUpdateMsg(String label, int percent, int total) {
		total = (int) Math.round((double) total / (double) 100);
		return Messages.bind(Messages.FileUtility_copyProgress, new Object[] { label,
				new Integer(percent), new Integer(total) });
	}

	/**
	 * Reads until end of stream and leaves both streams open; the caller closes them.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read = in.read(buffer);
		while (read > -1) {
			out.write(buffer, 0, read);
			read = in.read(buffer);
		}
	}

	/**
	 * Fails with an assertion error if the argument is not a directory. Subdirectories are emptied
	 * and deleted through deleteDir before they are removed; the directory itself stays.
	 */
	public static final boolean clearDir(File directory) {
		Assert.isTrue(directory.isDirectory());
		File[] content = directory.listFiles();
		for (int i = 0; i < content.length; i++) {
			if (content[i].isDirectory()) {
				if (!deleteDir(content[i])) {
					return false;
				}
			} else {
				if (!content[i].delete()) {
					return false;
				}
			}
		}
		return true;
	}

	public static final boolean deleteDir(File directory) {
		if (!clearDir(directory)) {
			return false;
		}

		return directory.delete();
	}

	public static final boolean copyFile(File source, File target) {
		if (source == null || target == null) {
			return false;
		}

		FileInputStream fin = null;
		FileOutputStream fout = null;
		try {
			fin = new FileInputStream(source);
			fout = new FileOutputStream(target);
			copyStream(fin, fout);
		} catch (FileNotFoundException e) {
			CicXMLCore.getDefault().logException(e);
			return false;
		} catch (IOException e) {
			CicXMLCore.getDefault().logException(e);
			return false;
		} finally {
			safeStreamClose(fin);
			safeStreamClose(fout);
		}
		return true;
	}

	/**
	 * Creates a folder named after the source inside targetDir and copies into it recursively; it
	 * returns false if that folder already exists or cannot be created.
	 */
	public static final boolean copyDir(File srcDir, File targetDir) {
		String name = srcDir.getName();
		targetDir = new File(targetDir, name);
		if (!targetDir.mkdir())
			return false;
		File[] contents = srcDir.listFiles();
		for (int i = 0; i < contents.length; i++) {
			if (contents[i].isDirectory()) {
				if (!copyDir(contents[i], targetDir)) {
					return false;
				}
			} else {
				if (!copyTo(contents[i], targetDir)) {
					return false;
				}
			}
		}
		return true;
	}

	public static final boolean copyTo(File source, File targetDir) {
		if (source == null || targetDir == null) {
			return false;
		}
		File target = new File(targetDir, source.getName());
		return copyFile(source, target);
	}

	/**
	 * A dot at index 0, as in ".project", is not treated as an extension, so the result is empty;
	 * "a.tar.gz" gives ".gz" here and "gz" from getExtNoDot.
	 */
	public static final String getExt(File f) {
		String name = f.getName();

		int idx = name.lastIndexOf('.');
		if (idx > 0) {
			return name.substring(idx);
		} else {
			return new String();
		}
	}

	public static final String getExtNoDot(File f) {
		String name = f.getName();
		return getExtNoDot(name);
	}

	public static final String getExtNoDot(String fileName) {
		int idx = fileName.lastIndexOf('.');
		if (idx > 0) {
			return fileName.substring(idx + 1);
		} else {
			return new String();
		}
	}

	/**
	 * Reads the whole file into memory; all three streams are closed in finally, the buffered
	 * wrapper before the file stream it wraps.
	 */
	public static byte[] getFileBytes(File f) throws Exception {
		FileInputStream fin = null;
		ByteArrayOutputStream bout = null;
		BufferedInputStream bin = null;
		try {
			fin = new FileInputStream(f);
			bin = new BufferedInputStream(fin);
			bout = new ByteArrayOutputStream();
			copyStream(bin, bout);
			return bout.toByteArray();
		} finally {
			safeStreamClose(bin);
			safeStreamClose(fin);
			safeStreamClose(bout);
		}
	}

}
