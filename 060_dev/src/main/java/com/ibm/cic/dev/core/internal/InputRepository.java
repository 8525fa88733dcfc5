package com.ibm.cic.dev.core.internal;

import com.ibm.cic.common.core.utils.Util;

/**
 * An input repository description: the name and location of the repository
 *  
 */
public class InputRepository {
	public String fLocation;

	public String fName;

	/**
	 * @param o
	 * @return if the objects are equal or not
	 */
	public boolean equals(Object o) {
		// Equality uses only fLocation, and the hash depends only on it too. An object with a null
		// location equals nothing, not even itself.
		if (o instanceof InputRepository) {
			InputRepository in = (InputRepository) o;
			if (in.fLocation != null) {
				return in.fLocation.equals(fLocation);
			}
		}
		return false;
	}
	
	/**
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		return Util.hashCode(fLocation);
	}
}
