package com.ibm.cic.author.ros.ui.internal.utils;

import com.ibm.cic.common.core.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the authoring program's user interface (the stream helpers are the dev core's).
 */
public class FileUtility {

	/**
	 * Deletes the directory with everything in it.
	 */
	public static void deleteDir(File dir) {
		FileUtil.rm_r(dir, true);
	}

	/** Copies in to out; neither is closed. */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		com.ibm.cic.dev.xml.core.FileUtility.copyStream(in, out);
	}

	/** Closes stream, if any, ignoring failures. */
	public static void safeStreamClose(InputStream stream) {
		com.ibm.cic.dev.xml.core.FileUtility.safeStreamClose(stream);
	}

	/** Closes stream, if any, ignoring failures. */
	public static void safeStreamClose(OutputStream stream) {
		com.ibm.cic.dev.xml.core.FileUtility.safeStreamClose(stream);
	}
}
