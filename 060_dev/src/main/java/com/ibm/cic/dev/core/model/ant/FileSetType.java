/*
 * A fileset Ant element built from its dir, includes and excludes attributes, each set through
 * setParameter with the string passed in, unchanged.
 */
package com.ibm.cic.dev.core.model.ant;

public class FileSetType extends ANTType {

	private static final String ATTR_EXCLUDES = "excludes";

	private static final String ATTR_INCLUDES = "includes";

	public static final String TYPE_NAME = "fileset";
	private static final String ATTR_DIR = "dir";

	public FileSetType() {
		super(TYPE_NAME);
	}

	public void setIncludes(String includes) {
		setParameter(ATTR_INCLUDES, includes);
	}

	public void setExcludes(String excludes) {
		setParameter(ATTR_EXCLUDES, excludes);
	}

	public void setDir(String dir) {
		setParameter(ATTR_DIR, dir);
	}
}
