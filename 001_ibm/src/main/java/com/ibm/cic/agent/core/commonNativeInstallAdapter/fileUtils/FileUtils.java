package com.ibm.cic.agent.core.commonNativeInstallAdapter.fileUtils;

import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class FileUtils {
	
	/**
	 * Both copy helpers delegate to FileUtil, and its exceptions pass to the caller unchanged.
	 */
	public static void copyFile(File src, File dest, IProgressMonitor monitor) throws FileNotFoundException, IOException {
		FileUtil.copyFile(src, dest, monitor);
	}

	public static void copyDir(File src, File dest, IProgressMonitor monitor) throws FileNotFoundException, IOException {
		FileUtil.copyDir(src, dest, monitor);
	}

	public static void moveFile(File src, File dest, IProgressMonitor monitor) throws FileNotFoundException, IOException {
		// renameTo is tried first because it is cheap; it can fail, for example across file
		// systems, so the copy-then-delete fallback handles that case.
		boolean moved = src.renameTo(dest);
		if (!moved) {
			copyFile(src, dest, monitor);
			// The source is removed only after copyFile returns without throwing, so a failed copy
			// leaves the source in place.
			removeFile(src, monitor);
		}
	}

	public static void moveDir(File src, File dest, IProgressMonitor monitor) throws FileNotFoundException, IOException {
		boolean moved = src.renameTo(dest);
		if (!moved) {
			copyDir(src, dest, monitor);
			// The source tree is deleted only after copyDir succeeds.
			FileUtil.rm_r(src, true);
		}
	}

	public static void removeFile(File src, IProgressMonitor monitor) {
		FileUtil.rm(src);
	}

	public static void removeDir(File src, boolean removeIfEmpty, IProgressMonitor monitor) {
		if (removeIfEmpty) {
			// Only files make a directory non-empty; a tree of nothing but empty directories
			// counts as empty and is removed.
			boolean empty = isDirEmpty(src);
			if (!empty) {
				return;
			}
		}

		FileUtil.rm_r(src, true);
	}
	
	public static boolean isDirEmpty(File file) {
		// A missing path counts as empty, so removeDir then calls rm_r on it.
		if (!file.exists()) {
			return true;
		} else if (file.isFile()) {
			return false;
		} else if (file.isDirectory()) {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				File currFile = fileList[i];
				if (!isDirEmpty(currFile)) {
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * 
	 * @param path
	 * @return true if the last segment of the path contains
	 *          a pattern character such as * or ?
	 */
	public static boolean containsPattern(String path) {
		Path filePath = new Path(path);
		String lastSegment = filePath.lastSegment();
		if (lastSegment.indexOf('*') == -1 && lastSegment.indexOf('?') == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * perform a pattern match where "*" and "?" are the wildcard characters
	 * @param pattern - the pattern to match with
	 * @param str - the string to perform the match on
	 * @return true if the whole string matches the pattern
	 */
	public static boolean patternMatch(String pattern, String str) {
		// escape "." as "\."
		String str1 = pattern.replaceAll("\\.", "\\\\.");

		// replace "?" with "."
		String str2 = str1.replaceAll("\\?", ".");

		// replace "*" with ".*"
		String str3 = str2.replaceAll("\\*", ".*");

		// Pattern.matches must match the whole name, e.g. "*.jar" turns into ".*\.jar", which
		// matches "a.jar" but not "a.jar.bak".
		return Pattern.matches(str3, str);
	}

	/**
	 * Evaluates wildcard patterns as a list of files and returns it.
	 * If there is no pattern, then a array with a single file associated
	 * with the path is returned.
	 * @param path - the path to perform pattern matching on
	 * @return a list of files, empty if no files matched.
	 */
	public static File[] getFileList(String path) {
		// A path without a pattern is returned as-is, whether or not it exists.
		if (!containsPattern(path)) {
			File currFile = new File(path);
			return new File[] { currFile };
		} else {
			// compute regex and perform file match
			File currFile = new File(path);
			File parentFile = currFile.getParentFile();
			String pattern = currFile.getName();
			// A missing parent, or a parent that is a file, gives an empty result rather than an
			// error.
			if (parentFile != null && parentFile.exists() && !parentFile.isFile()) {
				File[] children = parentFile.listFiles();
				List list = new ArrayList();
				// Matching covers only the direct children of the parent; subdirectories are not
				// searched.
				for (int i = 0; i < children.length; i++) {
					File child = children[i];
					String childName = child.getName();
					if (patternMatch(pattern, childName)) {
						list.add(child);
					}
				}
				return (File[]) list.toArray(new File[0]);
			} else {
				return new File[0];
			}
		}
	}
	
	
	/**
	 * 
	 * @param path the path to test whether is a symlink
	 * @return true if on a non windows platform and the the canonical path is different than the abs path
	 * 	else return false
	 */
	static boolean isSymlink(File path){
		//symlinks are not detected on windows
		if (CicCommonSettings.isWindows()){
			return false;
		}
		
		String absPath = path.getAbsolutePath();
		String canPath ;
		try {
			canPath = path.getCanonicalPath();
		} catch (IOException e) {
			return false;
		}

		//symlink if canonical path is different than abs path, else not a symlink
		if (!canPath.equals(absPath)){
			return true;
		} else {
			return false;
		}
	}
}
