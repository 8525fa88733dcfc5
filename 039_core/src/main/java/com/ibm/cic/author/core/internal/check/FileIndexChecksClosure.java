/*
 * Holds a local file access object together with a file, and prints as that file's path.
 */
package com.ibm.cic.author.core.internal.check;

import com.ibm.cic.common.core.utils.UserName;

import java.io.File;

class FileIndexChecksClosure extends UserName {
	final FileIndexChecks.LocalFileAccess localFileAccess;
	private final File file;
	
	FileIndexChecksClosure(FileIndexChecks.LocalFileAccess localFileAccess, File file) {
		this.localFileAccess = localFileAccess;
		this.file = file;
	}
	
	/**
	 * Ignores localFileAccess; a null file makes this throw.
	 */
	public String toString() {
		return file.toString();
	}
}
