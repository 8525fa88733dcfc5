/*
 * Describes where a build writes its metadata and artifacts and which deployables it outputs. The
 * same DeployableType class serves offerings, shareable entities and fixes, told apart only by the
 * element name set when it is added.
 */
package com.ibm.cic.dev.core.model.ant.build;

import com.ibm.cic.author.core.tools.Utils;
import com.ibm.cic.dev.core.model.ant.ANTType;

public class OutputType extends ANTType {
	
	private final static String TYPE_NAME = "output"; //$NON-NLS-1$
	private final static String ATTR_META_DEST = "metadataDestination"; //$NON-NLS-1$
	private final static String ATTR_ART_DEST = "artifactDestination"; //$NON-NLS-1$
	private final static String TYPE_SE = "shareableEntity"; //$NON-NLS-1$
	private final static String TYPE_FIX = "fix"; //$NON-NLS-1$
	private final static String TYPE_OFFERING = "offering"; //$NON-NLS-1$

	private final static String ATTR_COPY_ARTIFACTS = "copyArtifacts"; //$NON-NLS-1$
	
	public OutputType() {
		super(TYPE_NAME);
	}
	
	public void setMetdataTarget(String metadata) {
		setParameter(ATTR_META_DEST, metadata);
	}
	
	public void setArtifactTarget(String artifact) {
		setParameter(ATTR_ART_DEST, artifact);
	}
	
	public void addOffering(DeployableType deploy) {
		deploy.setTypeName(TYPE_OFFERING);
		addType(deploy);
	}
	
	public void addShareableEntity(DeployableType deploy) {
		deploy.setTypeName(TYPE_SE);
		addType(deploy);
	}
	
	public void addFix(DeployableType deploy) {
		deploy.setTypeName(TYPE_FIX);
		addType(deploy);
	}
	
	/**
	 * Empty values are skipped, so copyArtifacts keeps any earlier value; the other setters here
	 * store whatever they are given.
	 */
	public void setCopyArtifacts(String value) {
		if (Utils.isEmpty(value)) {
			return;
		}
		setParameter(ATTR_COPY_ARTIFACTS, value);
	}
}
