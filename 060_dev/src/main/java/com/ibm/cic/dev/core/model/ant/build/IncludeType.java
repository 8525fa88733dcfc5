/*
 * A path-based element that ArtifactType attaches as an include child.
 */
package com.ibm.cic.dev.core.model.ant.build;

public class IncludeType extends BasePathType {

	private final static String TYPE_NAME = "include"; //$NON-NLS-1$
	
	public IncludeType() {
		super(TYPE_NAME);
	}
}
