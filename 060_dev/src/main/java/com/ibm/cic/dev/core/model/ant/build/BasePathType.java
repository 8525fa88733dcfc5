package com.ibm.cic.dev.core.model.ant.build;

import com.ibm.cic.dev.core.model.ant.ANTType;

/**
 * A build element that names a path in its path attribute.
 */
public class BasePathType extends ANTType {
	private final static String ATTR_PATH = "path"; //$NON-NLS-1$

	public BasePathType(String typeName) {
		super(typeName);
	}

	public void setPath(String path) {
		setParameter(ATTR_PATH, path);
	}
}
