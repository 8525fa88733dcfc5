/*
 * Points the build at a repository project by path, and defines equality by that path so duplicate
 * projects can be recognised.
 */
package com.ibm.cic.dev.core.model.ant.build;

import com.ibm.cic.dev.core.model.ant.ANTType;

public class RepositoryProjectType extends ANTType {
	private final static String TYPE_NAME = "repositoryProject"; //$NON-NLS-1$
	
	private final static String ATTR_PATH = "path"; //$NON-NLS-1$

	public RepositoryProjectType() {
		super(TYPE_NAME);
	}

	public void setPath(String path) {
		setParameter(ATTR_PATH, path);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RepositoryProjectType) {
			RepositoryProjectType other = (RepositoryProjectType) obj;
			String oPath = other.getParameter(ATTR_PATH);
			String tPath = getParameter(ATTR_PATH);
			// Two projects match only when the other's path is set and equal to this one's; two
			// with no path are unequal.
			if (oPath != null && oPath.equals(tPath)) {
				return true;
			}
			return false;
		}
		return super.equals(obj);
	}

	
}
