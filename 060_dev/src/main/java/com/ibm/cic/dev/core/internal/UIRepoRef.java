package com.ibm.cic.dev.core.internal;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.dev.core.IRepositoryReference;

/**
 * An instance of {@link IRepositoryReference} for use by the UI that only holds a location and type.
 *
 */
public class UIRepoRef implements IRepositoryReference {
	private String fLocation;
	private byte fType;

	public UIRepoRef(String location, byte type) {
		fLocation = location;
		fType = type;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.IRepositoryReference#getLocation()
	 */
	public String getLocation() {
		return fLocation;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.IRepositoryReference#getType()
	 */
	public byte getType() {
		return fType;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.IRepositoryReference#open()
	 */
	public IRepository open() {
		// Holds only a location and a type, so there is nothing to open; this always returns null.
		return null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {		
		if( other == null ) {
			return false;
		}
		if( other == this ) {
			return true;
		}
		// Matches any IRepositoryReference implementation with the same type and location, not
		// only another UIRepoRef.
		if( other instanceof IRepositoryReference) {
			IRepositoryReference ref = (IRepositoryReference)other;
			if( ref.getType() == fType && ref.getLocation().equals(fLocation)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes exactly the two fields equals compares, so equal UIRepoRefs share a hash.
		return Util.hashCode(new Object[]{fLocation, Byte.valueOf(fType)});
	}
}
