/*
 * Ties a file and its LocalFileAccess to a UserName whose text is the file's path; the access
 * object stays readable within the package.
 */
package com.ibm.cic.author.core.internal.check;

import com.ibm.cic.common.core.utils.UserName;

import java.io.File;

class FileUserName extends UserName {
	final FileIndexChecks.LocalFileAccess localFileAccess;
	private final File file;
	
	FileUserName(FileIndexChecks.LocalFileAccess localFileAccess, File file) {
		this.localFileAccess = localFileAccess;
		this.file = file;
	}
	
	public String toString() {
		return file.toString();
	}
}
