/*
 * Nested element holding a path attribute, named repository unless it is renamed.
 */
package com.ibm.cic.author.core.model.build;

public class RepositoryType extends ANTType {
	public static final String DEF_TYPE_NAME = "repository";

	private static final String ATTR_PATH = "path";

	public RepositoryType() {
		super(DEF_TYPE_NAME);
	}

	public void setPath(String path) {
		setParameter(ATTR_PATH, path);
	}

}
