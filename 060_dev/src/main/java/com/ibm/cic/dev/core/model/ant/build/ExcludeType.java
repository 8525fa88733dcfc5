/*
 * Names a path to leave out; ArtifactType and MetadataType both accept it and rename it to the
 * exclude element.
 */
package com.ibm.cic.dev.core.model.ant.build;

import com.ibm.cic.dev.core.model.ant.ANTType;

public class ExcludeType extends ANTType {
	private final static String TYPE_NAME = "exclude"; //$NON-NLS-1$
	
	private final static String ATTR_PATH = "path"; //$NON-NLS-1$
	
	public ExcludeType() {
		super(TYPE_NAME);
	}
	
	public void setPath(String path) {
		setParameter(ATTR_PATH, path);
	}
}
