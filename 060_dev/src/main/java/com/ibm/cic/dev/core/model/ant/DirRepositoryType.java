/*
 * A dirrepository Ant element whose file attribute holds the path given to setFile.
 */
package com.ibm.cic.dev.core.model.ant;

public class DirRepositoryType extends ANTType {

	private static final String TYPE_NAME = "dirrepository";
	private static final String ATTR_FILE = "file";

	public DirRepositoryType() {
		super(TYPE_NAME);
	}

	public void setFile(String path) {
		setParameter(ATTR_FILE, path);
	}
}
