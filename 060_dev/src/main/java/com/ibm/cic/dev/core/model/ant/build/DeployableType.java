/*
 * Describes a deployable entry by id and tolerance, stored as parameters; OutputType renames
 * instances to offering, shareable entity or fix elements when adding them.
 */
package com.ibm.cic.dev.core.model.ant.build;

import com.ibm.cic.dev.core.model.ant.ANTType;

public class DeployableType extends ANTType {
	
	private final static String TYPE_NAME = "deployable"; //$NON-NLS-1$
	
	private final static String ATTR_ID = "id"; //$NON-NLS-1$
	private final static String ATTR_TOLERANCE = "tolerance"; //$NON-NLS-1$
	
	public DeployableType() {
		super(TYPE_NAME);
	}
	
	public void setId(String id) {
		setParameter(ATTR_ID, id);
	}
	
	public void setTolerance(String tolerance) {
		setParameter(ATTR_TOLERANCE, tolerance);
	}

}
