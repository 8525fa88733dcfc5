/*
 * Identifies a repository by URL, path or location, each stored as a parameter, with equality
 * based on whichever of these is set.
 */
package com.ibm.cic.dev.core.model.ant.build;

import com.ibm.cic.dev.core.model.ant.ANTType;

public class RepositoryType extends ANTType {
	private final static String TYPE_NAME = "repository"; //$NON-NLS-1$
	
	private final static String ATTR_PATH = "path"; //$NON-NLS-1$
	private final static String ATTR_URL = "url"; //$NON-NLS-1$
	private final static String ATTR_LOCATION = "location"; //$NON-NLS-1$

	public RepositoryType() {
		super(TYPE_NAME);
	}

	public void setPath(String path) {
		setParameter(ATTR_PATH, path);
	}
	
	public void setURL(String url) {
		setParameter(ATTR_URL, url);
	}
	
	public void setLocation(String location) {
		setParameter(ATTR_LOCATION, location);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RepositoryType) {
			RepositoryType other = (RepositoryType) obj;
			String tURL = getParameter(ATTR_URL);
			String tPath = getParameter(ATTR_PATH);
			String tLocation = getParameter(ATTR_LOCATION);
			
			String oURL = other.getParameter(ATTR_URL);
			String oPath = other.getParameter(ATTR_PATH);
			String oLocation = other.getParameter(ATTR_LOCATION);
			
			// This object's first set field among URL, path and location decides alone: with URL
			// "a" on both, differing paths still compare equal, and if this has none set the
			// result is false even against itself.
			if (tURL != null) {
				return tURL.equals(oURL);
			}
			if (tPath != null) {
				return tPath.equals(oPath);
			}
			if (tLocation != null) {
				return tLocation.equals(oLocation);
			}
			return false;
		}
		return super.equals(obj);
	}

	
}
