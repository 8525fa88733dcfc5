/*
 * Ant type that stores a trimmed path; every getPath call logs a deprecation warning that points
 * to the repository url form.
 */
package com.ibm.cic.ant.jar;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

public class UrlRepository extends DataType {
	private String path;

	public String getPath() {
		log("urlrepository is deprecated.  Use <repository url=\"" + path + "\"/> instead.", Project.MSG_WARN); //$NON-NLS-1$ //$NON-NLS-2$
		return path;
	}

	public void setPath(String path) {
		this.path = path.trim();
	}

}
