/*
 * Nested repository element named URLRepository, with a path attribute holding the repository
 * location.
 */
package com.ibm.cic.author.core.model.build;

public class URLRepositoryType extends ANTType {

	private static final String TYPE_NAME = "URLRepository";
	private static final String ATTR_PATH = "path";

	public URLRepositoryType() {
		super(TYPE_NAME);
	}

	public void setPath(String path) {
		setParameter(ATTR_PATH, path);
	}
}
