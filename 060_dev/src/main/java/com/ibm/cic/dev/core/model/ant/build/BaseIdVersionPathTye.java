/*
 * Adds id and version attributes to the path-based build type, each stored as a named parameter;
 * subclasses pass their element name up through the constructor.
 */
package com.ibm.cic.dev.core.model.ant.build;

public class BaseIdVersionPathTye extends BasePathType {

	private final static String ATTR_ID = "id"; //$NON-NLS-1$
	private final static String ATTR_VERSION = "version"; //$NON-NLS-1$

	public BaseIdVersionPathTye(String typeName) {
		super(typeName);
	}

	public void setId(String id) {
		setParameter(ATTR_ID, id);
	}

	public void setVersion(String version) {
		setParameter(ATTR_VERSION, version);
	}
}
