package com.ibm.cic.dev.core.model.ant.build;

/**
 * Artifact element of a cic.build task; include and exclude children are renamed to their element
 * names when added.
 */
public class ArtifactType extends BaseIdVersionPathTye {
	private final static String TYPE_NAME = "artifact"; //$NON-NLS-1$
	private final static String TYPE_INCLUDE = "include"; //$NON-NLS-1$
	private final static String TYPE_EXCLUDE = "exclude"; //$NON-NLS-1$

	public ArtifactType() {
		super(TYPE_NAME);
	}
	
	/**
	 * Overwrites the include's type name with "include" before adding it as a child.
	 */
	/** Whether the artifact's folder is taken with its sub folders. */
	public void setRecursive(boolean recursive) {
		setParameter("recursive", String.valueOf(recursive)); //$NON-NLS-1$
	}

	public void addInclude(IncludeType include) {
		include.setTypeName(TYPE_INCLUDE);
		addType(include);
	}
	
	public void addExclude(ExcludeType exType) {
		exType.setTypeName(TYPE_EXCLUDE);
		addType(exType);
	}
}
