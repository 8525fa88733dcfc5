/*
 * Base for project option objects, carrying the referenced projects and an OSGi compatibility
 * version as public fields that stay null until set.
 */
package com.ibm.cic.dev.core;

import com.ibm.cic.common.core.utils.Util;

import org.eclipse.core.resources.IProject;
import org.osgi.framework.Version;

public class CICProjectOptions
{
	public static final Version DEFAULT_COMPATIBILITY = null;
	public static final String DEFAULT_COMPATIBILITY_STR = null;
		
	public IProject[] fReferenced;
	public Version fCompatibility;

	/**
	 * Protected, so instances come only from subclasses or from this package.
	 */
	protected CICProjectOptions(){
	}

	@Override
	public int hashCode() {
		return Util.hashCode(new Object[]{fReferenced, fCompatibility});
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if(obj != null && obj instanceof CICProjectOptions){
			CICProjectOptions o = (CICProjectOptions)obj;
			// Only fCompatibility is compared: two nulls are equal, a single null is unequal, and
			// otherwise Version.equals decides.
			isEqual = (fCompatibility == null && o.fCompatibility == null) ||
					  (fCompatibility != null && o.fCompatibility != null &&
					   fCompatibility.equals(o.fCompatibility));
		}
		return isEqual;
	}
	
}
