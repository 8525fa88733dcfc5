package com.ibm.cic.author.ros.ui.internal.utils;

import com.ibm.cic.common.core.utils.FileUtil;

import java.io.File;

/**
 * File helpers of the authoring program's user interface.
 */
public class FileUtility {

	/**
	 * Deletes the directory with everything in it.
	 */
	public static void deleteDir(File dir) {
		FileUtil.rm_r(dir, true);
	}
}
