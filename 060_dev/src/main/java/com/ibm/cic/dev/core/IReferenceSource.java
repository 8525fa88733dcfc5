/*
 * Describes a reference by type, id, version and properties, with its target object and project.
 */
package com.ibm.cic.dev.core;

import com.ibm.cic.dev.core.model.ICICProject;

public interface IReferenceSource {
	
	/**
	 * Same value as IdentityUtils.WILDCARD, which isVersionMatch treats as matching any version.
	 */
	static String WILDCARD_VERSION = "0.0.0";//$NON-NLS-1$
	
	int getType();
	boolean containsType(int type);
	String getId();
	String getVersion();
	void setProperty(String key, Object value);
	Object getProperty(String key);
	
	Object getReferencedObject();
	ICICProject getProject();
}
