/*
 * Identifies a feature included by another content item, adding to the inherited id, version and
 * environment a flag marking the inclusion as optional.
 */
package com.ibm.cic.author.eclipse.reader.proxy.content;

import java.util.Map;

public class IncludedFeatureVersionedIdentifier extends ContentVersionedIdentifier {

	/**
	 * Stays false unless set through the four-argument constructor or setOptional.
	 */
	private boolean optional = false;
	
	public IncludedFeatureVersionedIdentifier(String id, String version) {
		super(id, version);
	}
	
	public IncludedFeatureVersionedIdentifier(String id, String version, Map env) {
		super(id, version, env);
	}

	public IncludedFeatureVersionedIdentifier(String id, String version, Map env, boolean optional) {
		super(id, version, env);
		setOptional(optional);
	}
	
	public void setOptional(boolean value) {
		optional = value;
	}

	public boolean isOptional() {
		return optional;
	}
	
}
