package com.ibm.cic.p2.model;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * A p2 required capability; adapts to the p2 requirement it wraps.
 */
public interface IP2Require extends IAdaptable {

	public String getNamespace();

	public String getName();

	public VersionRange getRange();

	public String getRangeStr();

	public boolean isOptional();

	/** The requirement's LDAP filter, or null. */
	public String getFilter();
}
