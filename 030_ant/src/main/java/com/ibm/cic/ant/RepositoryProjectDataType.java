package com.ibm.cic.ant;

import java.io.File;

/**
 * A repositoryProject element: the folder of a repository project whose content the build reads.
 */
public class RepositoryProjectDataType extends AbstractDataType {

	private File fPath;

	public void setPath(File path) {
		fPath = path;
	}

	public File getPath() {
		return fPath;
	}
}
