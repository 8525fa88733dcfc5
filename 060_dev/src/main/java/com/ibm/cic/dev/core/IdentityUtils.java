/*
 * Static helpers that match ids and versions as strings and test a version against an OSGi range.
 */
package com.ibm.cic.dev.core;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class IdentityUtils {

	 public static final String WILDCARD = "0.0.0";//$NON-NLS-1$
	 
	 /**
	  * A target of 0.0.0 matches any source; otherwise plain string equality applies, so 1.0 does
	  * not match 1.0.0, and source must be non-null.
	  */
	 public static boolean isVersionMatch(String source, String target) {
	    	if (WILDCARD.equals(target)) {
	    		return true;
	    	} else {
	    		return source.equals(target);
	    	}
	    }
	    
	    
	    /**
	     * For example, [1.0.0,2.0.0) includes 1.5.0 but not 2.0.0; a malformed range or version
	     * returns false instead of throwing.
	     */
	    public static boolean isVersionInRange(String version, String tolerance) {
	    	try{
		    	VersionRange range = new VersionRange(tolerance);
		    	return range.isIncluded( new Version(version));
	    	} catch (IllegalArgumentException e){
	    		return false;
	    	}
	    	
	    }
	    
	    public static boolean isIdMatch(String source, String target) {
	    	// A null on either side never matches, not even null against null.
	    	if (source == null || target == null){
	    		return false;
	    	}
	    	return source.equals(target);
	    }
	
	
}
