/*
 * Models an ANT URLRepository type whose path is stored as a named parameter, and whose equality
 * compares that path.
 */
package com.ibm.cic.dev.core.model.ant;

public class URLRepositoryType extends ANTType {

	private static final String TYPE_NAME = "URLRepository";
	private static final String ATTR_PATH = "path";

	public URLRepositoryType() {
		super(TYPE_NAME);
	}
	
	public void setPath( String path ) {
		setParameter( ATTR_PATH, path );
	}
	
	public boolean equals( Object obj) {
		
		if ( obj instanceof URLRepositoryType) {
			URLRepositoryType other = (URLRepositoryType) obj;
			
			String oPath = other.getParameter( ATTR_PATH );
			String tPath = getParameter( ATTR_PATH );
			
			// Equal only when the other path is non-null and matches; two instances with no path
			// set compare unequal.
			if (oPath != null && oPath.equals( tPath )) {
				return true;
			} else {
				return false;
			}
		} else {
			// Other arguments, including null, use the superclass comparison.
			return super.equals(obj);
		}
	}
}
