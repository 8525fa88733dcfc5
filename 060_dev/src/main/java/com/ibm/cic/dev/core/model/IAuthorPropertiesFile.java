/*
 * Declares a properties file item whose entries are read, set and deleted by key, with comment
 * removal and refresh; writes can throw IOException.
 */
package com.ibm.cic.dev.core.model;

import java.io.IOException;

public interface IAuthorPropertiesFile extends IAuthorFile {

	void setProperty(String key, String val) throws IOException;

	void deleteProperty(String key) throws IOException;

	void deleteComment(IAuthorPropertyFileComment cnt) throws IOException;

	IAuthorProperty getProperty(String key);

	void refresh();

}
